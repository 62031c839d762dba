/*
 * Sets TextView text sizes, picking the tablet or phone value from the app-wide
 * SolraLixDragonApp.ispad flag; the constants are the shared size presets.
 */
package com.solralix.gd.utils;

import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;

public class FontSizeUtil {
	
	public static final int timeLineFontSize=12;
	
	public static final int timeLinePadFontSize=18;
	
	public static final int defaultSize=13;
	
	public static final int defaultTitleSize=20;
	
	public static final int defaultPadSize=20;
	
	public static final int defalutPadTitleSize=25;
	
	public static void setFontSize(TextView textView,int phoneFontSize,int padFontSize){
		if(SolraLixDragonApp.ispad){
			textView.setTextSize(padFontSize);
		}else{
			textView.setTextSize(phoneFontSize);
		}
		
	}
	
	public static void setFontSize(TextView textView){
		setFontSize(textView,defaultSize,defaultPadSize);
	}
	
	/**
	 * On phones the TextView keeps its current size, and only tablets get padFontSize.
	 * setTextSize(int) uses sp units.
	 */
	public static void setTimeLineFontSize(TextView textView,int padFontSize){
		
		if(SolraLixDragonApp.ispad){
			textView.setTextSize(padFontSize);
		}
	}

}
