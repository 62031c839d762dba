/*
 * Adds a flower count to UserInfo. fillThis only delegates to the parent, so flowerCount must be
 * set separately, as Freaders does.
 */
package com.solralix.gd.entity;

import org.json.JSONObject;

public class Fuser extends UserInfo {
    private static final long serialVersionUID = 5603455802840491234L;
    private int flowerCount;
	public int getFlowerCount() {
		return flowerCount;
	}
	public void setFlowerCount(int flowerCount) {
		this.flowerCount = flowerCount;
	}
	@Override
	public void fillThis(JSONObject jsonObject) {
		super.fillThis(jsonObject);
	}
    
}
