/*
 * Builds Props gifts from a JSON array: getProps walks the array in order and fromJson reads each
 * object's fields, so the list keeps the server's order.
 */
package com.solralix.gd.entity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** A gift: its pay type, price, icon image id and the number given. */
public class Props {
	private int type, price, numberValue;
	private long icon;
	private String name;

	/**
	 * The array must be non-null; an empty array gives an empty list.
	 */
	public static List<Props> getProps(JSONArray array) {
		List<Props> list = new ArrayList<Props>();
		for (int i = 0; i < array.length(); i++)
			list.add(fromJson(array.optJSONObject(i)));
		return list;
	}

	static Props fromJson(JSONObject o) {
		Props p = new Props();
		// The pay type comes from the key "xptype", not "type".
		p.type = o.optInt("xptype");
		p.price = o.optInt("price");
		p.numberValue = o.optInt("numberValue");
		p.icon = o.optLong("icon");
		p.name = o.optString("name");
		return p;
	}

	public int getType() {
		return type;
	}

	public int getPrice() {
		return price;
	}

	public int getNumberValue() {
		return numberValue;
	}

	public long getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}
}
