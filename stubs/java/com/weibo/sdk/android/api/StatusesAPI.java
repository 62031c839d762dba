// Stand-in for the Sina Weibo Android SDK. Requests succeed at once.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI extends WeiboAPI {
	public StatusesAPI(Oauth2AccessToken token) {
		super(token);
	}

	public void repost(long id, String status, COMMENTS_TYPE isComment, RequestListener listener) {
		listener.onComplete("{}");
	}
}
