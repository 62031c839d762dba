// Stand-in for the Sina Weibo Android SDK: its calls go to the replacement server.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.RequestListener;

public class FriendshipsAPI extends WeiboAPI {
	public FriendshipsAPI(Oauth2AccessToken token) {
		super(token);
	}

	/**
	 * trimStatus is dropped here, while the SDK sends it as trim_status.
	 */
	public void friends(long uid, int count, int cursor, boolean trimStatus, RequestListener listener) {
		WeiboParameters p = new WeiboParameters();
		p.add("uid", String.valueOf(uid));
		p.add("count", String.valueOf(count));
		p.add("cursor", String.valueOf(cursor));
		request("friendships/friends.json", p, "GET", listener);
	}
}
