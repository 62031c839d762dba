/*
 * Tracks a stored version string and three one-shot "first time" flags in the "update_version_sp"
 * preferences file, and builds a version label from the installed package. initUpdateVersionSp
 * must run before the preference methods, which use sp directly. Each flag reads true until its
 * setter stores false, and no method here sets a flag back to true.
 */
package com.solralix.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.solralix.gd.SolraLixDragonApp;

public class UpdateVersionSp {

	public static final String UPDATE_VERSION_SP="update_version_sp";
	public static final String KEY_VERSION = "c_version";
	public static final String KEY_UPDATE_FIRST_START = "c_first_start";
	public static final String KEY_FIRST_LOGIN = "c_first_login";
	public static final String KEY_FIRST_OPEN_DETAIL_MORE_MENU = "key_first_open_detail_more_menu";
	
	private static SharedPreferences sp;
	
	public static void initUpdateVersionSp(){
		if(sp == null){
			sp = SolraLixDragonApp.app.getSharedPreferences(UPDATE_VERSION_SP,
					Context.MODE_PRIVATE);
		}
	}

	public static String getVersion() {
		// Returns an empty string when no version has been stored.
		return sp.getString(KEY_VERSION, "");
	}

	public static void setVersion(String version) {
		Editor editor = sp.edit();
		editor.putString(KEY_VERSION, version);
		editor.commit();
	}
	
	/**
	 *  第一次显示详情右上角推荐点。
	 */
	public static boolean isFirstOpenDetailMoreMenu() {
		return sp.getBoolean(KEY_FIRST_OPEN_DETAIL_MORE_MENU, true);
	}

	public static void setHadOpenDetailMoreMenu() {
		Editor editor = sp.edit();
		editor.putBoolean(KEY_FIRST_OPEN_DETAIL_MORE_MENU, false);
		editor.commit();
	}
	
	public static boolean isFirst() {
		return sp.getBoolean(KEY_UPDATE_FIRST_START, true);
	}

	public static void setFirst() {
		Editor editor = sp.edit();
		editor.putBoolean(KEY_UPDATE_FIRST_START, false);
		editor.commit();
	}
	
	public static void setFirstLogin(){
		Editor editor = sp.edit();
		editor.putBoolean(KEY_FIRST_LOGIN, false);
		editor.commit();
	}
	
	public static boolean isFirstLogin(){
		return sp.getBoolean(KEY_FIRST_LOGIN, true);
	}
	
	/**
	 * 返回当前程序版本名
	 */
	 public static String getVersionName() {
		// Stays null if the package lookup throws, so callers can receive null.
		String versionName = null;
	     PackageManager packageManager = SolraLixDragonApp.app.getPackageManager();
	     try {
			PackageInfo packInfo = packageManager.getPackageInfo(SolraLixDragonApp.app.getPackageName(),0);
			versionName = packInfo.versionName;
			// For a registered user, the label becomes versionName followed by "(" + myuserid +
			// ")". A hasRegist value of 0 leaves the plain version name.
			if(SolraLixDragonApp.user.getHasRegist() != 0){
				versionName += "("+SolraLixDragonApp.myuserid+")";
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	     return versionName;
	 }
}
