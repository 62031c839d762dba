/*
 * Holds a 'rest' value and a list of VipPrice entries parsed from the 'vips' JSON array.
 */
package com.solralix.gd.data;

import com.solralix.gd.entity.VipPrice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipPriceListEntity implements Serializable{

	private static final long serialVersionUID = 4641381070409588669L;

	private int rest;
	
	private List<VipPrice> vips = new ArrayList<VipPrice>();
	
	/**
	 * rest is read before the early return for a missing or empty array. Each entry is parsed by
	 * VipPrice.fillThis and appended to the existing list.
	 */
	public void fillThis(JSONObject json){
		rest=json.optInt("rest");
		JSONArray vipArray=json.optJSONArray("vips");
		if (vipArray==null||vipArray.length()<=0) {
			return;
		}
		for (int i = 0; i < vipArray.length(); i++) {
			VipPrice vp=new VipPrice();
			vp.fillThis(vipArray.optJSONObject(i));
			vips.add(vp);
		}
	}

	public int getRest() {
		return rest;
	}

	public void setRest(int rest) {
		this.rest = rest;
	}

	public List<VipPrice> getVips() {
		return vips;
	}

	public void setVips(List<VipPrice> vips) {
		this.vips = vips;
	}
	
}
