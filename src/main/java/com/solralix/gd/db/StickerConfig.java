/*
 * Column names for the sticker table built by StickerDbHelper. STICKER_PROJECTION lists the same
 * seven columns, with KEY_MT300_0_URL and KEY_MT300_350_URL mapping to original and thumbnails.
 */
package com.solralix.gd.db;

import android.provider.BaseColumns;

public class StickerConfig implements BaseColumns{
	
	
	public static final String[] STICKER_PROJECTION = new String[]{"aid" , "adid" , "mid", "suffix","image" , "original" , "thumbnails"};

	public static final String KEY_AID = "aid";
	public static final String KEY_ADID = "adid";
	public static final String KEY_MID = "mid";
	public static final String KEY_SUFFIX = "suffix";
	public static final String KEY_MT300_0_URL = "original";
	public static final String KEY_MT300_350_URL = "thumbnails";
	public static final String KEY_IMAGE = "image";

}
