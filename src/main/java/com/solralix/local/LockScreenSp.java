/*
 * Persists lock-screen settings in the "lock_screen_sp" preferences file: on/off and random-screen
 * flags, icon and background URIs, star and nick names, an intro dialog style stored as a drawable
 * resource id, and a guidance flag. initLockScreenSp must be called before any getter or setter,
 * because they use sp directly. Each setter writes one key with a synchronous commit.
 */
package com.solralix.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;

public class LockScreenSp {

	private static SharedPreferences sp;

	public static final String LOCK_SCREEN_SP = "lock_screen_sp";
	public static final String USE_LOCKSCREEN = "use_lock_screen";
	public static final String LOCK_SCREEN_ICON = "lock_icon";
	public static final String TALG="talg";
	public static final String USE_RANDOM_SCREEN = "use_random_screen";
	public static final String LOCKSCREEN_BACKGROUND = "lockscreen_background";
	public static final String NICKNAME = "nick_name";
	public static final String STARNAME = "star_name";
	public static final String INTRO_DIALOG_STYLE = "intro_dialog_style";
	public static final int FACEBOOK_DIALOD = R.drawable.lock_screen_fb_style;
	public static final int QQ_DIALOG = R.drawable.lock_screen_qq_style;
	public static final int WECHAT_DIALOG = R.drawable.lock_screen_wechat;
	/**
	 * This is the fallback for getLockScreenIcon when no icon URI is stored. It is not final, so
	 * the value it holds at read time is what gets returned.
	 */
	public static String DEFAULT_CIRCLE_ICON = "";

	public static void initLockScreenSp() {
		if (sp == null) {
			sp = SolraLixDragonApp.app.getSharedPreferences(LOCK_SCREEN_SP,
					Context.MODE_PRIVATE);
		}
	}

	public static boolean useLockScreen() {
		return sp.getBoolean(USE_LOCKSCREEN, false);
	}

	public static void setUseLockScreen(boolean use) {
		Editor editor = sp.edit();
		editor.putBoolean(USE_LOCKSCREEN, use);
		editor.commit();
	}
	
	public static boolean useRondomScreen(){
		return sp.getBoolean(USE_RANDOM_SCREEN, true);
	}
	
	public static void setUseRandomScreen(boolean use){
		Editor editor = sp.edit();
		editor.putBoolean(USE_RANDOM_SCREEN, use);
		editor.commit();
	}
	
	public static String getLockScreenIcon(){
		return sp.getString(LOCK_SCREEN_ICON, DEFAULT_CIRCLE_ICON);
	}
	
	public static void setLockScreenIcon(String uri) {
		Editor editor = sp.edit();
		editor.putString(LOCK_SCREEN_ICON, uri);
		editor.commit();
	}
	
	public static String getLockScreenBackground(){
		return sp.getString(LOCKSCREEN_BACKGROUND,"");
	}
	
	public static void setLockScreenBackground(String uri){
		Editor editor = sp.edit();
		editor.putString(LOCKSCREEN_BACKGROUND, uri);
		editor.commit();
	}
	
	public static String getStarName(){
		// The fallback is looked up on every call, so with nothing stored the result is the
		// app_name string resource.
		return sp.getString(STARNAME,SolraLixDragonApp.app.getResources().getString(R.string.app_name));
	}
	
	public static void setStarName(String name){
		Editor editor = sp.edit();
		editor.putString(STARNAME, name);
		editor.commit();
	}
	
	public static String getNickName(){
		// The fallback argument is evaluated on every call, even when a nickname is stored, so
		// SolraLixDragonApp.user must be non-null here.
		return sp.getString(NICKNAME,SolraLixDragonApp.user.getNickname());
	}
	
	public static void setNickName(String name){
		Editor editor = sp.edit();
		editor.putString(NICKNAME, name);
		editor.commit();
	}
	
	public static int getIntroDialogStyle(){
		int res = sp.getInt(INTRO_DIALOG_STYLE, WECHAT_DIALOG);
		// Only the facebook and qq styles are kept as stored. Any other stored int, or no value,
		// maps to WECHAT_DIALOG.
		return (res == FACEBOOK_DIALOD || res == QQ_DIALOG) ? res : WECHAT_DIALOG;
	}
	
	public static void setIntroDialogStyle(int res){
		Editor editor = sp.edit();
		editor.putInt(INTRO_DIALOG_STYLE, res);
		editor.commit();
	}
	
	public static void clearLockScreenData(){
		Editor editor = sp.edit();
		// Removes every key in this file, including the lock-screen switch and the guidance flag,
		// so each getter falls back to its default.
		editor.clear();
		editor.commit();
	}
	
	public static void setghidance()
	{
		Editor editor = sp.edit();
		editor.putBoolean(TALG,true);
		editor.commit();
	}
	
	public static boolean getghidance(boolean bol)
	{
		return sp.getBoolean(TALG, bol);
	}
}
