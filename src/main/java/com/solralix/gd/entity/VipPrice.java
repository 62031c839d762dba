/*
 * Holds one VIP purchase option, with its title, price, length, type and intro, filled from a JSON
 * object by fillThis.
 */
package com.solralix.gd.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class VipPrice implements Serializable {
	private static final long serialVersionUID = -3144659653410661052L;
	
	public static final int VIP_TYPE_1 = 100;  //包1个月
	public static final int VIP_TYPE_3 = 101;  //包3个月
	public static final int VIP_TYPE_6 = 102;  //包6个月
	public static final int VIP_TYPE_12 = 103;  //包12个月
	public static final int VIP_TYPE_24 = 104;  //包24个月

	private String title;
	private int price;
	// filled from the "month" field
	private int allotedTime;
	private int xptype;
	private String intro;
	
	/**
	 * No null guard: title and intro stay null until set or filled.
	 */
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public int getAllotedTime() {
		return allotedTime;
	}
	public void setAllotedTime(int allotedTime) {
		this.allotedTime = allotedTime;
	}
	public int getXptype() {
		return xptype;
	}
	public void setXptype(int xptype) {
		this.xptype = xptype;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	
	/**
	 * json must not be null. Missing string keys give empty strings and missing numbers give 0, so
	 * a partial object still sets every field.
	 */
	public void fillThis(JSONObject json){
		setTitle(json.optString("title"));
		setPrice(json.optInt("price"));
		setAllotedTime(json.optInt("month"));
		setXptype(json.optInt("xptype"));
		setIntro(json.optString("intro"));
	}
	
}
