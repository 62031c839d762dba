/*
 * Models one configurable icon entry parsed from JSON by fillThis, including its grid positions
 * and a list of web tabs. fillThis copies the scalar fields and splits the comma-separated vertpos
 * and horipos strings into integer lists. It also turns each details element into a WebTab, and a
 * tab of tagType 2 updates the app-wide TAG_PHOTO_NAME. compareTo orders icons by imageType alone.
 * The list getters recreate an empty list if a field was set to null.
 */
package com.solralix.gd.entity;

import android.text.TextUtils;

import com.solralix.gd.SolraLixDragonApp;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Icon implements Serializable,Comparable<Icon>{
	
	public static final int NEWS = 0;
	
	public static final int TAOBAO = 1;

	protected static final long serialVersionUID = -6944349461215951108L;
	private long id;
	private long sid;
	private int action;
	private long uid;
	private int width;
	private int height;
	private int imageType;
	private String imageValue = "";

	private String actionUrl = "";
	private String title = "";
	private String txt = "xxxxxxx";

	private int version;
	
	/**
	 * Not set by fillThis; only setNewnum changes it.
	 */
	private int newnum= 0;

	private ArrayList<Integer> vertpos = new ArrayList<Integer>();

	private ArrayList<Integer> horipos = new ArrayList<Integer>();
	
	private ArrayList<WebTab> tabs = new ArrayList<WebTab>();
	
	/**
	 * Missing keys fall back to org.json defaults: 0 for numbers and an empty string for strings.
	 * A missing info key therefore replaces the initial txt value with an empty string. Position
	 * and tab entries are appended to the lists already held, so a second call on one instance
	 * keeps the earlier entries.
	 */
	public void fillThis(JSONObject jsonObject){
		this.setId(jsonObject.optLong("id"));
		this.setSid(jsonObject.optLong("sid"));
		this.setAction(jsonObject.optInt("action"));
		this.setUid(jsonObject.optLong("uid"));
		this.setWidth(jsonObject.optInt("width"));
		this.setHeight(jsonObject.optInt("height"));
		this.setImageType(jsonObject.optInt("imageType"));
		this.setImageValue(jsonObject.optString("imageValue"));
		this.setActionUrl(jsonObject.optString("actionUrl"));
		this.setTitle(jsonObject.optString("title"));
		this.setTxt(jsonObject.optString("info"));
		this.setVersion(jsonObject.optInt("version"));

		String verts = jsonObject.optString("vertpos");
		String horis = jsonObject.optString("horipos");
		// Splitting and then skipping empty pieces means "3,,5" yields [3, 5], and a missing key
		// (an empty string) adds nothing. A non-numeric piece makes Integer.parseInt throw
		// NumberFormatException out of fillThis.
		String[] vertss = verts.split(",");
		for (int i = 0; i < vertss.length; i++) {
			if (!TextUtils.isEmpty(vertss[i])) {
				vertpos.add(Integer.parseInt(vertss[i]));
			}
		}
		String[] horiss = horis.split(",");
		for (int i = 0; i < horiss.length; i++) {
			if (!TextUtils.isEmpty(horiss[i])) {
				horipos.add(Integer.parseInt(horiss[i]));
			}
		}
		
		JSONArray details = jsonObject.optJSONArray("details");
		if (details != null) {
			for (int i = 0; i < details.length(); i++){
					// A details element that is not an object makes getJSONObject throw. The
					// exception is logged, that element is skipped, and later elements still load.
					try {
						JSONObject detail = details.getJSONObject(i);
						WebTab tab = new WebTab();
						tab.setTagtype(detail.optInt("tagType"));
						tab.setName(detail.optString("tagName"));
						tab.setUrl(detail.optString("actionUrl"));
						// The JSON index value is stored as the tab's page total.
						tab.setPageTotal(detail.optInt("index"));
						tab.setId(detail.optInt("id"));
						tab.setSaid(detail.optInt("said"));
						tab.setShowName(detail.optString("showName"));
						// tag type 2 is the photo tab
						if (tab.getTagtype() == 2) {
							// This is static, app-wide state: each such tab from any icon
							// overwrites it, so the last one parsed wins.
							SolraLixDragonApp.TAG_PHOTO_NAME = tab.getShowName();
						}
						tabs.add(tab);
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
		}
		
		
	}
	

	public int getNewnum() {
		return newnum;
	}


	public void setNewnum(int newnum) {
		this.newnum = newnum;
	}
	


	public ArrayList<Integer> getHoripos() {
		if (horipos==null) {
			horipos = new ArrayList<Integer>();
		}
		return horipos;
	}

	public void setHoripos(ArrayList<Integer> horipos) {
		this.horipos = horipos;
	}

	public ArrayList<Integer> getVertpos() {
		if (vertpos == null) {
			vertpos = new ArrayList<Integer>();
		}
		return vertpos;
	}

	public void setVertpos(ArrayList<Integer> vertpos) {
		this.vertpos = vertpos;
	}

	public String getTxt() {
		if (txt == null) {
			txt = "";
		}
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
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

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Returns the numeric sid as decimal text, so 42 becomes "42". getSidInt returns the raw
	 * value.
	 */
	public String getSid() {
		return "" + sid;
	}
	
	public long getSidInt(){
		return sid;
	}

	public void setSid(long sid) {
		this.sid = sid;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getImageType() {
		return imageType;
	}

	public void setImageType(int imageType) {
		this.imageType = imageType;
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

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}


	/**
	 * Orders by imageType alone, ascending, so imageType 1 against 3 gives -1. Icons with equal
	 * imageType compare as 0 even if other fields differ.
	 */
	@Override
	public int compareTo(Icon another) {
		
		return this.imageType < another.imageType ? -1 : (this.imageType > another.imageType ? 1 : 0) ;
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

	public ArrayList<WebTab> getTabs() {
		if (tabs ==null) {
			tabs = new ArrayList<WebTab>();
		}
		return tabs;
	}

	public void setTabs(ArrayList<WebTab> tabs) {
		this.tabs = tabs;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	
	@Override
	public String toString() {
		return "Icon [id=" + id + ", sid=" + sid + ", action=" + action
				+ ", uid=" + uid + ", width=" + width + ", height=" + height
				+ ", imageType=" + imageType + ", imageValue=" + imageValue
				+ ", actionUrl=" + actionUrl + ", title=" + title + ", txt="
				+ txt + ", vertpos=" + vertpos + ", horipos=" + horipos
				+ ", tabs=" + tabs + "]";
	}
	
	

}
