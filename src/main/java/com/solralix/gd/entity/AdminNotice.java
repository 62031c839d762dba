/*
 * Parses a JSON array of grading tasks into AdminNotice objects, each with id, title, time, author
 * and at most one photo. Getters only; values are set solely by fromJson.
 */
package com.solralix.gd.entity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** A manager's task: a post to grade, with its author and first photo. */
public class AdminNotice {
	private long theId, time;
	private String title;
	private UserInfo user = new UserInfo();
	private XFile file;

	/**
	 * A null array gives an empty list. ArrayList here is this package's own subclass of
	 * java.util.ArrayList.
	 */
	public static List<AdminNotice> fromJson(JSONArray array) {
		List<AdminNotice> list = new ArrayList<AdminNotice>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			AdminNotice n = new AdminNotice();
			n.theId = o.optLong("id");
			n.title = o.optString("title");
			// The time comes from the "spDate" field.
			n.time = o.optLong("spDate");
			n.user.fillThis(o.optJSONObject("user"));
			JSONArray photos = o.optJSONArray("photos");
			// Only the first photo is kept. With no photos, file stays null, so callers of getFile
			// must handle null.
			if (photos != null && photos.length() > 0) {
				n.file = new XFile();
				n.file.fillAtom(photos.optJSONObject(0));
			}
			list.add(n);
		}
		return list;
	}

	public long getTheId() {
		return theId;
	}

	public long getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public UserInfo getUser() {
		return user;
	}

	public XFile getFile() {
		return file;
	}
}
