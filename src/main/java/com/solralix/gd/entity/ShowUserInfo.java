/*
 * Extends AdminInfo with a user's profile, counters, VIP and account-list data, all filled from
 * one JSON object by fillThis, which also calls the inherited setters for nickname, levels, gender
 * and the like. The profile String getters turn a null into "" or "0" and most store it, so
 * callers do not see null there. fillThis also writes SolraLixDragonApp.maxBest, a static shared
 * across the app, and appends to the visitors list, so it suits a fresh instance. clone returns a
 * copy of the object.
 */
package com.solralix.gd.entity;

import com.solralix.gd.SolraLixDragonApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户信息
 */
public class ShowUserInfo extends AdminInfo implements Cloneable {
	
	private static final long serialVersionUID = -6944349461951108L;
	public static final int NICK	=	0;
	public static final int SIGN	=	1;
	public static final int HEADFACE	=	2;
	public static final int BACKPCK		=	3;
	
	/**
	 * Profile strings start as "" so a fresh instance reads empty even before fillThis.
	 */
	private String sign = ""; // 签名

	private String backpic = ""; // 我的背景
	
	private String funs = ""; // 我的粉丝

	private String follow = ""; // 我的关注

	private String location = "";

	private String visicount = ""; // 空间访问量

	private String collectCount = ""; // 我的收藏量
	
	private int todayVisicount;
	
	private int count;
	
	private int xcoinRank;
	
	private int xcoinSum;
	
	private int ftuancount;
	
	private int albumVersion;
	
	private int albumLength;
	
	private boolean modifySuccess;
	
	/**
	 * Read with optLong, like birthday, so a missing "vipEndDate" gives 0.
	 */
	private long vipEndDate;
	
	
	private int modifyType;//0表示修改昵称，1表示签名，2表示头像，3表示背景
	
	private int opType;
	
	private boolean disable;
	
	/**
	 * Starts empty and only grows through fillThis; setVisitors can set it to null, which
	 * getVisitors then swaps for a new empty list.
	 */
	private List<UserInfo> visitors = new ArrayList<UserInfo>();
	
	private String address;
	private long birthday;
	private int xcoinRest;
	
	/** account-list data: session token, login type, 1 = the active account, SNS expiry times */
	private String token;
	private int loginType, active, invited;
	private long qqExpire, renrenExpire;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public long getQqExpire() {
		return qqExpire;
	}

	public void setQqExpire(long qqExpire) {
		this.qqExpire = qqExpire;
	}

	public long getRenrenExpire() {
		return renrenExpire;
	}

	public void setRenrenExpire(long renrenExpire) {
		this.renrenExpire = renrenExpire;
	}

	/** not 0 once the user has entered an inviter's id */
	public int getInvited() {
		return invited;
	}

	public boolean isDisable() {
		return disable;
	}

	public void setDisable(boolean disable) {
		this.disable = disable;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public int getXcoinRest() {
		return xcoinRest;
	}

	public void setXcoinRest(int xcoinRest) {
		this.xcoinRest = xcoinRest;
	}

	public int getTodayVisicount() {
		return todayVisicount;
	}

	public void setTodayVisicount(int todayVisicount) {
		this.todayVisicount = todayVisicount;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getXcoinRank() {
		return xcoinRank;
	}

	public void setXcoinRank(int xcoinRank) {
		this.xcoinRank = xcoinRank;
	}

	public int getFtuancount() {
		return ftuancount;
	}

	public void setFtuancount(int ftuancount) {
		this.ftuancount = ftuancount;
	}

	public int getXcoinSum() {
		return xcoinSum;
	}

	public void setXcoinSum(int xcoinSum) {
		this.xcoinSum = xcoinSum;
	}

	public int getAlbumVersion() {
		return albumVersion;
	}

	public void setAlbumVersion(int albumVersion) {
		this.albumVersion = albumVersion;
	}

	public int getAlbumLength() {
		return albumLength;
	}

	public void setAlbumLength(int albumLength) {
		this.albumLength = albumLength;
	}

	public String getCollectCount() {
		// Unlike the other getters, a null here yields "0" without storing it, so the field stays
		// null until set.
		return collectCount==null?"0":collectCount;
	}

	public void setCollectCount(String collectCount) {
		this.collectCount = collectCount;
	}
	
	public int getModifyType() {
		return modifyType;
	}

	public void setModifyType(int modifyType) {
		this.modifyType = modifyType;
	}
	
	public int getOpType() {
		return opType;
	}

	public void setOpType(int opType) {
		this.opType = opType;
	}

	public boolean isModifySuccess() {
		return modifySuccess;
	}

	public void setModifySuccess(boolean modifySuccess) {
		this.modifySuccess = modifySuccess;
	}

	public List<UserInfo> getVisitors() {
		if(visitors == null ){
			visitors = new ArrayList<UserInfo>();
		}
		return visitors;
	}

	public void setVisitors(List<UserInfo> visitors) {
		this.visitors = visitors;
	}

	public String getSign() {
		if (sign==null) {
			sign = "";
		}
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getBackpic() {
		if (backpic==null) {
			backpic = "";
		}
		return backpic;
	}

	public void setBackpic(String backpic) {
		this.backpic = backpic;
	}

	public String getFuns() {
		if (funs==null) {
			funs = "";
		}
		return funs;
	}

	public void setFuns(String funs) {
		this.funs = funs;
	}

	/**
	 * A null follow count becomes "0" and is stored, where sign, backpic, funs and location fall
	 * back to "".
	 */
	public String getFollow() {
		if (follow==null) {
			follow = "0";
		}
		return follow;
	}

	public void setFollow(String follow) {
		this.follow = follow;
	}

	public String getLocation() {
		if (location==null) {
			location = "";
		}
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getVisicount() {
		if (visicount==null) {
			visicount = "0";
		}
		return visicount;
	}

	public void setVisicount(String visicount) {
		this.visicount = visicount;
	}
	
	/**
	 * Reads one profile object; string keys missing from it become "" through optString and
	 * numeric or boolean keys become 0 or false, so every scalar field is overwritten on each
	 * call. The JSON names differ from the field names in places: "fans" feeds funs, "level" feeds
	 * user_level, "loveDayCount" feeds lovedays, "vlevel" feeds the VIP level and "disabled" feeds
	 * disable.
	 */
	public void fillThis(JSONObject jsonObject){
		setNickname(jsonObject.optString("nick"));
		setHeadimage(jsonObject.optString("headface"));
		setSign(jsonObject.optString("sign"));
		setVisicount(jsonObject.optString("visicount"));
		setBackpic(jsonObject.optString("backpic"));
		setFollow(jsonObject.optString("follow"));
		setFuns(jsonObject.optString("fans"));
		setLocation(jsonObject.optString("location"));
		setCollectCount(jsonObject.optString("collectCount"));
		setLevel1(jsonObject.optString("level1"));
		setLevel2(jsonObject.optString("level2"));
		setGender(jsonObject.optInt("gender"));
		setHasFollowed(jsonObject.optBoolean("hasfollowed"));
		setFolloweachother(jsonObject.optBoolean("followeachother"));
		setRcode(jsonObject.optInt("rcode"));
		setUser_level(jsonObject.optInt("level"));
		setScore(jsonObject.optInt("score"));
		setLovedays(jsonObject.optInt("loveDayCount"));
		setLoved(jsonObject.optBoolean("loved"));
		setLoveRank(jsonObject.optInt("loveRank"));
		setAlbumLength(jsonObject.optInt("albumLength"));
		setAlbumVersion(jsonObject.optInt("albumVersion"));
		setTodayVisicount(jsonObject.optInt("todayVisicount"));
		setVip(jsonObject.optInt("vip"));	
		setVipLevel(jsonObject.optInt("vlevel"));
		setXcoinRank(jsonObject.optInt("xcoinRank"));
		setXcoinSum(jsonObject.optInt("xcoinSum"));
		setFtuancount(jsonObject.optInt("ftuanCount"));
		setVipEndDate(jsonObject.optLong("vipEndDate"));
		setAddress(jsonObject.optString("address"));
		setBirthday(jsonObject.optLong("birthday"));
		setXcoinRest(jsonObject.optInt("xcoinRest"));
		setDisable(jsonObject.optBoolean("disabled"));
		// Assigned directly because the class exposes only a getter for invited.
		invited = jsonObject.optInt("invited");
		// Writes an app-wide static, so the last ShowUserInfo parsed sets maxBest for the whole
		// app, and a reply without the key resets it to 0.
		SolraLixDragonApp.maxBest = jsonObject.optInt("maxBest");
		// Visitors are appended, not replaced: filling the same object twice lists each visitor
		// twice. An absent or empty array leaves the list as it was.
		JSONArray visrArray = jsonObject.optJSONArray("visitors");
		if(visrArray != null && visrArray.length()>0){
			for(int i = 0;i<visrArray.length();i++){
				// Each element is parsed by UserInfo.fillThis; a non-object element gives null
				// from optJSONObject and is passed on as it is.
				JSONObject object = visrArray.optJSONObject(i);
				UserInfo info = new UserInfo();
				info.fillThis(object);
				visitors.add(info);
			}
		} 
	}

	public long getVipEndDate() {
		return vipEndDate;
	}

	public void setVipEndDate(long vipEndDate) {
		this.vipEndDate = vipEndDate;
	}

	@Override
	public String toString() {
		// Reads the fields directly, so nulls print as "null" rather than the getter defaults;
		// inherited values come through getters.
		return "ShowUserInfo [sign=" + sign + ", backpic=" + backpic
				+ ", funs=" + funs + ", follow=" + follow + ", location="
				+ location + ", visicount=" + visicount + ", collectCount="
				+ collectCount + ", modifySuccess=" + modifySuccess
				+ ", opType=" + opType + ", modifyType=" + modifyType
				+ ", visitors=" + visitors + ", id=" + getId() + ", astar=" + getAstar()
						+ ", nickname=" + getNickname() + ", headimage=" + getHeadimage()
						+ ", mobile=" + getMobile() + ", level1=" + getLevel1()
						+ ", level2=" + getLevel2() + ", gender=" + getGender()
						
						+ ", followed=" +  getFollowed() 
						+ ", followedMe=" + getFollowedMe() 
						+ ", eachOther=" + getEachOther() 
						+ ", isSelected=" + isSelected() 
						+ "]";
	}

	/** A copy of these fields, to put back when a change of account fails. */
	@Override
	public ShowUserInfo clone() {
		// The class implements Cloneable, so the checked exception is not expected; it is rethrown
		// as an AssertionError instead of being declared, keeping callers free of try blocks.
		try {
			return (ShowUserInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
	
}
