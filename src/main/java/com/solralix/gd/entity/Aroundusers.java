/*
 * Holds a count of nearby users plus the parsed UserInfo list, both filled from JSON by fillThis.
 * The count is read from its own key and is not derived from the list length.
 */
package com.solralix.gd.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 周边会员
 */
public class Aroundusers implements Serializable {

    private static final long serialVersionUID = 11231425L;
    /**
     * 周边会员数量
     */
    private int arounduserscount;

    private List<UserInfo> users=new ArrayList<UserInfo>();

    public int getArounduserscount() {
        return arounduserscount;
    }

    public void setArounduserscount(int arounduserscount) {
        this.arounduserscount = arounduserscount;
    }

    public List<UserInfo> getUsers() {
        // Recreates the list if setUsers(null) cleared it.
        if(users==null)
            users=new ArrayList<UserInfo>();
        return users;
    }

    public void setUsers(List<UserInfo> users) {
        this.users = users;
    }

    /**
     * Users are appended, so a second call adds to the existing list. If "aroundusers" is missing,
     * only the count is updated.
     */
    public void fillThis(JSONObject json){
        arounduserscount=json.optInt("arounduserscount");
        JSONArray array=json.optJSONArray("aroundusers");
        if(array==null)
            return;
        for(int i=0;i<array.length();i++){
            UserInfo user=new UserInfo();
            user.fillThis(array.optJSONObject(i));
            users.add(user);

        }
    }


}
