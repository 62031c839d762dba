package com.solralix.gd.entity;

import java.io.Serializable;

import org.json.JSONObject;

/** The update check's answer: status (2 or 3 = a newer version), its url and notes. */
public class Version implements Serializable {
	private static final long serialVersionUID = 1L;
	private int status;
	private String url, desc;

	public void fillThis(JSONObject json) {
		// A missing "status" gives 0, which is not one of the newer-version values.
		status = json.optInt("status");
		url = json.optString("url");
		desc = json.optString("desc");
	}

	public int getStatus() {
		return status;
	}

	public String getUrl() {
		return url;
	}

	public String getDesc() {
		return desc;
	}
}
