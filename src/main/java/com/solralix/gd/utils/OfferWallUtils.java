/*
 * Offer wall helpers built around the app-wide markets list, which checkAll walks by index,
 * matching each entry's numeric type against 101, 102 and 103.
 */
package com.solralix.gd.utils;

import android.content.Context;

import com.solralix.gd.SolraLixDragonApp;

public class OfferWallUtils {

	final public static String TAG = "offerwall";

	public static void showOfferWall(Context mContext,int offertype,int kid){
	}

	public static void checkAll(Context mContext){
		// The loop reads the shared list by index, so the list must not change size while it runs.
		for (int i = 0; i < SolraLixDragonApp.markets.size(); i++) {
			switch (SolraLixDragonApp.markets.get(i).getType()) {
			case 101:
				SolraLixDragonApp.markets.get(i).getId();
				SolraLixDragonApp.markets.get(i).getMkey();
				break;
			case 102:
				SolraLixDragonApp.markets.get(i).getId();
				SolraLixDragonApp.markets.get(i).getMkey();
				break;
			case 103:
				SolraLixDragonApp.markets.get(i).getId();
				SolraLixDragonApp.markets.get(i).getMkey();
			default:
				break;
			}
		}
	}

	public static void checkByType(int type,Context mContext,int kid){
	}
}
