/*
 * Collects a user's groups: the "mines", "tops" and "joins" lists as conversations, plus hot
 * groups as bare group profiles. fillMyGroup and fillHotGroup each parse their own JSON object and
 * append to lists that start empty for each instance. The getters for mines, tops and joins
 * recreate a list that was set to null.
 */
package com.solralix.gd.entity;

import android.util.Log;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FtuanConversationsEntity implements Serializable {


	private static final long serialVersionUID = 45322334346L;
	private int rest;  //我的小群创建上限
	private int hotTotal ; //热门小群总数
	private List<FtuanConversation> mines = new ArrayList<FtuanConversation>();
	private List<FtuanConversation> tops = new ArrayList<FtuanConversation>();
	private List<FtuanConversation> joins = new ArrayList<FtuanConversation>();
	private List<Ftuan> hots = new ArrayList<Ftuan>();
	public int getRest() {
		return rest;
	}
	public void setRest(int rest) {
		this.rest = rest;
	}
	
	public List<Ftuan> getHots() {
		return hots;
	}
	/**
	 * Unlike the other setters, this one turns null into an empty list, so getHots, which has no
	 * null check, still returns a list.
	 */
	public void setHots(List<Ftuan> hots) {
		if (hots == null) {
			hots = new ArrayList<Ftuan>();
		}
		this.hots = hots;
	}
	
	public int getHotTotal() {
		return hotTotal;
	}
	public void setHotTotal(int hotTotal) {
		this.hotTotal = hotTotal;
	}
	public List<FtuanConversation> getMines() {
		if (mines == null) {
			mines = new ArrayList<FtuanConversation>();
		}
		return mines;
	}
	public void setMines(List<FtuanConversation> mines) {
		this.mines = mines;
	}
	public List<FtuanConversation> getTops() {
		if (tops == null) {
			tops = new ArrayList<FtuanConversation>();
		}
		return tops;
	}
	public void setTops(List<FtuanConversation> tops) {
		this.tops = tops;
	}
	public List<FtuanConversation> getJoins() {
		if (joins == null) {
			joins = new ArrayList<FtuanConversation>();
		}
		return joins;
	}
	public void setJoins(List<FtuanConversation> joins) {
		this.joins = joins;
	} 
	
	/**
	 * A missing "hots" array adds no groups; calling again appends duplicates.
	 */
	public void fillHotGroup(JSONObject jsonObject) {

        if (jsonObject == null) {
            Log.e("json_parse_log","hot group json is null!");
            return;
        }
        // hotTotal comes from "total" and may differ from the number of groups in the "hots"
        // array.
        setHotTotal(jsonObject.optInt("total"));
        JSONArray jsonArray = jsonObject.optJSONArray("hots");
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
        	 Ftuan ftuan = new Ftuan();
             ftuan.fillThis(jsonArray.optJSONObject(i));
             hots.add(ftuan);
		}
     
	}
	
	/**
	 * A missing "mines", "tops" or "joins" array adds no groups.
	 */
	public void fillMyGroup(JSONObject jsonObject) {

        if (jsonObject == null) {
            Log.e("json_parse_log","my ftuan json is null!");
            return;
        }
        // Each of the three arrays is parsed the same way, in array order, into its own list. As
        // in fillHotGroup, calling again appends rather than replaces.
        setRest(jsonObject.optInt("rest"));
        JSONArray jsonMines = jsonObject.optJSONArray("mines");
        for (int i = 0; jsonMines != null && i < jsonMines.length(); i++) {
        	 FtuanConversation ftuanConversation = new FtuanConversation();            
             ftuanConversation.fillThis(jsonMines.optJSONObject(i));
             mines.add(ftuanConversation);
		}
        
        JSONArray jsonTops = jsonObject.optJSONArray("tops");
        for (int i = 0; jsonTops != null && i < jsonTops.length(); i++) {
        	 FtuanConversation ftuanConversation = new FtuanConversation();            
             ftuanConversation.fillThis(jsonTops.optJSONObject(i));
             tops.add(ftuanConversation);
		}
        
        JSONArray jsonJoins = jsonObject.optJSONArray("joins");
        for (int i = 0; jsonJoins != null && i < jsonJoins.length(); i++) {
        	 FtuanConversation ftuanConversation = new FtuanConversation();            
             ftuanConversation.fillThis(jsonJoins.optJSONObject(i));
             joins.add(ftuanConversation);
		}
     
	}
}
