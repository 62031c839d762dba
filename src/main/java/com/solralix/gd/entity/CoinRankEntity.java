package com.solralix.gd.entity;

import java.util.List;

import org.json.JSONObject;

/** A page of the spending ranking, with the current user's rank and sum spent. */
public class CoinRankEntity {
	private int rank, sum;
	private List<UserInfo> users = new ArrayList<UserInfo>();

	/**
	 * A null json leaves the earlier values.
	 */
	public void fillThis(JSONObject json) {
		if (json == null)
			return;
		rank = json.optInt("rank");
		sum = json.optInt("sum");
		// Replaces the list, so a list read earlier through getUsers is not updated.
		users = Follows.users(json, "users");
	}

	public int getRank() {
		return rank;
	}

	public int getSum() {
		return sum;
	}

	public List<UserInfo> getUsers() {
		return users;
	}
}
