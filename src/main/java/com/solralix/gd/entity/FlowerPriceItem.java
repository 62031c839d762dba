/*
 * Parses flower price entries from a server reply. getFlowerList walks attachment.flowers and
 * builds one item per array element through fillThis. Each item then exposes title, price, xptype
 * and flower count read-only, with 0 or "" for missing keys.
 */
package com.solralix.gd.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlowerPriceItem implements Serializable{
	private static final long serialVersionUID = 6151992796201379096L;
	private String title;
	private int price,xptype,flowerCount;
	public void fillThis(JSONObject jsonObject){
		title = jsonObject.optString("title");
		price = jsonObject.optInt("price");
		xptype = jsonObject.optInt("xptype");
		flowerCount = jsonObject.optInt("flower");
	}
	public String getTitle() {
		return title;
	}
	public int getPrice() {
		return price;
	}
	public int getXptype() {
		return xptype;
	}
	public int getFlowerCount() {
		return flowerCount;
	}
	/**
	 * Returns an empty list, never null, when the object is null or has no attachment or no
	 * non-empty flowers array. The order follows the array, e.g. three elements give three items
	 * at indexes 0 to 2.
	 */
	public static List<FlowerPriceItem> getFlowerList(JSONObject jsonObject){
    	List<FlowerPriceItem> datas = new ArrayList<FlowerPriceItem>();
    	if(jsonObject != null){
    		JSONObject node = jsonObject.optJSONObject("attachment");
    		if(node != null){
    			JSONArray array = node.optJSONArray("flowers");
    			if(array != null && array.length() > 0){
    				FlowerPriceItem item;
    				int len = array.length();
    				for (int i = 0; i < len; i++) {
    					item = new FlowerPriceItem();
    					item.fillThis(array.optJSONObject(i));
    					datas.add(item);
    				}
    			}
    		}
    	}
    	return datas;
    }
}
