/*
 * Holds the recommended app list and unread count parsed from one server JSON reply. fillThis
 * appends one AppItem per element of "list" and reads "unReadNum"; a null reply leaves both empty
 * or zero.
 */
package com.solralix.gd.data;

import com.solralix.gd.entity.AppItem;
import com.solralix.gd.entity.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** The recommended apps and how many of them are new to the user. */
public class AppDatas {
	private ArrayList<AppItem> items = new ArrayList<AppItem>();
	private int unReadNum;

	/**
	 * Items are appended, not replaced, so calling this twice on the same instance doubles the
	 * list. A missing "list" array adds nothing, and a missing "unReadNum" gives 0.
	 */
	public void fillThis(JSONObject json) {
		if (json == null)
			return;
		unReadNum = json.optInt("unReadNum");
		JSONArray array = json.optJSONArray("list");
		for (int i = 0; array != null && i < array.length(); i++) {
			AppItem item = new AppItem();
			item.fillThis(array.optJSONObject(i));
			items.add(item);
		}
	}

	public ArrayList<AppItem> getItems() {
		return items;
	}

	public int getUnReadNum() {
		return unReadNum;
	}
}
