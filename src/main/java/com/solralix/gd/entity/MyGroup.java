/*
 * Holds one group entry from a server list. parseJSON walks attachment.list and has fillThis copy
 * each element's keys into a new MyGroup, keeping array order. isTop is never set by parsing and
 * stays false unless setTop is called.
 */
package com.solralix.gd.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyGroup implements Serializable {

	private static final long serialVersionUID = 6137406266833785038L;

	public int getNumberValue() {
		return numberValue;
	}

	public void setNumberValue(int numberValue) {
		this.numberValue = numberValue;
	}

	public boolean isTop() {
		return isTop;
	}

	public void setTop(boolean isTop) {
		this.isTop = isTop;
	}

	public double getSpData() {
		return spData;
	}

	public void setSpData(double spData) {
		this.spData = spData;
	}

	private int appId, level, vLevel, numberValue, unReadCount;
	private String name, url, news;
	private boolean isVip, isTop;
	private double spData;

	public String getNews() {
		return news;
	}

	public void setNews(String news) {
		this.news = news;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int newsNum) {
		this.unReadCount = newsNum;
	}

	private int member;

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public boolean isVip() {
		return isVip;
	}

	public void setVip(boolean isVip) {
		this.isVip = isVip;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getvLevel() {
		return vLevel;
	}

	public void setvLevel(int vLevel) {
		this.vLevel = vLevel;
	}

	public int getMember() {
		return member;
	}

	public void setMember(int member) {
		this.member = member;
	}

	/**
	 * vip is true for any non-zero value and false when it is 0 or missing. Keys differ from
	 * fields: title feeds news, spDate feeds spData, and vlevel feeds vLevel. member is also read
	 * from numberValue, so it equals numberValue after parsing. A missing spDate gives NaN, not 0.
	 */
	public void fillThis(JSONObject jsonObject) {
		if (jsonObject.optInt("vip") == 0) {
			isVip = false;
		} else {
			isVip = true;
		}
		this.news = jsonObject.optString("title");
		numberValue = jsonObject.optInt("numberValue");
		unReadCount = jsonObject.optInt("unreadCount");
		spData = jsonObject.optDouble("spDate");
		level = jsonObject.optInt("level");
		name = jsonObject.optString("name");
		appId = jsonObject.optInt("appId");
		url = jsonObject.optString("url");
		vLevel = jsonObject.optInt("vlevel");
		this.setMember(jsonObject.optInt("numberValue"));
	}

	public static ArrayList<MyGroup> parseJSON(JSONObject jsonObject) {
		// Returns null only for an object with no keys, and a null argument throws before that
		// check. Any exception while walking, such as a missing attachment or list, is caught and
		// printed, and the groups built up to that point are returned.
		ArrayList<MyGroup> groups = new ArrayList<MyGroup>();
		if (jsonObject.length() != 0 && !jsonObject.equals("")) {
			try {
				JSONObject object = jsonObject.optJSONObject("attachment");
				JSONArray list = object.optJSONArray("list");

				for (int j = 0; j < list.length(); j++) {
					JSONObject fanTuan = list.optJSONObject(j);
					MyGroup group = new MyGroup();
					group.fillThis(fanTuan);
					groups.add(group);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			groups = null;
		}
		return groups;
	}
}
