// Stand-in for the Sina Weibo Android SDK.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;

public abstract class WeiboAPI {
	public enum COMMENTS_TYPE {
		NONE, CUR_STATUSES
	}

	public enum AUTHOR_FILTER {
		ALL
	}

	public WeiboAPI(Oauth2AccessToken token) {
	}
}
