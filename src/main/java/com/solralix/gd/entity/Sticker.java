/*
 * Describes one sticker pack as a sellable item, filled from server JSON by fillOne, and keeps a
 * static list of packs that the static isItem helpers search by aid. Each helper walks the list in
 * order, compares aids ignoring case and answers from the matching pack's free, vip and available
 * flags; an aid not in the list gives false.
 */
package com.solralix.gd.entity;

import com.solralix.gd.emoji.MotionItem;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class Sticker extends Commodity implements Serializable{
	/**
	 * Nothing in this class adds to it; the static lookups below only read it.
	 */
	public static java.util.ArrayList<Sticker> stickers = new ArrayList<Sticker>();
	private static final long serialVersionUID = 380068101231342687L;

	public final static int STATUS_INIT = 0;
	public final static int STATUS_SELLING = 10;
	public final static int STATUS_UNSELL = 20;

	public final static int UNAVAILABLE = 0;
	public final static int AVAILABLE = 1;

	public final static int FREE = 1;
	public final static int UN_FREE = 0;
	

	String describe;
	UserInfo author;
	String createTime;
	java.util.ArrayList<MotionItem> items;
	
	int vip;
	long aid_version;

	/** the pack's version */
	public long getAid_version() {
		return aid_version;
	}
	
	public int getVip() {
		return vip;
	}
	public void setVip(int vip) {
		this.vip = vip;
	}


	public String getDescribe() {
		if(describe == null){
			describe = "";
		}
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public UserInfo getAuthor() {
		if(author == null){
			author = new UserInfo();
		}
		return author;
	}

	public void setAuthor(UserInfo author) {
		this.author = author;
	}

	public String getCreateTime() {
		if(createTime == null){
			createTime = "";
		}
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}


	

	public java.util.ArrayList<MotionItem> getItems() {
		if(items == null){
			items = new ArrayList<MotionItem>();
		}
		return items;
	}

	public void setItems(java.util.ArrayList<MotionItem> items) {
		this.items = items;
	}

	/**
	 * A free pack or a vip pack counts as available at once; otherwise the pack must have free
	 * equal to UN_FREE and available equal to AVAILABLE. For example free=0, available=1 gives
	 * true, free=0, available=0 gives false, and free=2 gives false; free=0 with available=5 hits
	 * no branch, so the scan goes on to any later pack with the same aid.
	 */
	public static boolean isItemAvailable(String aid){
		for(Sticker sticker : stickers){
			if(sticker.getAid().equalsIgnoreCase(aid)){
				if(sticker.getFree() == FREE || sticker.getVip() != 0)
					return true;
				if(sticker.getFree() != UN_FREE || sticker.getAvailable() == UNAVAILABLE)
					return false;
				if(sticker.getAvailable() == AVAILABLE)
					return true;
			}
		}
		return false;
	}

	public static boolean isItemVip(String aid){
		for(Sticker sticker : stickers){
			if(sticker.getAid().equalsIgnoreCase(aid)){
				return sticker.getVip() != 0;
			}
		}
		return false;
	}

	/**
	 * A free value other than FREE or UN_FREE settles nothing, and the loop keeps looking at later
	 * packs with the same aid.
	 */
	public static boolean isItemFree(String aid){
		for(Sticker sticker : stickers){
			if(sticker.getAid().equalsIgnoreCase(aid)){
				if(sticker.getFree() == FREE)
					return true;
				if(sticker.getFree() == UN_FREE)
					return false;
			}
		}
		return false;
	}
	public static boolean isItemSelling(String aid){
		// selling status is not tracked; always reports not selling
		return false;
	}

	@Override
	public void fillOne(JSONObject json) {
		if(json != null){
			this.aid = json.optString("aid");
			this.name = json.optString("name");
			this.free = json.optInt("free");
			this.available = json.optInt("available");
			this.coverItem = new MotionItem();
			coverItem.fillOne(json.optJSONObject("cover"));
			this.describe = json.optString("descrp");
			this.author = new UserInfo();
			// A missing "author" object makes fillThis log and return, so the author stays an
			// empty UserInfo rather than null.
			this.author.fillThis(json.optJSONObject("author"));

			createTime = json.optString("createTime");
			aid_version = json.optLong("version");

			// Replaced on every call, so items from an earlier fill are dropped; a missing "list"
			// array leaves it empty.
			items = new ArrayList<MotionItem>();
			JSONArray array = json.optJSONArray("list");
			if(array != null){
				for(int i = 0;i < array.length();i ++){
					MotionItem motionItem = new MotionItem();
					motionItem.fillOne(array.optJSONObject(i));
					items.add(motionItem);
				}
			}
		}
	}

}
