package com.solralix.gd.data;

/** One picture of a cycling album strip. */
public class CycleImageItem {
	/**
	 * Null until setUrl is called; nothing here checks the value.
	 */
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
