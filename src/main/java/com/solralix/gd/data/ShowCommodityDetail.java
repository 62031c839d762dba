/*
 * Holds the fields shown for one sticker pack: id, texts, cover, counters, designer and the
 * pictures in the pack. It is Serializable, and serializing it succeeds only if the designer
 * UserInfo and the pictures list with its MotionItems are serializable too.
 */
package com.solralix.gd.data;

import com.solralix.gd.emoji.MotionItem;
import com.solralix.gd.entity.UserInfo;

import java.io.Serializable;
import java.util.List;

/** What the sticker detail and gift screens show of a sticker pack. */
public class ShowCommodityDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * tryDays is kept as text while the counters beside it are ints, so callers parse it
	 * themselves if they need a number.
	 */
	private String id, name, desc, frontCover, tryDays;
	private int free, available, buyTimes, price;
	private UserInfo designer;
	/**
	 * The pictures list is held by reference, as passed to setPictures, and stays null until it is
	 * set.
	 */
	private List<MotionItem> pictures;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getFrontCover() {
		return frontCover;
	}

	public void setFrontCover(String frontCover) {
		this.frontCover = frontCover;
	}

	public String getTryDays() {
		return tryDays;
	}

	public void setTryDays(String tryDays) {
		this.tryDays = tryDays;
	}

	public int getFree() {
		return free;
	}

	public void setFree(int free) {
		this.free = free;
	}

	public int getAvailable() {
		return available;
	}

	public void setAvailable(int available) {
		this.available = available;
	}

	public int getBuyTimes() {
		return buyTimes;
	}

	/**
	 * buyTimes and price have getters only, so in this class they stay at 0 unless filled by
	 * serialization.
	 */
	public int getPrice() {
		return price;
	}

	public UserInfo getDesigner() {
		return designer;
	}

	public void setDesigner(UserInfo designer) {
		this.designer = designer;
	}

	public List<MotionItem> getPictures() {
		return pictures;
	}

	public void setPictures(List<MotionItem> pictures) {
		this.pictures = pictures;
	}
}
