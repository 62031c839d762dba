/*
 * Builds image URLs for music items from a fixed base and the path segments
 * PID/uid/album/music/size/quality.suffix. The overloads differ in where the uid comes from and
 * which of size or suffix the caller may override. Quality is always 50.
 */
package com.solralix.gd.utils;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.http.Constants;

public class MusicConfigs {
	public static final String MUSIC_IMAGE_BASE_URL = "http://img.cdn.example/am/";
	public static final String MUISC_IMAGE_SUFFIX_GIF = "gif";
	public static final String MUSIC_IMAGE_SUFFIX_JPG = "jpg";
	public static final String MUSIC_IMAGE_SUFFIX_PNG = "png";
	public static final int IMAGE_QUALITY = 50;
	public static final int IMAGE_SIZE = 480;
	public static final int IMAGE_SMALL_SIZE = 150;

	/**
	 * The uid is taken from the logged-in SolraLixDragonApp.user, so a user must be set before
	 * this is called.
	 */
	public static String getImageUrl(int albumId, int musicId){
		StringBuffer imageUrl = new StringBuffer(MUSIC_IMAGE_BASE_URL);
		imageUrl.append(Constants.PID)
		.append("/")
		.append(SolraLixDragonApp.user.getId())
		.append("/")
		.append(albumId)
		.append("/")
		.append(musicId)
		.append("/")
		.append(IMAGE_SIZE)
		.append("/")
		.append(IMAGE_QUALITY)
		.append(".")
		.append(MUSIC_IMAGE_SUFFIX_JPG);
		return imageUrl.toString();
	}

	/**
	 * Example: albumId 7, musicId 42 and uid "u1" give base + PID + "/u1/7/42/480/50.jpg".
	 */
	public static String getImageUrl(int albumId, int musicId, String uid){
		StringBuffer imageUrl = new StringBuffer(MUSIC_IMAGE_BASE_URL);
		imageUrl.append(Constants.PID)
		.append("/")
		.append(uid)
		.append("/")
		.append(albumId)
		.append("/")
		.append(musicId)
		.append("/")
		.append(IMAGE_SIZE)
		.append("/")
		.append(IMAGE_QUALITY)
		.append(".")
		.append(MUSIC_IMAGE_SUFFIX_JPG);
		return imageUrl.toString();
	}

	/**
	 * Same as the uid overload, but size replaces the fixed 480 segment.
	 */
	public static String getImageUrl(int albumId, int musicId, String uid, int size){
		StringBuffer imageUrl = new StringBuffer(MUSIC_IMAGE_BASE_URL);
		imageUrl.append(Constants.PID)
		.append("/")
		.append(uid)
		.append("/")
		.append(albumId)
		.append("/")
		.append(musicId)
		.append("/")
		.append(size)
		.append("/")
		.append(IMAGE_QUALITY)
		.append(".")
		.append(MUSIC_IMAGE_SUFFIX_JPG);
		return imageUrl.toString();
	}

	/**
	 * suffix is appended after the dot as given, such as "gif" or "png".
	 */
	public static String getImageUrl(int albumId, int musicId, String uid, String suffix){
		StringBuffer imageUrl = new StringBuffer(MUSIC_IMAGE_BASE_URL);
		imageUrl.append(Constants.PID)
		.append("/")
		.append(uid)
		.append("/")
		.append(albumId)
		.append("/")
		.append(musicId)
		.append("/")
		.append(IMAGE_SIZE)
		.append("/")
		.append(IMAGE_QUALITY)
		.append(".")
		.append(suffix);
		return imageUrl.toString();
	}

	/**
	 * No separator is added after baseUrl, so it should end with "/". width is used twice as the
	 * size. Example: mid "m9", width 300, type 1, quality 80 and suffix "jpg" add
	 * "c/m9_300_300_1_80.jpg" to baseUrl.
	 */
	public static String getFrontCoverUrl(String baseUrl, String suffix, String mid, int width, int type,int quality) {
		StringBuffer sb = new StringBuffer();
		sb.append(baseUrl)
		.append("c/").append(mid).append("_").append(width)
		.append("_").append(width).append("_").append(type)
		.append("_").append(quality)
		.append(".").append(suffix);
		return sb.toString();
	}
}
