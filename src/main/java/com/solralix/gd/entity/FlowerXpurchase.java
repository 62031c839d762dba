/*
 * Extends Xpurchase with count and delEgg, read from the outer JSON object, while the inherited
 * fields are parsed from its nested xpurchase object.
 */
package com.solralix.gd.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class FlowerXpurchase extends Xpurchase implements Serializable{
	private static final long serialVersionUID = -7303736777773403919L;
	private int count,delEgg;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getDelEgg() {
		return delEgg;
	}

	public void setDelEgg(int delEgg) {
		this.delEgg = delEgg;
	}
	@Override
	public void fillThis(JSONObject jsonObject) {
		// The parent parses only the nested object; a missing count or delEgg key becomes 0.
		super.fillThis(jsonObject.optJSONObject("xpurchase"));
		count = jsonObject.optInt("count");
		delEgg = jsonObject.optInt("delEgg");
	}
	
}
