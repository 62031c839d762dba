/*
 * Plain mutable holder with no parsing: a caller fills each field through setters and the timeline
 * reads back the ones that have getters; every field stays 0 or null until set.
 */
package com.solralix.gd.entity;

/** One cell of the timeline: a post's summary, its column side and its height there. */
public class ViewData {
	/**
	 * leftOrRight and height are stored exactly as given; this class computes neither, so whoever
	 * lays out the columns must set them before the getters are read.
	 */
	private int id, mid, mType, height, width, leftOrRight, playTime, seeCount, replyCount, viewCount, commentCount;
	private long replyTime, sdDate;
	private String title, imgUrl, domain, location, nickName, headFace, uid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	/**
	 * The accessors keep the lowercase m after get and set, giving getmType and setmType for the
	 * mType field; renaming them changes every caller.
	 */
	public int getmType() {
		return mType;
	}

	public void setmType(int mType) {
		this.mType = mType;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getLeftOrRight() {
		return leftOrRight;
	}

	public void setLeftOrRight(int leftOrRight) {
		this.leftOrRight = leftOrRight;
	}

	public int getPlayTime() {
		return playTime;
	}

	public void setPlayTime(int playTime) {
		this.playTime = playTime;
	}

	public int getSeeCount() {
		return seeCount;
	}

	public void setSeeCount(int seeCount) {
		this.seeCount = seeCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public long getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(long replyTime) {
		this.replyTime = replyTime;
	}

	public void setSdDate(long sdDate) {
		this.sdDate = sdDate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setHeadFace(String headFace) {
		this.headFace = headFace;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
