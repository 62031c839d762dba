// Stand-in for the Sina Weibo Android SDK. Answers with an empty timeline.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

public class HttpManager {
	public static String openUrl(String url, String method, WeiboParameters params, String file) throws WeiboException {
		return "{\"statuses\":[],\"total_number\":0}";
	}
}
