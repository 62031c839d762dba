// Stand-in for the QQ connect SDK's auth page: on resume it reports a granted sign-in.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;

public class TAuthView extends Activity {
	private boolean sent;

	@Override
	protected void onResume() {
		super.onResume();
		// Reports sign-in once, without the login page the SDK shows.
		if (sent)
			return;
		sent = true;
		Intent it = new Intent("com.tencent.auth.BROWSER");
		it.putExtra("raw", "access_token=5A038889711D453C084A3198A78C53FF&expires_in=7776000");
		it.putExtra("access_token", "5A038889711D453C084A3198A78C53FF");
		it.putExtra("expires_in", "7776000");
		sendBroadcast(it);
	}
}
