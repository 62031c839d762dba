/*
 * Stores a single splash URL in the "splash_sp" preferences file, which getSplashsp opens on first
 * use.
 */
package com.solralix.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.solralix.gd.SolraLixDragonApp;

public class SplashSp {
	public static final String SPLASH_NAME = "splash_sp";
	public static final String SPLASH_URL = "splash_url";

	private static SharedPreferences splash_sp;

	public static SharedPreferences getSplashsp() {
		if (splash_sp == null) {
			splash_sp = SolraLixDragonApp.app.getSharedPreferences(SPLASH_NAME,
					Context.MODE_PRIVATE);
		}
		return splash_sp;
	}

	public static void setSplashUrl(String url) {
		Editor editor = getSplashsp().edit();
		// Clearing first removes every other key, so after commit the file holds only the new URL.
		editor.clear();
		editor.putString(SPLASH_URL, url);
		editor.commit();
	}
	
	public static String getSplash(){
		// Returns null when no URL has been stored.
		return getSplashsp().getString(SPLASH_URL, null);
	}
}
