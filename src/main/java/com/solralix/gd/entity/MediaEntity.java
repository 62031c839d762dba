/*
 * Holds a media item parsed from JSON on top of the fields it inherits from XFile: a name, two
 * counters and a list of XFile details, plus string constants for media format keys. fillOne is
 * the entry point; it resets the detail list, fills the scalar fields, and then adds any nested
 * detail. Calling it again therefore replaces earlier details rather than adding to them. The name
 * and detail-list getters create empty values on demand, so callers never get null from them.
 */
package com.solralix.gd.entity;

import java.util.ArrayList;

import org.json.JSONObject;

public class MediaEntity  extends XFile{

	
	public static final String VIDEO_ORIGNAL = "200-0";//视频原始规格
	
	public static final String VIDEO_DEFAULT = "200-100";//视频默认播放规格
	
	public static final String MUSIC_ORIGNAL = "400-0";//音乐原始规格
	
	public static final String MUSIC_MP3 = "400-100";//音乐mp3规格
	
	public static final String MUSIC_AAC = "400-200";//音乐aac规格
	
	public static final String MUSIC_3GP = "400-300";//音乐3gp规格
	
	public static final String PICTURE_BIG = "300-150";
	
	public static final String PICTURE_SMALL = "300-550";
	
	public static final String PICTURE_SMALL_UPDATE = "300-200";
	
	public static final String PICTURE_SMALL_UPDATE_1 = "300-250";
	
	/**
	 * Several constants below repeat values defined above: MT200_0 equals VIDEO_ORIGNAL, MT400_100
	 * equals MUSIC_MP3 and MT300_550 equals PICTURE_SMALL, so a comparison against either name
	 * matches the same key.
	 */
	public static final String MT200_0 = "200-0";//format 200-0 原始视频
	
	public static final String MT200_100 = "200-100";//format 200-100标准视频
	
	public static final String MT200_102 = "200-102";//format 200-102 3gp视频
	
	public static final String MT200_110 = "200-110";//format 200-110 视频原始大小
	
	public static final String MT400_0 = "400-0";//format 400-0原始音频
	
	public static final String MT400_100 = "400-100";//format 400-100音频
	
	public static final String MT400_200 = "400-200";//format 400-200音频
	
	public static final String MT400_300 = "400-300";//format 400-300音频
	
	public static final String MT300_0 = "300-0";//format 300-0图像
	
	public static final String MT300_100 = "300-100";//format 300-100图像
	public static final String MT300_150 = "300-150";//format 300-150图像
	public static final String MT300_200 = "300-200";//format 300-200图像
	public static final String MT300_250 = "300-250";//format 300-250图像
	public static final String MT300_300 = "300-300";//format 300-300图像
	public static final String MT300_350 = "300-350";//format 300-350图像
	public static final String MT300_550 = "300-550";//format 300-550图像
	
	public static final String ORIGINAL = "300-0";//原始图片
	
	
	
	private static final long serialVersionUID = 1436756758L;
	private int times;
	public int getTimes() {
		return times;
	}
	public void setTimes(int times) {
		this.times = times;
	}
	
	private int playCount;
	
	public int getPlayCount() {
		return playCount;
	}
	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}
	private String name;
	public String getName() {
		if (name == null) {
			name = "";
		}
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Null until fillOne runs or getMediaDetails creates an empty list.
	 */
	private ArrayList<XFile> mediaDetails;
	public ArrayList<XFile> getMediaDetails() {
		if (mediaDetails == null) {
			mediaDetails = new ArrayList<XFile>();
		}
		return mediaDetails;
	}
	public void setMediaDetails(ArrayList<XFile> mediaDetails) {
		this.mediaDetails = mediaDetails;
	}
	@Override
	public String toString() {
		return "MediaEntity [times=" + times + ", playCount=" + playCount
				+ ", name=" + name + ", mediaDetails=" + mediaDetails + "]";
	}
	
	public void fillOne(JSONObject MediaObject){
		// Each call starts a fresh list, so after fillOne the list holds at most one entry, taken
		// from "mediaDetail".
		mediaDetails = new ArrayList<XFile>();
		// Missing keys fall back to the org.json defaults: an empty string for name and 0 for
		// times and playCount.
		setName(MediaObject.optString("name"));
		setTimes(MediaObject.optInt("times"));
		setPlayCount(MediaObject.optInt("playCount"));
		// This stores the value of the "suffix" JSON field.
		setSuffix(MediaObject.optString("suffix"));
		
		// Only an object value counts; a missing key or a non-object value leaves the list empty.
		JSONObject object = MediaObject.optJSONObject("mediaDetail");
		if (object != null) {
			XFile xf = new XFile();
			xf.fillAtom(object);
			mediaDetails.add(xf);
		}
		
	}

	

	
}
