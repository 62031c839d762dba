/*
 * Holds a type code and a list of PicturePKBarch entries, filled from the "type" key and the
 * "batchs" array.
 */
package com.solralix.gd.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PicturePKInfo implements Serializable{

	
	private static final long serialVersionUID = -4017339851732768502L;
	private int type;
	private List<PicturePKBarch> barches = new ArrayList<PicturePKBarch>();
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public List<PicturePKBarch> getBarches() {
		if (barches == null) {
			barches = new ArrayList<PicturePKBarch>();
		}
		return barches;
	}
	public void setBarches(List<PicturePKBarch> barches) {
		this.barches = barches;
	}
	
	public void fillThis(JSONObject json){
		type = json.optInt("type");
		JSONArray jsonBarch = json.optJSONArray("batchs");
		// Each element becomes a new PicturePKBarch appended to the existing list. A missing array
		// leaves the list unchanged, but type is still updated.
		if (jsonBarch != null) {
			for (int i = 0; i < jsonBarch.length(); i++) {
				PicturePKBarch barch = new PicturePKBarch();
				JSONObject one = jsonBarch.optJSONObject(i);
				barch.fillThis(one);
				barches.add(barch);
			}
		}
	}
	
}
