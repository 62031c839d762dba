package com.solralix.gd.entity;

import org.json.JSONObject;

/** An app market (offer wall) where points can be earned. */
public class Market {
	private int id, type;
	private String name, mkey;

	/**
	 * json must not be null. Missing keys give 0 or "".
	 */
	public void fillThis(JSONObject json) {
		id = json.optInt("id");
		type = json.optInt("type");
		name = json.optString("name");
		mkey = json.optString("mkey");
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getMkey() {
		return mkey;
	}
}
