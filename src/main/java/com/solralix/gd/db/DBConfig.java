/*
 * Column-name constants for the rtb and dtb tables that DbOperator queries; KEY_DOWNSTATE names
 * the same dsta column listed in DOWNLOAD_PROJECTION.
 */
package com.solralix.gd.db;

import android.provider.BaseColumns;

public class DBConfig implements BaseColumns{
	
	public static final String[] RES_PROJECTION = new String[]{"rn" , "rv"};
	public static final String[] DOWNLOAD_PROJECTION = new String[]{"rn" , "rv" , "ru" , "rg" , "dsta"};
	
	public static final String KEY_EXT_STR = "ext_str";
	//download state
	public static final String KEY_DOWNSTATE = "dsta";

}
