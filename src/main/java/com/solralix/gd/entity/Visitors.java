/*
 * Gathers the visiting users together with the total and today's visit counts, read from a JSON
 * object by fillThis.
 */
package com.solralix.gd.entity;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 访问我的用户集合
 *
 */
public class Visitors implements Serializable{
	private static final long serialVersionUID = 1L;
	private List<UserInfo> users;
	private int todayvisicount;
	private int visicount;
	
	/**
	 * Starts with an empty list so that fillThis can append at once.
	 */
	public Visitors(){
		users = new ArrayList<UserInfo>();
	}
	
	public int getTodayvisicount() {
		return todayvisicount;
	}
	public void setTodayvisicount(int todayvisicount) {
		this.todayvisicount = todayvisicount;
	}
	public int getVisicount() {
		return visicount;
	}
	public void setVisicount(int visicount) {
		this.visicount = visicount;
	}
	public List<UserInfo> getUsers() {
		if(users == null)
			users = new ArrayList<UserInfo>();
		return users;
	}
	public void setUsers(List<UserInfo> users) {
		this.users = users;
	}
	/**
	 * Appends to the current list without clearing it, so filling twice duplicates entries; json
	 * must be non-null and carry a "visitors" array. The counts come from "visicount" and
	 * "todayVisicount".
	 */
	public void fillThis(JSONObject json){
		setVisicount(json.optInt("visicount"));
		setTodayvisicount(json.optInt("todayVisicount"));
		JSONArray jsonArray = json.optJSONArray("visitors");
		for(int i=0; i < jsonArray.length(); i++){
			UserInfo userInfo = new UserInfo();
			userInfo.fillThis(jsonArray.optJSONObject(i));
			users.add(userInfo);
		}
	}
}
