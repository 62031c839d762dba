/*
 * Reads a Weibo user's snake_case JSON keys into camelCase fields through fillThis and exposes
 * them read-only; being Serializable, it serialises along with the WeiboEntity that holds it.
 */
package com.solralix.gd.entity;

import java.io.Serializable;

import org.json.JSONObject;

/** A Weibo user as the Weibo API returns it. */
public class SinaUserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String screenName, profileImageUrl, avatarLargeUrl;
	private int followersCount, friendsCount;
	private boolean verified;

	/**
	 * Missing keys give "" for the strings, 0 for the counts and false for verified, as org.json's
	 * opt methods do.
	 */
	public void fillThis(JSONObject json) {
		screenName = json.optString("screen_name");
		profileImageUrl = json.optString("profile_image_url");
		avatarLargeUrl = json.optString("avatar_large");
		followersCount = json.optInt("followers_count");
		friendsCount = json.optInt("friends_count");
		verified = json.optBoolean("verified");
	}

	public String getScreenName() {
		return screenName;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public String getAvatarLargeUrl() {
		return avatarLargeUrl;
	}

	public int getFollowersCount() {
		return followersCount;
	}

	public int getFriendsCount() {
		return friendsCount;
	}

	public boolean isVerified() {
		return verified;
	}
}
