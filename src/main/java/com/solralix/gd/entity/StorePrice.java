package com.solralix.gd.entity;

import org.json.JSONObject;

/** Price of one shop item: the xptype sent when paying, the price and the VIP price. */
public class StorePrice {
	private int type, price, vPrice;

	/**
	 * json must not be null; missing keys give 0.
	 */
	public void fillThis(JSONObject json) {
		type = json.optInt("xptype");
		price = json.optInt("price");
		// The VIP price is read from "vPrice" and returned by getvPrice.
		vPrice = json.optInt("vPrice");
	}

	public int getType() {
		return type;
	}

	public int getPrice() {
		return price;
	}

	public int getvPrice() {
		return vPrice;
	}
}
