/*
 * Carries one app listing read from a JSON object: fillThis copies the known keys into fields, and
 * getters and setters expose them. The TAG constants are fixed region label strings, and fillThis
 * does not compare appTag against them. starName is the only field that fillThis leaves alone, so
 * it stays null unless it is set.
 */
package com.solralix.gd.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class AppInfo implements Serializable{
	public static final String TAG_HK_TW = "港台";
	public static final String TAG_JAPAN = "日韩";
	public static final String TAG_MAINLAND = "内地";
	public static final String TAG_EUROPE = "欧美";
	private static final long serialVersionUID = 2370805458208150486L;
	private String appName;
	private long appIcon,appCover;
	private int pid;
	private String starName,androidDownloadUrl,appStoreUrl,appleUrl,appTag,sid,appDesc,appCoverName;
	/**
	 * Overwrites each parsed field. A missing key gives "" from optString and 0 from optLong or
	 * optInt, so these fields are not left null. Several keys differ from the field names: appId
	 * feeds pid, androidUrl feeds androidDownloadUrl, starId feeds sid, and appDescrp feeds
	 * appDesc. A null jsonObject throws NullPointerException.
	 */
	public void fillThis(JSONObject jsonObject){
		appName = jsonObject.optString("appName");
		appIcon = jsonObject.optLong("appIcon");
		pid = jsonObject.optInt("appId");
		androidDownloadUrl = jsonObject.optString("androidUrl");
		appCover = jsonObject.optLong("appCover");
		appTag = jsonObject.optString("appTag");
		appStoreUrl = jsonObject.optString("appStoreUrl");
		appleUrl = jsonObject.optString("appleUrl");
		sid = jsonObject.optString("starId");
		appDesc = jsonObject.optString("appDescrp");
		appCoverName = jsonObject.optString("appCoverName");
	}
	public String getAppCoverName() {
		return appCoverName;
	}
	public void setAppCoverName(String appCoverName) {
		this.appCoverName = appCoverName;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public long getAppIcon() {
		return appIcon;
	}
	public void setAppIcon(long appIcon) {
		this.appIcon = appIcon;
	}
	public int getPid() {
		return pid;
	}
	public void setPid(int pid) {
		this.pid = pid;
	}
	public String getStarName() {
		return starName;
	}
	public void setStarName(String starName) {
		this.starName = starName;
	}
	public String getAndroidDownloadUrl() {
		return androidDownloadUrl;
	}
	public void setAndroidDownloadUrl(String androidDownloadUrl) {
		this.androidDownloadUrl = androidDownloadUrl;
	}
	public long getAppCover() {
		return appCover;
	}
	public void setAppCover(long appCover) {
		this.appCover = appCover;
	}
	public String getAppTag() {
		return appTag;
	}
	public void setAppTag(String appTag) {
		this.appTag = appTag;
	}
	public String getAppStoreUrl() {
		return appStoreUrl;
	}
	public void setAppStoreUrl(String appStoreUrl) {
		this.appStoreUrl = appStoreUrl;
	}

	public String getAppleUrl() {
		return appleUrl;
	}
	public void setAppleUrl(String appleUrl) {
		this.appleUrl = appleUrl;
	}
	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getAppDesc() {
		return appDesc;
	}

	public void setAppDesc(String appDesc) {
		this.appDesc = appDesc;
	}

	/**
	 * Delegates to Object.equals, so two AppInfo instances are equal only when they are the same
	 * object, even if every field matches.
	 */
	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}
	
	
}
