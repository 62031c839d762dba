/*
 * Carries one user's profile and relation flags, mostly filled from a server JSON object by
 * fillThis, which maps the server's key names onto the fields. Most String getters turn null into
 * an empty string, and getVipLevel reports 1 for an unset level. Some fields, such as mobile,
 * isSelected, hasFollowed and followeachother, change only through their setters, and toString
 * prints a subset of fields for logging.
 */
package com.solralix.gd.entity;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class UserInfo implements Serializable {
	public static final long serialVersionUID = -5585406275069497656L;

	public static final int VIP_ORIG = 0;
	public static final int VIP_TYPE = 1;

	public static final int USER = 1000;
	public static final int TASK_MAN = 1100;
	public static final int ADMIN = 1999;

	/**
	 * Starts as an empty string, but setId can store null, so getId checks again and replaces it.
	 */
	private String id = "";
	public String getId() {
		if (id == null)
			id = "";
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	private long birthday;

	private String astar = "";
	private String nickname = "";
	private String headimage = "";
	private String mobile = "";

	private String level1 = "";
	private String level2 = "";
	private int gender;
	private int followed;
	private int followedMe;
	private int eachOther;


	private int rcode;
	private int user_level;
	private int score;
	private int vip;
	private int vipLevel;
	/**
	 * A stored 0, which is also what fillThis stores when "vlevel" is absent, is reported as 1;
	 * any other value, negatives included, is returned unchanged.
	 */
	public int getVipLevel() {
		return vipLevel == 0?1:vipLevel;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	private long visitime;
	private String sign = "";
	private int lovedays;
	private int loveRank;
	private boolean loved;
	private String address;
	private int xcoinRest;
	private int sum;
	/**
	 * Has no setter; only fillThis writes it, from the "numberValue" key.
	 */
	private long numberValue;
	
	/** a list-specific number, e.g. a member's join time */
	public long getNumberValue() {
		return numberValue;
	}

	public int getSum() {
		return sum;
	}

	public void setSum(int sum) {
		this.sum = sum;
	}
	
	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public long getVisitime() {
		return visitime;
	}

	public void setVisitime(long visitime) {
		this.visitime = visitime;
	}

	public int getLovedays() {
		return lovedays;
	}

	public void setLovedays(int lovedays) {
		this.lovedays = lovedays;
	}

	public int getLoveRank() {
		return loveRank;
	}

	public void setLoveRank(int loveRank) {
		this.loveRank = loveRank;
	}

	public boolean isLoved() {
		return loved;
	}

	public void setLoved(boolean loved) {
		this.loved = loved;
	}

	/**
	 * Unlike most String getters this one returns null as stored; after fillThis it holds at least
	 * an empty string, because optString does not return null.
	 */
	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	private boolean followeachother;
	private boolean hasFollowed;

	public boolean isFolloweachother() {
		return followeachother;
	}

	public void setFolloweachother(boolean followeachother) {
		this.followeachother = followeachother;
	}

	public boolean isHasFollowed() {
		return hasFollowed;
	}

	public void setHasFollowed(boolean hasFollowed) {
		this.hasFollowed = hasFollowed;
	}

	public String getLevel1() {
		if (level1 == null)
			level1 = "";
		return level1;
	}

	public void setLevel1(String level1) {
		this.level1 = level1;
	}

	public String getLevel2() {
		if (level2 == null)
			level2 = "";
		return level2;
	}

	public void setLevel2(String level2) {
		this.level2 = level2;
	}

	public String getAstar() {
		if (astar == null)
			astar = "";
		return astar;
	}

	public void setAstar(String astar) {
		this.astar = astar;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}


	public int getFollowed() {
		return followed;
	}

	public void setFollowed(int followed) {
		this.followed = followed;
	}

	public int getFollowedMe() {
		return followedMe;
	}

	public void setFollowedMe(int followedMe) {
		this.followedMe = followedMe;
	}

	public int getEachOther() {
		return eachOther;
	}

	public void setEachOther(int eachOther) {
		this.eachOther = eachOther;
	}

	public String getMobile() {
		if (mobile == null)
			mobile = "";
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * Returns an empty string for null without storing it, so the field itself can stay null.
	 */
	public String getNickname() {
		return nickname == null ? "" : nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadimage() {
		if (headimage == null)
			headimage = "";
		return headimage;
	}

	public void setHeadimage(String headimage) {
		this.headimage = headimage;
	}

	private boolean isSelected;

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public int getRcode() {
		return rcode;
	}

	public void setRcode(int rcode) {
		this.rcode = rcode;
	}

	public int getUser_level() {
		return user_level;
	}

	public void setUser_level(int user_level) {
		this.user_level = user_level;
	}

	/**
	 * Given null, it only logs and leaves every field as it was. Otherwise each listed key
	 * overwrites its field even when absent: a missing string key gives an empty string, a missing
	 * number 0 and a missing boolean false, so a partial object clears the fields it leaves out.
	 * Server keys differ from field names in places, for example "uid" fills id, "nick" nickname,
	 * "headFace" headimage, "level" user_level and "loveDayCount" lovedays.
	 */
	public void fillThis(JSONObject userinfo) {
		if (userinfo == null){
			Log.e("json_parse_log", "user json is null!");
			return;
		}
		setId(userinfo.optString("uid"));
		setNickname(userinfo.optString("nick"));

		setHeadimage(userinfo.optString("headFace"));
		setFollowed(userinfo.optInt("followed"));
		setFollowedMe(userinfo.optInt("followedMe"));
		setEachOther(userinfo.optInt("eachOther"));
		setGender(userinfo.optInt("gender"));
		setAstar(userinfo.optString("astar"));
		setLevel1(userinfo.optString("level1"));
		setLevel2(userinfo.optString("level2"));
		setRcode(userinfo.optInt("rcode"));
		setUser_level(userinfo.optInt("level"));
		setScore(userinfo.optInt("score"));
		setSign(userinfo.optString("sign"));
		setLovedays(userinfo.optInt("loveDayCount"));
		setLoved(userinfo.optBoolean("loved"));
		setLoveRank(userinfo.optInt("loveRank"));
		setVip(userinfo.optInt("vip"));
		setVipLevel(userinfo.optInt("vlevel"));
		setVisitime(userinfo.optLong("visitTime"));
		setAddress(userinfo.optString("address"));
		setBirthday(userinfo.optLong("birthday"));
		setXcoinRest(userinfo.optInt("xcoinRest"));
		setSum(userinfo.optInt("sum"));
		numberValue = userinfo.optLong("numberValue");
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	/**
	 * No null guard: address is null until fillThis or setAddress sets it.
	 */
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getXcoinRest() {
		return xcoinRest;
	}

	public void setXcoinRest(int xcoinRest) {
		this.xcoinRest = xcoinRest;
	}

	/**
	 * Leaves out vip, vipLevel, sign, birthday, address, coins, visit time and the love fields, so
	 * two users can print the same while differing in those.
	 */
	@Override
	public String toString() {
		return "UserInfo [id=" + id + ", astar=" + astar + ", nickname="
				+ nickname + ", headimage=" + headimage + ", mobile=" + mobile
				+ ", level1=" + level1 + ", level2=" + level2 + ", gender="
				+ gender + ", followed="
				+ followed + ", followedMe=" + followedMe + ", eachOther="
				+ eachOther  + ", rcode=" + rcode
				+ ", user_level=" + user_level + ", score=" + score
				+ ", isSelected=" + isSelected + ", hasFollowed=" + hasFollowed
				+ ", followeachother=" + followeachother + "]";
	}
}
