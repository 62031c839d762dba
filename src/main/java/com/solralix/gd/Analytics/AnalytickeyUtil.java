/*
 * Maps a numeric purchase type to its buy_ event key and records it through Analytic without a
 * label; for example, 403 records buy_photo, while any code other than 200, 300, 402, 403 or 404
 * records nothing.
 */
package com.solralix.gd.Analytics;

public class AnalytickeyUtil {
	
	
	public static void setBuyEventByType(int type){
		switch (type) {
		
		case 200:
			Analytic.onAnalyticEvent(AnalyticKey.ACTION_BUY_EOMJI);
			break;

		case 300:
			Analytic.onAnalyticEvent(AnalyticKey.ACTION_BUY_GROUPMEMBER);
			break;
		case 402:
			Analytic.onAnalyticEvent(AnalyticKey.ACTION_BUY_VIDEO);
			break;
		case 403:
			Analytic.onAnalyticEvent(AnalyticKey.ACTION_BUY_PHOTO);
			break;
		case 404:
			Analytic.onAnalyticEvent(AnalyticKey.ACTION_BUY_MUSIC);
			break;

		default:
			break;
		}
		
	}
}
