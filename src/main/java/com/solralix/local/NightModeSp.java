/*
 * Stores a night-mode boolean in the "night_modesp" preferences file. getNightModeSp opens the
 * file and must run before getNightMode or setNightMode, which use nightModeSp directly. The flag
 * reads false until it is set.
 */
package com.solralix.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.solralix.gd.SolraLixDragonApp;

public class NightModeSp {

	public static final String COLOR_NIGHT_NAME = "night_modesp";
	public static final String NIGHT_MODE = "night_mode";

	private static SharedPreferences nightModeSp;

	public static SharedPreferences getNightModeSp() {
		nightModeSp = SolraLixDragonApp.app.getSharedPreferences(COLOR_NIGHT_NAME, Context.MODE_PRIVATE);
		return nightModeSp;
	}

	public static boolean getNightMode(){
		return nightModeSp.getBoolean(NIGHT_MODE, false);
	}
	
	public static void setNightMode(boolean mode){
		Editor editor = nightModeSp.edit();
		editor.putBoolean(NIGHT_MODE, mode);
		editor.commit();
	}
	
}
