// Stand-in for the Sina Weibo Android SDK. Requests succeed at once, with empty data.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class CommentsAPI extends WeiboAPI {
	public CommentsAPI(Oauth2AccessToken token) {
		super(token);
	}

	public void create(String comment, long id, boolean commentOri, RequestListener listener) {
		listener.onComplete("{}");
	}

	public void show(long id, long sinceId, long maxId, int count, int page, AUTHOR_FILTER filter, RequestListener listener) {
		listener.onComplete("{\"comments\":[],\"total_number\":0}");
	}
}
