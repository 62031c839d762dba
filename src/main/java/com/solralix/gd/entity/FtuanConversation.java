/*
 * Pairs a group with its latest message and an unread count parsed from one JSON object. parseJson
 * builds a list of these from a "list" array and records "total" on the returned list.
 */
package com.solralix.gd.entity;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class FtuanConversation implements Serializable {


	private static final long serialVersionUID = 45346L;
	private int unreadCount;
    private Ftuan ftuan;
    private Fmessage fmessage;

    /**
     * Creates an empty group on first access, so callers always get an object; getFmessage does
     * the same.
     */
    public Ftuan getFtuan() {
		if (ftuan == null) {
			ftuan = new Ftuan();
		}
        return ftuan;
    }

    public void setFtuan(Ftuan ftuan) {
        this.ftuan = ftuan;
    }

    public Fmessage getFmessage() {
    	if (fmessage == null) {
    		fmessage = new Fmessage();
		}
        return fmessage;
    }

    public void setFmessage(Fmessage fmessage) {
        this.fmessage = fmessage;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * Always replaces ftuan and fmessage with fresh objects, even when the "ftuan" or "fmessage"
     * keys are missing. In that case they keep their defaults, because both fill methods return
     * early on null.
     */
    public void fillThis(JSONObject jsonObject) {

        if (jsonObject == null) {
            Log.e("json_parse_log","FtuanConversation json is null!");
            return;
        }

        setUnreadCount(jsonObject.optInt("unreadCount"));

        ftuan = new Ftuan();
        ftuan.fillThis(jsonObject.optJSONObject("ftuan"));

        fmessage = new Fmessage();
        fmessage.fillThis(jsonObject.optJSONObject("fmessage"));
    }

    /**
     * Elements are parsed in array order. "total" is taken from the JSON, so it can differ from
     * the number of parsed conversations.
     */
    public static ArrayList<FtuanConversation> parseJson(JSONObject joo) {

    	JSONArray jsonArray = joo.optJSONArray("list");

        ArrayList<FtuanConversation> ftuanConversations = new ArrayList<FtuanConversation>();
        
        ftuanConversations.setTotal(joo.optInt("total"));

        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject object = jsonArray.optJSONObject(i);

            FtuanConversation ftuanConversation = new FtuanConversation();
            ftuanConversation.fillThis(object);

            ftuanConversations.add(ftuanConversation);
        }

        return ftuanConversations;
    }
}
