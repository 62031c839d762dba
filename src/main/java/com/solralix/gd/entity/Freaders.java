/*
 * Holds the "freadercount" total and a list of Fuser entries parsed from the "freaders" array,
 * each carrying its flower count and user data.
 */
package com.solralix.gd.entity;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Freaders implements Serializable{
    private static final long serialVersionUID = 4111111115346L;
    private int  freaderCount;
    private List<Fuser>fUsers = new ArrayList<Fuser>();
    
    public static final int H_TYPE = 0;
    public static final int V_TYPE = 1;
    public int getFreaderCount() {
        return freaderCount;
    }
    public void setFreaderCount(int freaderCount) {
        this.freaderCount = freaderCount;
    }
    public List<Fuser> getfUsers() {
		if (fUsers == null) {
			fUsers = new ArrayList<Fuser>();
		}
        return fUsers;
    }
    public void setfUsers(List<Fuser> fUsers) {
        this.fUsers = fUsers;
    }

    /**
     * Appends to the existing list, so calling this twice doubles the entries. flowerCount is set
     * before the user fill because Fuser.fillThis only delegates to UserInfo, which cannot reach
     * Fuser's private field. The count comes from the JSON field, not from the list size.
     */
    public void fillThis(JSONObject jsonObject, int direct) {

        freaderCount = jsonObject.optInt("freadercount");
        JSONArray jsonArray = jsonObject.optJSONArray("freaders");
        if (jsonArray != null && jsonArray.length() > 0 ) {
        	 for (int i = 0; i < jsonArray.length(); i++) {
                 JSONObject fuserJson = jsonArray.optJSONObject(i);
                 Fuser fuser = new Fuser();
                 fuser.setFlowerCount(fuserJson.optInt("flowerCount"));
                 JSONObject user = fuserJson.optJSONObject("user");
                 fuser.fillThis(user); 
                 fUsers.add(fuser);
             }
		}
       
        
    }
}
