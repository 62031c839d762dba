package com.solralix.gd.entity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** A page of a user's follow list: the full count and the users. */
public class Follows {
	private int count;
	private List<UserInfo> users = new ArrayList<UserInfo>();

	/**
	 * A null json leaves the earlier values; count is the full total, not users.size().
	 */
	public void fillThis(JSONObject json) {
		if (json == null)
			return;
		count = json.optInt("count");
		users = users(json, "users");
	}

	/** The UserInfo list under key; empty when there is none. */
	public static List<UserInfo> users(JSONObject json, String key) {
		List<UserInfo> list = new ArrayList<UserInfo>();
		JSONArray array = json.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) {
			UserInfo u = new UserInfo();
			u.fillThis(array.optJSONObject(i));
			list.add(u);
		}
		return list;
	}

	public int getCount() {
		return count;
	}

	public List<UserInfo> getUsers() {
		return users;
	}
}
