// Stand-in for the Facebook Android SDK session.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class Session {
	private static final Session ACTIVE = new Session();

	public static Session getActiveSession() {
		return ACTIVE;
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Always true; the SDK checks the request.
		return true;
	}
}
