/*
 * Describes a media item with its name, play statistics and details, filled from JSON by fillOne.
 * Also defines string constants of the form number-number, several of which share a value under
 * two names.
 */
package com.solralix.snake.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class MediaEntity implements Serializable{

	private static final long serialVersionUID = 1436756758L;
	
	private int times;
	private int playCount;
	private String name;
	private String suffix;
	private ArrayList<MediaDetail> mediaDetails;
		
	/**
	 * ORIGINAL has the same value as MT300_0.
	 */
	public static final String ORIGINAL = "300-0";
	/**
	 * These four have the same values as MT300_200, MT300_250, MT300_550 and MT300_150.
	 */
	public static final String PICTURE_SMALL_UPDATE = "300-200";
	public static final String PICTURE_SMALL_UPDATE_1 = "300-250";
	public static final String PICTURE_SMALL = "300-550";
	public static final String PICTURE_BIG = "300-150";
	
	
	
	/**
	 * VIDEO_DEFAULT equals MT200_100, and VIDEO_ORIGNAL equals MT200_0.
	 */
	public static final String VIDEO_DEFAULT = "200-100";
	public static final String VIDEO_ORIGNAL = "200-0";
	
	/**
	 * MUSIC_MP3, MUSIC_AAC and MUSIC_3GP equal MT400_100, MT400_200 and MT400_300, and
	 * MUSIC_ORIGNAL equals MT400_0.
	 */
	public static final String MUSIC_MP3 = "400-100";
	public static final String MUSIC_ORIGNAL = "400-0";
	public static final String MUSIC_AAC = "400-200";
	public static final String MUSIC_3GP = "400-300";
	
	public static final String MT200_0 = "200-0";
	public static final String MT200_100 = "200-100";
	public static final String MT200_102 = "200-102";
	public static final String MT200_110 = "200-110";
	
	public static final String MT300_0 = "300-0";
	public static final String MT300_100 = "300-100";
	public static final String MT300_150 = "300-150";
	public static final String MT300_200 = "300-200";
	public static final String MT300_250 = "300-250";
	public static final String MT300_300 = "300-300";
	public static final String MT300_350 = "300-350";
	public static final String MT300_550 = "300-550";
	
	public static final String MT400_0 = "400-0";
	public static final String MT400_100 = "400-100";
	public static final String MT400_200 = "400-200";
	public static final String MT400_300 = "400-300";
	
	
	
	public int getTimes() {
		return times;
	}
	public void setTimes(int times) {
		this.times = times;
	}
	public int getPlayCount() {
		return playCount;
	}
	public void setPlayCount(int playCount) {
		this.playCount = playCount;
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
	 * Creates the list when it is null, so callers never get null back.
	 */
	public ArrayList<MediaDetail> getMediaDetails() {
		if (mediaDetails == null) {
			mediaDetails = new ArrayList<>();
		}
		return mediaDetails;
	}
	public void setMediaDetails(ArrayList<MediaDetail> mediaDetails) {
		this.mediaDetails = mediaDetails;
	}
	
	/**
	 * Leaves out suffix, and prints mediaDetails through the list's own toString.
	 */
	@Override
	public String toString() {
		return "MediaEntity [times=" + times + ", playCount=" + playCount
				+ ", name=" + name + ", mediaDetails=" + mediaDetails + "]";
	}
	
	/**
	 * Replaces the details list with a new one holding at most one MediaDetail, built from the
	 * mediaDetail object. MediaObject must be non-null, and missing keys give 0 or an empty
	 * string.
	 */
	public void fillOne(JSONObject MediaObject) {
		mediaDetails = new ArrayList<>();
		this.setName(MediaObject.optString("name"));
		this.setTimes(MediaObject.optInt("times"));
		this.setPlayCount(MediaObject.optInt("playCount"));
		this.setSuffix(MediaObject.optString("suffix"));
		JSONObject eleObject =  MediaObject.optJSONObject("mediaDetail");
		if (eleObject!=null) {
			MediaDetail mediaDetail = new MediaDetail();
			mediaDetail.fillAtom(eleObject);
			mediaDetails.add(mediaDetail);
		}
	}
	
}
