// Stand-in for the Sina Weibo Android SDK. Requests succeed at once, with no friends.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class FriendshipsAPI extends WeiboAPI {
	public FriendshipsAPI(Oauth2AccessToken token) {
		super(token);
	}

	public void friends(long uid, int count, int cursor, boolean trimStatus, RequestListener listener) {
		listener.onComplete("{\"users\":[],\"next_cursor\":0,\"previous_cursor\":0,\"total_number\":0}");
	}
}
