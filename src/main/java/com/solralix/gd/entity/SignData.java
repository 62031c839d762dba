/*
 * Holds one followed app's check-in figures, read from a JSON object by fillThis; missing keys
 * leave 0 or an empty string.
 */
package com.solralix.gd.entity;

import org.json.JSONObject;

/** Check-in state of one star app the user follows. */
public class SignData {
	private int appId, level, loved, dayCount, score;
	private String name, url;

	public void fillThis(JSONObject json) {
		appId = json.optInt("appId");
		name = json.optString("name");
		url = json.optString("url");
		level = json.optInt("level");
		loved = json.optInt("loved");
		// dayCount is read from "loveDayCount"; the other fields use their own names as keys.
		dayCount = json.optInt("loveDayCount");
		score = json.optInt("score");
	}

	public int getAppId() {
		return appId;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public int getLevel() {
		return level;
	}

	public int getLoved() {
		return loved;
	}

	public int getDayCount() {
		return dayCount;
	}

	public int getScore() {
		return score;
	}
}
