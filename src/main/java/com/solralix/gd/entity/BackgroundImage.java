/*
 * Holds one background image record read from JSON: ids, size, type, value, title, action URL,
 * version and two integer position lists. fillThis copies the scalar fields with the org.json opt
 * readers, so a missing key gives 0 or an empty string instead of an exception, then splits the
 * vertpos and horipos strings on commas into the lists. The string getters turn a null field into
 * an empty string and store it, so they never return null.
 */
package com.solralix.gd.entity;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundImage implements Serializable {

	private static final long serialVersionUID = -38006810151342677L;
	private long uid;
	private long sid;
	/**
	 * 背景图片竖排布的位置, 由“,”分隔的字符串解析而来。
	 */
	private java.util.ArrayList<Integer> vertpos=new java.util.ArrayList<Integer>();
	/**
	 * 背景图片横排布的位置, 由“,”分隔的字符串解析而来。
	 */
	private java.util.ArrayList<Integer> horipos=new java.util.ArrayList<Integer>();
	private int id;
	private int version;
	private String action;
	private String imageValue;
	private String title;
	private int height;
	private int width;
	private String actionUrl;
	private int imageId;
	private int imageType;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getSid() {
		return sid;
	}

	public void setSid(long sid) {
		this.sid = sid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getAction() {
		if (action == null) {
			action = "";
		}
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getImageValue() {
		if (imageValue == null) {
			imageValue = "";
		}
		return imageValue;
	}

	public void setImageValue(String imageValue) {
		this.imageValue = imageValue;
	}

	public String getTitle() {
		if (title == null) {
			title = "";
		}
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public String getActionUrl() {
		if (actionUrl == null) {
			actionUrl = "";
		}
		return actionUrl;
	}

	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public int getImageType() {
		return imageType;
	}

	public void setImageType(int imageType) {
		this.imageType = imageType;
	}

	/**
	 * action, id and imageId are not read here and keep their earlier values. Positions are
	 * appended, so a second call on the same object adds to the lists instead of replacing them.
	 */
	public void fillThis(JSONObject jsonObject) {
		sid = jsonObject.optLong("sid");
		uid = jsonObject.optLong("uid");
		width = jsonObject.optInt("width");
		height = jsonObject.optInt("height");
		imageType = jsonObject.optInt("imageType");
		imageValue = jsonObject.optString("imageValue");
		actionUrl = jsonObject.optString("actionUrl");
		title = jsonObject.optString("title");
		version = jsonObject.optInt("version");
		
		String verts=jsonObject.optString("vertpos");
		String horis=jsonObject.optString("horipos");
		
		// Splitting "12,,30" gives "12", "" and "30"; the empty piece is skipped, so vertpos
		// becomes [12, 30]. An empty string yields one empty piece and adds nothing, while a
		// non-numeric piece makes Integer.parseInt throw NumberFormatException, which is not
		// caught here.
		String[] vertss=verts.split(",");
		
		for (int i = 0; i < vertss.length; i++) {
			if (!TextUtils.isEmpty(vertss[i])) {
				vertpos.add(Integer.parseInt(vertss[i]));
			}
		}
		
		String[] horiss=horis.split(",");
		
		for (int i = 0; i < horiss.length; i++) {
			if (!TextUtils.isEmpty(horiss[i])) {
				horipos.add(Integer.parseInt(horiss[i]));
			}
		}
		
		
		// A missing or non-array details key gives null and skips the loop; an entry that is not
		// an object makes getJSONObject throw JSONException, which is printed, and that entry is
		// passed over.
		JSONArray jsonArray = jsonObject.optJSONArray("details");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					
					JSONObject jObject = jsonArray.getJSONObject(i);

					WebTab tab = new WebTab();
					tab.setTagtype(jObject.optInt("tagType"));
					tab.setName(jObject.optString("tagName"));
					tab.setUrl(jObject.optString("actionUrl"));
					tab.setPageTotal(jObject.optInt("index"));
					tab.setId(jObject.optInt("id"));
					tab.setSaid(jObject.optInt("said"));

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
