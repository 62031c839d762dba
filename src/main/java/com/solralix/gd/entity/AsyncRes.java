/*
 * Describes a downloadable resource: an id, a value string, a version and a download state.
 * Instances are built from JSON by fillThis, or from a download-table cursor row by
 * fillByDownloadCursor, which reads columns "ru", "rn" and "rv". getCacheFilename derives a local
 * file name from the hash of the value string.
 */
package com.solralix.gd.entity;

import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 异步资源
 */
public class AsyncRes implements Serializable {

    protected static final long serialVersionUID = -694434961219511083L;
    /**
     * 资源id
     */
    private String imageId;
    /**
     * 资源路径
     */
    private String imageValue = "";
    /**
     * 资源版本
     */
    private int version;
    /**
     * 下载状态
     */
    private int downloadState;

    public AsyncRes(){

    }

    public void fillThis(JSONObject jsonObject){
        imageValue = jsonObject.optString("imageValue");
        // Read as a long and turned into text, so a missing key gives "0".
        imageId = String.valueOf(jsonObject.optLong("imageId"));
        version = jsonObject.optInt("version");
    }

    /**
     * Maps "ru" to the value, "rn" to the id and "rv" to the version. The download state is left
     * at 0.
     */
    public static AsyncRes fillByDownloadCursor(Cursor cursor) {
        AsyncRes icon = new AsyncRes();
        icon.setImageValue(cursor.getString(cursor
                .getColumnIndex("ru")));
        icon.setImageId(cursor.getString(cursor
                .getColumnIndex("rn")));
        icon.setVersion(cursor.getInt(cursor
                .getColumnIndex("rv")));

        return icon;
    }

    public String getCacheFilename() {
        // The name depends only on imageValue, e.g. a hash of -42 gives the name "42".
        return "" + Math.abs(imageValue.hashCode());
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getImageId() {
        if(imageId == null)
            imageId = "";
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    /**
     * Not set by either loader, so it stays 0 until setDownloadState is called.
     */
    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public String getImageValue() {
        if(imageValue == null)
            imageValue = "";
        return imageValue;
    }

    public void setImageValue(String imageValue) {
        this.imageValue = imageValue;
    }


}
