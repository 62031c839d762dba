/*
 * Pairs a pker id with a win count, both stored as int. fileFromJson turns a JSON array into a
 * list of these, one per element in order, reading "pkerId" and "winNum" from each.
 */
package com.solralix.gd.entity;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class PkWiner implements Serializable{

	
	private static final long serialVersionUID = 4017697000406322107L;
	  
	private int pkerid;
	

	private int winnum;

	public int getPkerid() {
		return pkerid;
	}

	public void setPkerid(int pkerid) {
		this.pkerid = pkerid;
	}

	public int getWinnum() {
		return winnum;
	}

	public void setWinnum(int winnum) {
		this.winnum = winnum;
	}

	@Override
	public String toString() {
		return "PkWiner [pkerid=" + pkerid + ", winnum=" + winnum + "]";
	}
	
	public static ArrayList<PkWiner> fileFromJson(JSONArray oneArray){
		ArrayList<PkWiner> oneList = new ArrayList<PkWiner>();
		for (int i = 0; i < oneArray.length(); i++) {
			PkWiner winer = new PkWiner();
			JSONObject one = oneArray.optJSONObject(i);
			// Both values default to 0 when their key is missing.
			winer.setPkerid(one.optInt("pkerId"));
			winer.setWinnum(one.optInt("winNum"));
			oneList.add(winer);
		}
		return oneList;
	}
	
}
