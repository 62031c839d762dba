// Stand-in for the Sina Weibo Android SDK: its calls go to the replacement server.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI extends WeiboAPI {
	public StatusesAPI(Oauth2AccessToken token) {
		super(token);
	}

	public void repost(long id, String status, COMMENTS_TYPE isComment, RequestListener listener) {
		WeiboParameters p = new WeiboParameters();
		p.add("id", String.valueOf(id));
		p.add("status", status);
		p.add("is_comment", isComment == COMMENTS_TYPE.NONE ? "0" : "1");
		request("statuses/repost.json", p, "POST", listener);
	}
}
