// Stand-in for the Sina Weibo Android SDK.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.HttpManager;
import com.weibo.sdk.android.net.RequestListener;

public abstract class WeiboAPI {
	public enum COMMENTS_TYPE {
		NONE, CUR_STATUSES
	}

	public enum AUTHOR_FILTER {
		ALL
	}

	private final String token;

	public WeiboAPI(Oauth2AccessToken token) {
		this.token = token.getToken();
	}

	/** Calls the API path off the calling thread and answers the listener there, as the SDK does. */
	protected void request(final String path, final WeiboParameters p, final String method, final RequestListener l) {
		p.add("access_token", token);
		new Thread(new Runnable() {
			public void run() {
				try {
					l.onComplete(HttpManager.openUrl("https://api.weibo.com/2/" + path, method, p, null));
				} catch (WeiboException e) {
					l.onError(e);
				}
			}
		}).start();
	}
}
