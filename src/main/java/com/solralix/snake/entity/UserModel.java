/*
 * Holds a user profile with its counters and relation flags, copied from a server JSON object by
 * fillThis. The getters for nick, sign and address turn a null field into an empty string and
 * store it, and setCareer stores an empty string for null. The getters for career, intro and
 * school return the field as it is, so they can give null before any fill. After a non-null
 * fillThis every text field holds a string, because optString gives an empty one for a missing
 * key.
 */
package com.solralix.snake.entity;

import com.solralix.gd.utils.dLog;

import java.io.Serializable;

import org.json.JSONObject;

public class UserModel implements Serializable{
	private static final long serialVersionUID = 5326446550444336692L;
	
	public static final String TAG="UserModel";
	
	/**
	 * A missing "gender" key reads as 0 in fillThis, which matches GENDER_UNKNOWN.
	 */
	public static final int GENDER_UNKNOWN=0;
	public static final int GENDER_MALE=1;
	public static final int GENDER_FEMALE=2;
	
	/**
	 * fillThis stores stype as whatever int the JSON gives; a missing key reads as 0, equal to
	 * S_TYPE_SINGER.
	 */
	public static final int S_TYPE_SINGER=0;
	public static final int S_TYPE_MASTER=100;
	
	
	private long uid;
	private int level;
	private String nick;
	private long headface;
	private int gender;
	private long birthday;
	private String address;
	private String career;
	private String intro;
	private String sign;
	
	private String school;
	
	private int mySingCount;
	private int followMeCount;
	private int shareCount;
	private int albumCount;
	
	private int giftCount;
	private int favoriteCount;
	private int myFollowCount;
	private int winCount;
	/**
	 * followed, followedMe, push and eachOther are stored as plain ints from the JSON, 0 when the
	 * key is absent; nothing in this class limits them to 0 or 1.
	 */
	private int stype;
	private int followed;
	private int followedMe;
	private int push;
	private int eachOther;
		
	

	

	public int getEachOther() {
		return eachOther;
	}
	public void setEachOther(int eachOther) {
		this.eachOther = eachOther;
	}
	public int getStype() {
		return stype;
	}
	public void setStype(int stype) {
		this.stype = stype;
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
	
	
	public int getPush() {
		return push;
	}
	public void setPush(int push) {
		this.push = push;
	}
	public String getSchool() {
		return school;
	}
	
	public void setSchool(String school) {
		this.school = school;
	}
	
	public int getWinCount() {
		return winCount;
	}
	public void setWinCount(int winCount) {
		this.winCount = winCount;
	}
		
	public void setHeadface(long headface) {
		this.headface = headface;
	}
	public long getBirthday() {
		return birthday;
	}
	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}
	
	public String getCareer() {
		return career;
	}
	public void setCareer(String career) {
		// Null becomes an empty string here, unlike setIntro and setSchool, which store null as
		// given.
		this.career = career==null?"":career;
	}
	
	public int getFollowMeCount() {
		return followMeCount;
	}
	public void setFollowMeCount(int followMeCount) {
		this.followMeCount = followMeCount;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public int getShareCount() {
		return shareCount;
	}
	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}
	public int getAlbumCount() {
		return albumCount;
	}
	public void setAlbumCount(int albumCount) {
		this.albumCount = albumCount;
	}
	public String getSign() {
		// The empty string is written back into sign, so later reads and serialization see ""
		// rather than null.
		if (sign==null) {
			sign="";
		}
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public int getFavoriteCount() {
		return favoriteCount;
	}
	public void setFavoriteCount(int favoriteCount) {
		this.favoriteCount = favoriteCount;
	}
	public String getAddress() {
		if (address==null) {
			address="";
		}
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public int getMySingCount() {
		return mySingCount;
	}
	public void setMySingCount(int mySingCount) {
		this.mySingCount = mySingCount;
	}
	public int getGiftCount() {
		return giftCount;
	}
	public void setGiftCount(int giftCount) {
		this.giftCount = giftCount;
	}
	public int getMyFollowCount() {
		return myFollowCount;
	}
	public void setMyFollowCount(int myFollowCount) {
		this.myFollowCount = myFollowCount;
	}
	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public String getNick() {
		if (nick==null) {
			nick="";
		}
		return nick;
	}
	public long getHeadface() {
		return headface;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	
	public void fillThis(JSONObject json){
		// A null json only logs, and the fields keep the values they had, so a reused object is
		// not cleared.
		if (json==null) {
			dLog.d(TAG, "user model json is null!");
		}else{
			// Every field listed is overwritten, and an absent key resets it to 0 or an empty
			// string rather than keeping the old value; for example, {"uid":7} leaves nick as ""
			// and level as 0.
			this.uid=json.optLong("uid");
			this.level=json.optInt("level");
			this.nick=json.optString("nick");
			// The value comes from the JSON key "headFace", with a capital F, while the field and
			// its accessors use headface.
			this.headface=json.optLong("headFace");
			this.gender=json.optInt("gender");
			this.birthday=json.optLong("birthday");
			this.career=json.optString("career");
			this.followMeCount=json.optInt("followMeCount");
			
			this.intro=json.optString("intro");
			this.shareCount=json.optInt("shareCount");
			this.albumCount=json.optInt("albumCount");
			this.sign=json.optString("sign");
			this.favoriteCount=json.optInt("favoriteCount");
			this.nick=json.optString("nick");
			this.address=json.optString("address");
			this.mySingCount=json.optInt("mySingCount");
			this.giftCount=json.optInt("giftCount");
			this.myFollowCount=json.optInt("myFollowCount");
			this.winCount=json.optInt("winCount");
			
			// getSchool has no null check, but after a non-null fill school holds a string because
			// optString returns "" for a missing key.
			this.school=json.optString("school");
			this.push=json.optInt("push");
			this.followed=json.optInt("followed");
			this.followedMe=json.optInt("followedMe");
			this.stype=json.optInt("stype");
			this.eachOther=json.optInt("eachOther");
		}
	}

}
