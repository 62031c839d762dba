/*
 * Holds the display data for one row of a group list, filled by Group.convertData and
 * Group.setGroup. Every String, builder and UserInfo getter except getBackground replaces a null
 * field with an empty value and stores it, so these getters never return null. getBackground
 * returns an empty string without storing it. Numeric fields stay 0 when the source leaves them
 * unset.
 */
package com.solralix.gd.entity;

import android.text.SpannableStringBuilder;

import java.io.Serializable;

public class GroupItem implements Serializable{

	private static final long serialVersionUID = 1237897123987L;
	
	/**
	 * Row types set by Group.convertData. They are numbered apart from Group's section types, so
	 * Group.HOT_GROUP is 1 while HOT_GROUP here is 3.
	 */
	public static final int MY_GROUP = 0;
	
	public static final int MY_ADD_GROUP = 1;
	
	public static final int TOP_GROUP = 2;
	
	public static final int HOT_GROUP = 3;
	
	private long id;
	
	private int groupType;

	private String groupAvatar;
	
	private String groupName;
	
	private int maxMemberCount;
	
	private int memberCount;
	
	private long date;
	
	private String groupCard;
	
	private int rank;
	
	private SpannableStringBuilder intr;
	
	private SpannableStringBuilder lastContent;
	
	private UserInfo creater;
	
	/**
	 * Unread count from the conversation. Hot rows never get one and keep 0.
	 */
	private int msgCount;
	
	private int top;
	
	private String background;
	
	/**
	 * Copied from the group only for conversation rows. Hot rows keep 0.
	 */
	private int pushMessage;
	
	/**
	 * Type of the latest letter, matched against the Letter CTYPE constants. It stays 0 when there
	 * is no letter, which equals Letter.CTYPE_TEXT.
	 */
	private int ctype;

	public int getPushMessage() {
		return pushMessage;
	}

	public void setPushMessage(int pushMessage) {
		this.pushMessage = pushMessage;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getCtype() {
		return ctype;
	}

	public void setCtype(int ctype) {
		this.ctype = ctype;
	}

	/**
	 * Returns an empty builder when setGroup found no previewable letter.
	 */
	public SpannableStringBuilder getLastContent() {
		if (lastContent == null) {
			lastContent = new SpannableStringBuilder();
		}
		return lastContent;
	}

	public void setLastContent(SpannableStringBuilder lastContent) {
		this.lastContent = lastContent;
	}

	public String getGroupCard() {
		if (groupCard == null) {
			groupCard = "";
		}
		return groupCard;
	}

	public void setGroupCard(String groupCard) {
		this.groupCard = groupCard;
	}

	public int getMaxMemberCount() {
		return maxMemberCount;
	}

	public void setMaxMemberCount(int maxMemberCount) {
		this.maxMemberCount = maxMemberCount;
	}
	
	

	public String getBackground() {
		return background == null ? "" : background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public UserInfo getCreater() {
		
		if (creater == null) {
			creater = new UserInfo();
		}
		
		return creater;
	}

	public void setCreater(UserInfo creater) {
		this.creater = creater;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getGroupAvatar() {
		if (groupAvatar == null) {
			groupAvatar = "";
		}
		
		return groupAvatar;
	}

	public void setGroupAvatar(String groupAvatar) {
		this.groupAvatar = groupAvatar;
	}

	public int getMsgCount() {
		return msgCount;
	}

	public void setMsgCount(int msgCount) {
		this.msgCount = msgCount;
	}

	public String getGroupName() {
		if (groupName == null) {
			groupName ="";
		}
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public SpannableStringBuilder getIntr() {
		if (intr == null) {
			intr = new SpannableStringBuilder("");
		}
		return intr;
	}

	public void setIntr(SpannableStringBuilder intr) {
		this.intr = intr;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

}
