package com.solralix.gd.data;

/** A star app a user pinned to the top of his group list. */
public class TopGroupData {
	private int appId;
	/**
	 * getTopGroupByUid fills only appId, so uid stays null there.
	 */
	private String uid;

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
