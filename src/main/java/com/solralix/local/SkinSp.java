/*
 * Holds the skin color as three public int components, persisted in the "SKIN_SP" preferences
 * file. getSkinsp opens the file and runs init. init and setSkin use skinsp directly, so getSkinsp
 * must come first; resetColor opens the file itself if needed.
 */
package com.solralix.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.http.Constants;

public class SkinSp {

	public static final String COLOR_SP_NAME = "SKIN_SP";
	public static final String COLOR_RED = "color_red";
	public static final String COLOR_GREEN = "color_green";
	public static final String COLOR_BLUE = "color_blue";
	public static final int DEFAULT_RED_COLOR = 0xffeb4b3f;
	private static SharedPreferences skinsp;

	public static SharedPreferences getSkinsp() {
		skinsp = SolraLixDragonApp.app.getSharedPreferences(COLOR_SP_NAME,
				Context.MODE_PRIVATE);
        init();
		return skinsp;
	}

	public static int SKIN_RED = 0xea;
	public static int SKIN_GREEN = 0x4a;
	public static int SKIN_BLUE = 0x3e;

	/**
	 * Applies three sources in order: built-in defaults, then a per-PID override, then any stored
	 * component, so stored values win. For example, with PID "16" and nothing stored, the result
	 * is 0x0, 0x2f, 0x93.
	 */
	public static void init() {
		SKIN_RED = 0xea;
		SKIN_GREEN = 0x4a;
		SKIN_BLUE = 0x3e;
		initSpecialPidColors();
		SKIN_RED = skinsp.getInt(COLOR_RED, SKIN_RED);
		SKIN_GREEN = skinsp.getInt(COLOR_GREEN, SKIN_GREEN);
		SKIN_BLUE = skinsp.getInt(COLOR_BLUE, SKIN_BLUE);

	}

	/**
	 * Updates the in-memory fields at once and persists all three components in one commit.
	 */
	public static void setSkin(int red, int green, int blue) {
		SKIN_RED = red;
		SKIN_GREEN = green;
		SKIN_BLUE = blue;
		Editor se = skinsp.edit();
		se.putInt(COLOR_RED, red);
		se.putInt(COLOR_GREEN, green);
		se.putInt(COLOR_BLUE, blue);
		se.commit();
	}

	public static void resetColor() {
        if(skinsp==null){
            getSkinsp();
        }
		Editor editor = skinsp.edit();
		// Clearing all stored components before init leaves only the defaults and the PID
		// override.
		editor.clear();
		editor.commit();
		init();
	}
    
    /**
     * Each test compares Constants.PID with a distinct string, so at most one block applies. An
     * unlisted PID leaves the fields unchanged.
     */
    public static void initSpecialPidColors(){
    	if(Constants.PID.equals("16")){
    		SKIN_RED = 0x0;
		    SKIN_GREEN = 0x2f;
		    SKIN_BLUE = 0x93;
    	}
    	if(Constants.PID.equals("35")){
    		SKIN_RED = 0xfb;
		    SKIN_GREEN = 0xb9;
		    SKIN_BLUE = 0xdf;
    	}
    	if(Constants.PID.equals("7")){
    		SKIN_RED = 0x39;
		    SKIN_GREEN = 0x39;
		    SKIN_BLUE = 0x39;
    	}
    	if(Constants.PID.equals("43")){
    		SKIN_RED = 0xd2;
		    SKIN_GREEN = 0x8f;
		    SKIN_BLUE = 0xd7;
    	}
    	if(Constants.PID.equals("44")){
    		SKIN_RED = 0xd9;
		    SKIN_GREEN = 0x29;
		    SKIN_BLUE = 0x2f;
    	}
    	if(Constants.PID.equals("24")){
    		SKIN_RED = 0x18;
		    SKIN_GREEN = 0xb4;
		    SKIN_BLUE = 0xed;
    	}
    	if(Constants.PID.equals("151") || Constants.PID.equals("1000030")){
    		SKIN_RED = 0x3a;
		    SKIN_GREEN = 0x5;
		    SKIN_BLUE = 0x57;
    	}
    	if(Constants.PID.equals("48")){
    		SKIN_RED = 0x21;
		    SKIN_GREEN = 0xdf;
		    SKIN_BLUE = 0xe1;
    	}
    }
}
