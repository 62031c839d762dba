/*
 * Carries one search result (a name, a url, an app id and a number) and can fill itself from a
 * JSON object.
 */
package com.solralix.gd.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class SearchStarItem implements Serializable {
	private static final long serialVersionUID
						= 1L;
	private String name;
	private String url;
	private int appId;
	private int numberValue;
	
	public SearchStarItem() {
		super();
	}
	
	public SearchStarItem(String name, String url, int appId, int numberValue) {
		super();
		this.name = name;
		this.url = url;
		this.appId = appId;
		this.numberValue = numberValue;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public int getNumberValue() {
		return numberValue;
	}

	public void setNumberValue(int numberValue) {
		this.numberValue = numberValue;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	@Override
	public String toString() {
		return "SearchStarItem [name=" + name +
				", url=" + url + 
				", appId=" + appId + 
				", numberValue=" + numberValue + "]";
	}
	
	/**
	 * Reads all four values through getString and parses the two numbers with Integer.parseInt;
	 * any exception is printed and swallowed. Because fields are set in order, a bad value stops
	 * the rest: if numberValue is "abc", url and name are already updated while numberValue and
	 * appId keep their old values.
	 */
	public void fillThis(JSONObject data) {
		try {
			setUrl(data.getString("url"));
			setName(data.getString("name"));
			setNumberValue(Integer.parseInt(data.getString("numberValue")));
			setAppId(Integer.parseInt(data.getString("appId")));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
