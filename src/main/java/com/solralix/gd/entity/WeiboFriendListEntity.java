/*
 * Holds one page of a friend list as SinaUserInfo entries, with its next and previous cursors and
 * total count, parsed from snake_case JSON keys by fillThis.
 */
package com.solralix.gd.entity;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeiboFriendListEntity implements Serializable {
	private static final long serialVersionUID = 543534534L;
	private ArrayList<SinaUserInfo> users;
	private int nextCursor;
	private int previousCursor;
	private int totalNumber;
	
	/**
	 * Starts with an empty list, so fillThis can append without a null check.
	 */
	public WeiboFriendListEntity(){
		users = new ArrayList<SinaUserInfo>();
	}

	public int getNextCursor() {
		return nextCursor;
	}

	public int getTotalNumber() {
		return totalNumber;
	}

	public void setTotalNumber(int totalNumber) {
		this.totalNumber = totalNumber;
	}

	public void setNextCursor(int nextCursor) {
		this.nextCursor = nextCursor;
	}

	public int getPreviousCursor() {
		return previousCursor;
	}

	public void setPreviousCursor(int previousCursor) {
		this.previousCursor = previousCursor;
	}

	public ArrayList<SinaUserInfo> getUsers() {
		if(users == null)
			users = new ArrayList<SinaUserInfo>();
		
		return users;
	}

	public void setUsers(ArrayList<SinaUserInfo> users) {
		this.users = users;
	}
	
	/**
	 * Appends rather than replaces, so parsing a second page into the same object adds to the
	 * first page's users; json must not be null and must contain a "users" array. The cursors and
	 * total fall back to 0 when absent.
	 */
	public void fillThis(JSONObject json){
		setNextCursor(json.optInt("next_cursor"));
		setPreviousCursor(json.optInt("previous_cursor"));
		setTotalNumber(json.optInt("total_number"));
		JSONArray jarray = json.optJSONArray("users");
		for(int i = 0; i < jarray.length(); i++){
			SinaUserInfo sinaUserInfo = new SinaUserInfo();
			JSONObject userInfoJson = jarray.optJSONObject(i);
			sinaUserInfo.fillThis(userInfoJson);
			users.add(sinaUserInfo);
		}
		
	}
}
