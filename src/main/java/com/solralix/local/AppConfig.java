/*
 * Keeps the selected app id and the last app id and sid in the "app_config" preferences file, and
 * copies the selected id into Constants.PID. getAppConfig must run before any other method: it
 * opens the file into appConfigSp and fills the three non-final default ids from
 * SolraLixDragonApp, which are empty strings until then. readAppId replaces a default id with a
 * stored non-default one, and setAppId stores a new choice.
 */
package com.solralix.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.http.Constants;

public class AppConfig {

	public static final String APP_CONFIG_SPNAME = "app_config";

	public static final String KEY_APPID = "appid";
	public static final String DEFAULT_APPID = "133";
	public static final String KEY_LAST_SID = "last_sid";
	public static final String KEY_LAST_APPID = "last_pid";
	public static final String DEFAULT_SID = "0";
	public static String DEFAULT_INTERNATIONAL_APPID = "";
	public static String DEFAULT_FOOTBALL_STARS_APPID = "";
	public static String DEFAULT_TEST_APPID = "";

	private static SharedPreferences appConfigSp;

	public static SharedPreferences getAppConfig() {
		appConfigSp = SolraLixDragonApp.app.getSharedPreferences(
				APP_CONFIG_SPNAME, Context.MODE_PRIVATE);
		DEFAULT_INTERNATIONAL_APPID = SolraLixDragonApp
				.getIndiaAppId();
		DEFAULT_FOOTBALL_STARS_APPID = SolraLixDragonApp
				.getFootballStarAppId();
		DEFAULT_TEST_APPID = SolraLixDragonApp.getTestLinNeedAppId();
		return appConfigSp;
	}

	public static String readAppId(String dragonboat_id) {
		// Only a default id can be replaced. For example, passing "133" while "16" is stored
		// returns "16" and sets Constants.PID. A stored default id, or no stored value (read as
		// "133"), returns the argument unchanged.
		if(dragonboat_id.equals(DEFAULT_APPID) || dragonboat_id.equals(DEFAULT_INTERNATIONAL_APPID) || dragonboat_id.equals(DEFAULT_FOOTBALL_STARS_APPID) || dragonboat_id.equals(DEFAULT_TEST_APPID)){
			String appid = appConfigSp.getString(KEY_APPID, DEFAULT_APPID);
			if(!appid.equals(DEFAULT_APPID) && !appid.equals(DEFAULT_INTERNATIONAL_APPID) && !appid.equals(DEFAULT_FOOTBALL_STARS_APPID) && !appid.equals(DEFAULT_TEST_APPID)){
				dragonboat_id = appid;
				Constants.PID = dragonboat_id;
			}
		}
		return dragonboat_id;
	}

	public static void setAppId(String appId) {
		Constants.PID = appId;
		Editor se = appConfigSp.edit();
		se.putString(KEY_APPID, appId);
		se.commit();
	}

	public static void setLastIds(String appid, String sid) {
		Editor se = appConfigSp.edit();
		se.putString(KEY_LAST_APPID, appid);
		se.putString(KEY_LAST_SID, sid);
		se.commit();
	}

	public static String getLastAppId() {
		return appConfigSp.getString(KEY_LAST_APPID, DEFAULT_APPID);
	}

	public static String getLastSid(){
		return appConfigSp.getString(KEY_LAST_SID, DEFAULT_SID);
	}
}
