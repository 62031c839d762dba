/*
 * Static helpers that change a view's visibility, click listener, background or text only when
 * Constants.PID equals "32", ignoring case; one overload also handles "126". For any other PID
 * each call leaves the view untouched.
 */
package com.solralix.gd.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.solralix.gd.http.Constants;

public class DIYAppUtil {

	public static void setViewGone(View view){
		if (Constants.PID.equalsIgnoreCase("32")) {
			view.setVisibility(View.GONE);
		}
	}
	/**
	 * The listener is attached only together with making the view visible; for other PIDs neither
	 * happens.
	 */
	public static void setViewVisible(View view,View.OnClickListener clickListener){
		if (Constants.PID.equalsIgnoreCase("32")) {
			view.setVisibility(View.VISIBLE);
			view.setOnClickListener(clickListener);
		}
	}
	public static void setViewBack(View view,int drawable){
		if (Constants.PID.equalsIgnoreCase("32")) {
			view.setBackgroundResource(drawable);
		}
	}
	/**
	 * PID "32" uses drawable and PID "126" uses pid126Drawable; any other PID leaves the current
	 * background as it is.
	 */
	public static void setViewBack(View view,int drawable,int pid126Drawable){
		if (Constants.PID.equalsIgnoreCase("32")) {
			view.setBackgroundResource(drawable);
		}
		if (Constants.PID.equalsIgnoreCase("126")) {
			view.setBackgroundResource(pid126Drawable);
		}
	}
	/**
	 * Entry i of the string array with resource id goes to tx[i], so tx needs at least as many
	 * elements as the array; extra TextViews keep their text.
	 */
	public static void setStarData(TextView[] tx,Context context,int id){
		if (Constants.PID.equalsIgnoreCase("32")) {
			Resources resources = context.getResources();
			String [] informations=resources.getStringArray(id);
			for(int i=0;i<informations.length;i++)tx[i].setText(informations[i]);
		}
	}
}
