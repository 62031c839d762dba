/*
 * Holds one promotion slot read from a JSON object: fillThis copies six keys into the fields, and
 * the TYPE_ constants are the values the type field holds. Instances are Serializable, so the
 * serialVersionUID must stay fixed for stored or passed copies to load.
 */
package com.solralix.gd.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 推广位实体
 */
public class PushAd implements Serializable {
	private static final long serialVersionUID = 5570855254666060399L;
	
	/**
	 * A reply without a "type" key yields 0 through optInt, which is this value, so an untyped
	 * slot reads as TYPE_AD.
	 */
	public static final int TYPE_AD	=	0;
	public static final int TYPE_GETSCORE	=	1;
	public static final int TYPE_VIP_INTRO	=	2;
	public static final int TYPE_CHARGE	=	3;
	public static final int TYPE_HOMEPAGE	=	4;
	public static final int TYPE_FIND_INTRERET	=	5;
	public static final int TYPE_VIP_BUY	=	6;
	public static final int TYPE_WEBFULLSCREEN	=	7;
	public static final int TYPE_TYPE_RETURN	=	8;
	public static final int TYPE_PHOTO_PK	=	9;
	public static final int TYPE_PHOTO_MYHOME	=	10;
	public static final int TYPE_POST	=	11;
	public static final int TYPE_FTUAN	=	12;
	public static final int TYPE_NOTIFY	=	13;
	public static final int TYPE_SEARCH	=	14;
	public static final int TYPE_INVITEFRIEND	=	15;
	public static final int TYPE_FEEDBACK	=	16;
	public static final int TYPE_PICTURE_AD	=	17;
	public static final int TYPE_WEIBO		=   18;
	public static final int TYPE_EMOJI		=   19;


	
	private String name;
	
	private int type;
	
	private String url;
	
	private String params;
	
	private long icon;
	
	private String intro;
	
	
	
	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public long getIcon() {
		return icon;
	}

	public void setIcon(long icon) {
		this.icon = icon;
	}

	/**
	 * Missing keys give empty strings from optString and 0 from optInt and optLong, so after this
	 * call no String field is null; each call overwrites all six fields.
	 */
	public void fillThis(JSONObject jsonObject)
	{
		setName(jsonObject.optString("name"));
		setType(jsonObject.optInt("type"));
		setUrl(jsonObject.optString("url"));
		setParams(jsonObject.optString("params"));
		setIcon(jsonObject.optLong("icon"));
		setIntro(jsonObject.optString("intro"));
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}
	
}
