/*
 * Carries the follow relation between the viewer and another user, filled from a JSON reply by
 * fillThis, plus a message string that fillThis leaves untouched.
 */
package com.solralix.gd.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class SampleFollowed implements Serializable{

	private static final long serialVersionUID = 3683231187678839494L;
	
	private String msg;
	
	private int followed;//当前访问用户是否已关注
	
	private int followedme;//当前访问用户是否被该用户关注
	
	private int followedEachother;// 该用户是否与当前访问用户互相关注

	

	public String getMsg() {
		// Replaces a null message with an empty string and keeps it, so later reads skip the
		// check.
		if (msg==null) {
			msg="";
		}
		return msg;
	}



	public void setMsg(String msg) {
		this.msg = msg;
	}



	public int getFollowed() {
		return followed;
	}



	public void setFollowed(int followed) {
		this.followed = followed;
	}



	public int getFollowedme() {
		return followedme;
	}



	public void setFollowedme(int followedme) {
		this.followedme = followedme;
	}



	public int getFollowedEachother() {
		return followedEachother;
	}



	public void setFollowedEachother(int followedEachother) {
		this.followedEachother = followedEachother;
	}



	/**
	 * The JSON keys differ from the field names, "followedMe" and "eachOther"; absent keys give 0.
	 */
	public void fillThis(JSONObject jsonObject){
		setFollowed(jsonObject.optInt("followed"));
		setFollowedme(jsonObject.optInt("followedMe"));
		setFollowedEachother(jsonObject.optInt("eachOther"));
		
	}

	
}
