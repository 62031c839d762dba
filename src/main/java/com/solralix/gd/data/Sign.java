/*
 * Holds the result of a sign-in: a score, a love rank and a love count, read from JSON by
 * fillThis.
 */
package com.solralix.gd.data;

import java.io.Serializable;

import org.json.JSONObject;

public class Sign implements Serializable{

	private static final long serialVersionUID = 8090816310532920282L;

	private int signStatus;
	
	private int score;
	
	private int loveRank;
	
	private int loveCount;

	public int getSignStatus() {
		return signStatus;
	}

	public void setSignStatus(int signStatus) {
		this.signStatus = signStatus;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getLoveRank() {
		return loveRank;
	}

	public void setLoveRank(int loveRank) {
		this.loveRank = loveRank;
	}

	public int getLoveCount() {
		return loveCount;
	}

	public void setLoveCount(int loveCount) {
		this.loveCount = loveCount;
	}
	
	/**
	 * The JSON key 'loveDayCount' fills loveCount. signStatus is not read here and changes only
	 * through its setter. Missing keys give 0.
	 */
	public void fillThis(JSONObject json){
		score=json.optInt("score");
		loveCount=json.optInt("loveDayCount");
		loveRank=json.optInt("loveRank");
	}
}
