/*
 * Serializable vote option parsed by fillThis from a JSON object; vdid comes from the key "id".
 */
package com.solralix.gd.entity;

import java.io.Serializable;

import org.json.JSONObject;

/** One option of a vote and its vote count. */
public class VoteDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	private long vdid;
	private String content;
	private int count;

	public void fillThis(JSONObject json) {
		vdid = json.optLong("id");
		content = json.optString("content");
		count = json.optInt("count");
	}

	public long getVdid() {
		return vdid;
	}

	public String getContent() {
		return content;
	}

	public int getCount() {
		return count;
	}

	/**
	 * Only count has a setter, so it alone can change after parsing.
	 */
	public void setCount(int count) {
		this.count = count;
	}
}
