package com.solralix.gd.entity;

import org.json.JSONObject;

/** A comment on a Weibo status as the Weibo API returns it. */
public class WeiboCommentEntity {
	private String text;
	private long createAt;
	/**
	 * Never null: the user stays empty when "user" is absent, unlike WeiboEntity, where user stays
	 * null.
	 */
	private SinaUserInfo user = new SinaUserInfo();

	public void fillThis(JSONObject json) {
		text = json.optString("text");
		// createAt is 0 when the date cannot be read.
		createAt = WeiboEntity.parseDate(json.optString("created_at"));
		JSONObject o = json.optJSONObject("user");
		if (o != null)
			user.fillThis(o);
	}

	public String getText() {
		return text;
	}

	public long getCreateAt() {
		return createAt;
	}

	public SinaUserInfo getUser() {
		return user;
	}
}
