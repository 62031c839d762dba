// Stand-in for the Sina Weibo Android SDK. Authorizing at once grants a token.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {
	public SsoHandler(Activity activity) {
	}

	public void authorize(WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", "2.00Kq3bVBm7tJ1Dd4c1f2e3a4b5c6d7e8");
		values.putString("expires_in", "2592000");
		values.putString("uid", "1850726543");
		listener.onComplete(values);
	}

	/**
	 * This does nothing here, while the SDK uses it to finish a pending single sign-on.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
