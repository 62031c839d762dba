package com.solralix.gd.entity;

import java.io.Serializable;

import org.json.JSONObject;

/** One rendition of a picture (a value of "mtypeFormat"): its url, size in pixels and bytes. */
public class RPicture implements Serializable {
	private static final long serialVersionUID = 1L;
	private String url;
	private int width, height;
	private long size;

	/**
	 * json must not be null. Missing keys give an empty url and zero sizes.
	 */
	public void fillThis(JSONObject json) {
		url = json.optString("url");
		width = json.optInt("width");
		height = json.optInt("height");
		size = json.optLong("size");
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public long getSize() {
		return size;
	}
}
