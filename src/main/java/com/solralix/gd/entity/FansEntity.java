package com.solralix.gd.entity;

import java.util.List;

import org.json.JSONObject;

/** A page of the top fans ranking and the current user's own rank. */
public class FansEntity {
	private int myRank;
	private List<UserInfo> users = new ArrayList<UserInfo>();

	/**
	 * A null json leaves the earlier values; users is replaced, not appended to.
	 */
	public void fillThis(JSONObject json) {
		if (json == null)
			return;
		myRank = json.optInt("myRank");
		users = Follows.users(json, "users");
	}

	public int getMyRank() {
		return myRank;
	}

	public List<UserInfo> getUsers() {
		return users;
	}
}
