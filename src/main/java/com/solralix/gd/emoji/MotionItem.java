/*
 * Holds one sticker item: vip and free flags, the ids aid and adid, and an XFile picture. fillOne
 * fills the ids and picture from a JSON object. Being Serializable lets lists of items travel in a
 * Bundle, as InputViewUtil sends them to its handler.
 */
package com.solralix.gd.emoji;

import android.content.Context;

import com.solralix.gd.entity.XFile;

import java.io.Serializable;

import org.json.JSONObject;

public class MotionItem implements Serializable{
	private static final long serialVersionUID = -38006810151342687L;
	private int vip;
	private int free;
	private String aid;
	private String adid;
	private XFile picture;

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public int getFree() {
		return free;
	}

	public void setFree(int free) {
		this.free = free;
	}

	public XFile getPicture() {
		// An empty XFile is created lazily, so callers such as MotionAdapter can chain getPicUrl
		// without a null check.
		if (picture == null)
			picture = new XFile();
		return picture;
	}

	public void setPicture(XFile picture) {
		this.picture = picture;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getAdid() {
		return adid;
	}

	public void setAdid(String adid) {
		this.adid = adid;
	}

	public MotionItem() {
		super();
	}

	public void fillOne(JSONObject object) {
		// A null object leaves every field unchanged; vip and free are never set here.
		if (object != null) {
			// optString gives an empty string for a missing key rather than null.
			adid = object.optString("adid");
			aid = object.optString("aid");
			// The picture is replaced even when "mediaDetail" is missing, in which case it stays
			// an empty XFile.
			picture = new XFile();
			JSONObject detailObject = object.optJSONObject("mediaDetail");
			if (detailObject != null)
				picture.fillAtom(detailObject);
		}
	}

	@Override
	public String toString() {
		return "MotionItem [aid=" + aid + ", adid=" + adid + ", picture="
				+ picture + "]";
	}

	public void gotoBigPic(Context context) {
	}
}
