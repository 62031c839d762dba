package com.solralix.gd.entity;

import java.io.Serializable;

import org.json.JSONObject;

/** A media item a post links to elsewhere (refVideos/refMusics): its outside url. */
public class RefMedia implements Serializable {
	private static final long serialVersionUID = 1L;
	private String source;

	/**
	 * A missing "source" leaves source as "".
	 */
	public void fillOne(JSONObject json) {
		source = json.optString("source");
	}

	public String getSource() {
		return source;
	}
}
