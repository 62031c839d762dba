/*
 * Holds one app listing, filled from a JSON object by fillThis. Several JSON keys differ from the
 * field names: "preName" feeds pname, "isInstalled" feeds install and "appStoreUrl" feeds
 * appstoreUrl. Most string getters replace a null field with "" and store it, so those getters
 * never return null. getMediaEntity likewise creates and keeps an empty MusicMediaEntity when none
 * is set.
 */
package com.solralix.gd.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class AppItem implements Serializable {

    private static final long serialVersionUID = -4113492769341834142L;
    //应用包名
    private String packageName;

    private String descrp;

    private MusicMediaEntity mediaEntity;
    /**
     * headface and followCount have no setters and are set only by fillThis.
     */
    private String headface;
    private int followCount;

    public String getHeadface() {
        return headface;
    }

    public int getFollowCount() {
        return followCount;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public MusicMediaEntity getMediaEntity() {
        // The created entity is kept, so later calls return the same instance that callers may
        // have filled.
        if(mediaEntity==null)
            mediaEntity=new MusicMediaEntity();
        return mediaEntity;
    }

    public void setMediaEntity(MusicMediaEntity mediaEntity) {
        this.mediaEntity = mediaEntity;
    }

    public String getDescrp() {
        if(descrp==null)
            descrp="";
        return descrp;
    }

    public void setDescrp(String descrp) {
        this.descrp = descrp;
    }

    /**
     * 应用id
     */
    private int id;
    private String pname;
    /**
     * 应用名称
     */
    private String name;
    /**
     * 是否已安装
     */
    private int install;
    /**
     * 积分
     */
    private int score;
    /**
     * appstore地址
     */
    private String appstoreUrl;
    /**
     * 下载地址
     */
    private String downloadUrl;
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getPname() {
        if(pname==null)
            pname="";
        return pname;
    }
    public void setPname(String pname) {
        this.pname = pname;
    }
    public int getInstall() {
        return install;
    }
    public void setInstall(int install) {
        this.install = install;
    }
    public String getName() {
        if(name==null)
            name="";
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public int getScore() {
        return score;
    }
    public void setScore(int score) {
        this.score = score;
    }
    public String getAppstoreUrl() {
        if(appstoreUrl==null)
            appstoreUrl="";
        return appstoreUrl;
    }
    public void setAppstoreUrl(String appstoreUrl) {
        this.appstoreUrl = appstoreUrl;
    }
    public String getDownloadUrl() {
        if(downloadUrl==null)
            downloadUrl="";
        return downloadUrl;
    }
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
    /**
     * Every listed field is overwritten. optString gives "" and optInt gives 0 for missing keys,
     * so a sparse object resets those fields.
     */
    public void fillThis(JSONObject json){

        descrp=json.optString("descrp");
        id=json.optInt("id");
        pname=json.optString("preName");
        install=json.optInt("isInstalled");
        name=json.optString("name");
        score=json.optInt("score");
        appstoreUrl=json.optString("appStoreUrl");
        downloadUrl=json.optString("downloadUrl");
        packageName=json.optString("packageName");
        headface=json.optString("headface");
        followCount=json.optInt("followCount");

        JSONObject mJson=json.optJSONObject("icon");
        // Without an "icon" object, the existing media entity is kept rather than cleared.
        if(mJson!=null){
            mediaEntity=new MusicMediaEntity();
            mediaEntity.fillThis(mJson);
        }

    }

}
