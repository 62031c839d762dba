/*
 * Serializable purchase record filled by fillThis; a null object leaves every field 0, and the
 * fields are protected so subclasses can read them.
 */
package com.solralix.gd.entity;

import java.io.Serializable;

import org.json.JSONObject;

/** The purchase record a pay reply returns in "xpurchase". */
public class Xpurchase implements Serializable {
	private static final long serialVersionUID = 1L;
	protected long id, createTime;
	protected int xptype, xcoin;

	public void fillThis(JSONObject json) {
		if (json == null)
			return;
		id = json.optLong("id");
		xptype = json.optInt("xptype");
		xcoin = json.optInt("xcoin");
		createTime = json.optLong("createTime");
	}
}
