package com.solralix.gd.entity;

/** An alarm ringtone: its name and file path. */
public class RingItem {
	/**
	 * url holds the file path of the ringtone.
	 */
	private String name, url;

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
}
