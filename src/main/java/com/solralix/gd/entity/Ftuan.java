/*
 * Holds one group's profile: name, images, card, description, member counts, rank, creation time,
 * creator, and the current user's joined and push settings. fillThis fills these from a JSON
 * object. String getters turn null into the empty string and store it, and getUserInfo creates an
 * empty UserInfo on first access, so these getters never return null.
 */
package com.solralix.gd.entity;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class Ftuan implements Serializable {

    private static final long serialVersionUID = 2312313L;
    private long id = 24;
    private UserInfo userInfo;
    private String headface;
    private String background;
    private String name;
    private String card;
    private String descrp;
    private int top;
    private int pushMessage;
    private int maxMember;
    private int currMember;
    private int rank;
    private long createDate;
    private String appName;
    private int joined;

    public String getAppName() {
        return appName;
    }

    /** 0: the user is not a member */
    public int getJoined() {
        return joined;
    }

    public int getPushMessage() {
        return pushMessage;
    }

    public void setPushMessage(int pushMessage) {
        this.pushMessage = pushMessage;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Lazily creates and keeps an empty UserInfo, so an unfilled group still yields a usable
     * object.
     */
    public UserInfo getUserInfo() {

        if (userInfo == null) {
            userInfo = new UserInfo();
        }

        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * A null value is replaced by "" and kept, so this getter writes to the field; the other
     * string getters work the same way.
     */
    public String getHeadface() {
        if (headface == null) {
            headface = "";
        }
        return headface;
    }

    public void setHeadface(String headface) {
        this.headface = headface;
    }

    public String getBackground() {
        if (background == null) {
            background = "";
        }
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getName() {
        if (name == null) {
            name = "";
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCard() {
        if (card == null) {
            card = "";
        }
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public String getDescrp() {
        if (descrp == null) {
            descrp = "";
        }
        return descrp;
    }

    public void setDescrp(String descrp) {
        this.descrp = descrp;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getMaxMember() {
        return maxMember;
    }

    public void setMaxMember(int maxMember) {
        this.maxMember = maxMember;
    }

    public int getCurrMember() {
        return currMember;
    }

    public void setCurrMember(int currMember) {
        this.currMember = currMember;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    /**
     * Maps JSON keys onto fields; createDate is read from "createTime" and the creator from
     * "creator". A null argument logs and leaves every field unchanged. Missing keys fall back to
     * the opt defaults, empty string or 0. The creator is always parsed into a fresh UserInfo,
     * which replaces any earlier one.
     */
    public void fillThis(JSONObject jsonObject) {

        if (jsonObject == null) {
            Log.e("json_parse_log","ftuan json is null!");
            return;
        }

        setId(jsonObject.optLong("id"));
        setHeadface(jsonObject.optString("headface"));
        setBackground(jsonObject.optString("background"));
        setCard(jsonObject.optString("card"));
        setName(jsonObject.optString("name"));
        setDescrp(jsonObject.optString("descrp"));
        setTop(jsonObject.optInt("top"));
        setMaxMember(jsonObject.optInt("maxMember"));
        setCurrMember(jsonObject.optInt("currMember"));
        setRank(jsonObject.optInt("rank"));
        setPushMessage(jsonObject.optInt("pushMessage"));
        setCreateDate(jsonObject.optLong("createTime"));
        appName = jsonObject.optString("appName");
        joined = jsonObject.optInt("joined");

        userInfo = new UserInfo();
        userInfo.fillThis(jsonObject.optJSONObject("creator"));
        setUserInfo(userInfo);
    }

    /**
     * Used for logging; appName, joined and pushMessage are not included.
     */
    @Override
    public String toString() {

        return "Ftuan [id=" + id + ", userInfo=" + userInfo + ", headface="
                + headface + ", background=" + background + ", name=" + name
                + ", card=" + card + ", descrp=" + descrp + ", top=" + top
                + ", maxMember=" + maxMember + ", currMember=" + currMember
                + ", rank=" + rank + ", createDate=" + createDate + "]";
    }
}
