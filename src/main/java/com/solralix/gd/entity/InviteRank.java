/*
 * Holds seven integer figures read from one JSON object by fillThis and exposed through getters
 * and setters.
 */
package com.solralix.gd.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class InviteRank implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 3690596893885338842L;

	private int myCount, inviteScore, myRank, limiteScore, myScore, expireDay,
			invitedScore;

	/**
	 * Each key matches its field name, including the limiteScore spelling. A missing or
	 * non-numeric value becomes 0, and a null object throws NullPointerException.
	 */
	public void fillThis(JSONObject jsonObject) {
		myCount = jsonObject.optInt("myCount");
		inviteScore = jsonObject.optInt("inviteScore");
		myRank = jsonObject.optInt("myRank");
		limiteScore = jsonObject.optInt("limiteScore");
		myScore = jsonObject.optInt("myScore");
		expireDay = jsonObject.optInt("expireDay");
		invitedScore = jsonObject.optInt("invitedScore");
	}

	public int getMyCount() {
		return myCount;
	}

	public void setMyCount(int myCount) {
		this.myCount = myCount;
	}

	public int getInviteScore() {
		return inviteScore;
	}

	public void setInviteScore(int inviteScore) {
		this.inviteScore = inviteScore;
	}

	public int getMyRank() {
		return myRank;
	}

	public void setMyRank(int myRank) {
		this.myRank = myRank;
	}

	public int getLimiteScore() {
		return limiteScore;
	}

	public void setLimiteScore(int limiteScore) {
		this.limiteScore = limiteScore;
	}

	public int getMyScore() {
		return myScore;
	}

	public void setMyScore(int myScore) {
		this.myScore = myScore;
	}

	public int getExpireDay() {
		return expireDay;
	}

	public void setExpireDay(int expireDay) {
		this.expireDay = expireDay;
	}

	public int getInvitedScore() {
		return invitedScore;
	}

	public void setInvitedScore(int invitedScore) {
		this.invitedScore = invitedScore;
	}
}
