/*
 * Log wrappers: d and i write only while DEBUG is set, and both e overloads always write.
 */
package com.solralix.gd.utils;

import android.util.Log;

public class dLog {

	public static boolean DEBUG = false;

	public static void d(String tag, String msg) {
		if (DEBUG)
			Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (DEBUG)
			Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}
}
