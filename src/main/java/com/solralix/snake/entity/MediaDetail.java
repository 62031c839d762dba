/*
 * Describes one stored media item: its id, suffix, counters and a map from format key to
 * MediaFormat. fillAtom fills all of these from JSON.
 */
package com.solralix.snake.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class MediaDetail implements Serializable{


	private static final long serialVersionUID = 143675634758L;
	
	private String mid;
	private String suffix;
	private int commentCount;
	private int likeCount;
	
	public HashMap<String, MediaFormat> getMediaInfoHashMap() {
		return mediaInfoHashMap;
	}
	public void setMediaInfoHashMap(HashMap<String, MediaFormat> mediaInfoHashMap) {
		this.mediaInfoHashMap = mediaInfoHashMap;
	}
	/**
	 * Keyed by the names inside mtypeFormat. fillAtom adds to it without clearing, so a repeated
	 * key overwrites its earlier MediaFormat.
	 */
	protected HashMap<String, MediaFormat> mediaInfoHashMap = new HashMap<String, MediaFormat>();
	
	

	
	
	public String getSuffix() {
		if (suffix == null) {
			suffix = "";
		}
		return suffix;
	}
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
	/**
	 * Returns an empty string instead of null but, unlike getSuffix, does not store it.
	 */
	public String getMid() {
		return mid == null ? "" : mid;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}
	public int getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	public int getLikeCount() {
		return likeCount;
	}
	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}
	/**
	 * object must be non-null, since its methods are called without a check; missing keys give 0
	 * or an empty string.
	 */
	public void fillAtom(JSONObject object){
		this.setLikeCount(object.optInt("likeCount"));
		this.setCommentCount(object.optInt("commentCount"));
		this.setLikeCount(object.optInt("collectCount"));
		this.setMid(object.optString("mid"));
		this.setSuffix(object.optString("suffix"));
		JSONObject eleObject = object.optJSONObject("mtypeFormat");
		if (eleObject != null) {
			// Each key whose value is a JSON object becomes one MediaFormat; keys holding any
			// other value are skipped.
			Iterator<String> iterator = eleObject.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				JSONObject one = eleObject.optJSONObject(key);
				if (one != null) {
					MediaFormat mediaFormat = new MediaFormat();
					mediaFormat.fillThis(one);
					mediaInfoHashMap.put(key, mediaFormat);
				}
			}
		}
	}
}
