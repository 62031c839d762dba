/*
 * Stores one boolean hint flag in the "alarm_sp" preferences file. getAlarmsp opens the file on
 * first use and reuses it afterwards; setHint writes the flag synchronously and getHint reads it.
 */
package com.solralix.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.solralix.gd.SolraLixDragonApp;

public class AlarmSp {

	public static final String ALARM_NAME="alarm_sp";
	public static final String ALARM_HINT_KEY="hint_key";
	private static SharedPreferences alarmSp;
	public static SharedPreferences getAlarmsp(){
		if (alarmSp==null) {
			alarmSp=SolraLixDragonApp.app.getSharedPreferences(ALARM_NAME,  Context.MODE_PRIVATE);
		}else {
			return alarmSp;
		}
		return alarmSp;
	}
	
	public static void setHint(boolean hint){
		Editor  editor=getAlarmsp().edit();
		editor.putBoolean(ALARM_HINT_KEY, hint);
		editor.commit();
	}
	
	public static boolean getHint(){
		// Reads true until setHint has stored a value.
		return getAlarmsp().getBoolean(ALARM_HINT_KEY, true);
	}
	
}
