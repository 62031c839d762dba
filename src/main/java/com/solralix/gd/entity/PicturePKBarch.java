/*
 * Groups PicturePKer entries under an id read from "batchid". fillThis takes the id and then
 * builds one PicturePKer for each element of the "pkers" array.
 */
package com.solralix.gd.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PicturePKBarch implements Serializable{

	private static final long serialVersionUID = 6200789331658331644L;
	private String barchId;
	private List<PicturePKer> pkers = new ArrayList<PicturePKer>();
	public String getBarchId() {
		if (barchId == null) {
			barchId = "";
		}
		return barchId;
	}
	public void setBarchId(String barchId) {
		this.barchId = barchId;
	}
	public List<PicturePKer> getPkers() {
		if (pkers == null) {
			pkers = new ArrayList<PicturePKer>();
		}
		return pkers;
	}
	public void setPkers(List<PicturePKer> pkers) {
		this.pkers = pkers;
	}
	public void fillThis(JSONObject json){
		// A missing key gives an empty string.
		barchId = json.optString("batchid");
		JSONArray jsonPkers = json.optJSONArray("pkers");
		// Entries are appended and never cleared, so filling twice doubles the list; a missing
		// "pkers" array leaves the list as it was.
		if (jsonPkers != null) {
			for (int i = 0; i < jsonPkers.length(); i++) {
				PicturePKer picture = new PicturePKer();
				JSONObject one = jsonPkers.optJSONObject(i);
				picture.fillThis(one);
				pkers.add(picture);
			}
		}
	}
	
	
	
}
