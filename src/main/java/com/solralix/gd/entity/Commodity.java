/*
 * Holds one product: its id, name, pricing and trial values, availability, a cover MotionItem and
 * a payment state whose values are the PAYSUCCESS to PAYERROR constants. fillOne sets only the id,
 * name, free, available and cover fields from JSON. Rebate, trial days, remaining days and payment
 * state keep their defaults or earlier values.
 */
package com.solralix.gd.entity;

import com.solralix.gd.emoji.MotionItem;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 应用商店产品
 *
 */
public class Commodity implements Serializable {

	private static final long serialVersionUID = 38006810151232687L;
	
	/**
	 * payStatus starts at 2, which is PAYNOT, until setPayStatus changes it.
	 */
	public static final int PAYSUCCESS = 0, PAYFAIL = 1, PAYNOT = 2, DISPOSING = 3, UNKNOWN = 4, PAYERROR = 5;
	
	String aid;
	String name;
	
	//折扣率
	float rebate = 1.0f;
	
	//收费情况
	int free;
	
	//试用天数
	int tryDays;
	
	//剩余天数
	int useDays;
	
	//是否可用
	int available;
	
	MotionItem coverItem;
	
	//当前产品付费情况，取值见 PAYSUCCESS 等常量
	int payStatus = 2;
	
	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getRebate() {
		return rebate;
	}

	public void setRebate(float rebate) {
		this.rebate = rebate;
	}

	public int getTryDays() {
		return tryDays;
	}

	public void setTryDays(int tryDays) {
		this.tryDays = tryDays;
	}

	public int getUseDays() {
		return useDays;
	}

	public void setUseDays(int useDays) {
		this.useDays = useDays;
	}

	public int getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(int payStatus) {
		this.payStatus = payStatus;
	}
	
	public int getAvailable() {
		return available;
	}

	public void setAvailable(int available) {
		this.available = available;
	}

	public int getFree() {
		return free;
	}

	public void setFree(int free) {
		this.free = free;
	}

	/**
	 * Creates an empty MotionItem on first read if none is set, so this never returns null.
	 */
	public MotionItem getCoverItem() {
		if (coverItem == null) {
			coverItem = new MotionItem();
		}
		return coverItem;
	}

	public void setCoverItem(MotionItem coverItem) {
		this.coverItem = coverItem;
	}

	/**
	 * A null object leaves every field unchanged. Otherwise coverItem is always replaced with a
	 * new MotionItem, which is given the cover object even when that key is missing.
	 */
	public void fillOne(JSONObject object){
		if(object != null){
			aid = object.optString("aid");
			name = object.optString("name");
			free = object.optInt("free");
			available = object.optInt("available");
			JSONObject object1 = object.optJSONObject("cover");
			coverItem = new MotionItem();
			coverItem.fillOne(object1);
		}
	}
}
