// Stand-in for the Sina Weibo Android SDK.
package com.weibo.sdk.android;

import java.util.HashMap;

public class WeiboParameters {
	private HashMap<String, String> values = new HashMap<String, String>();

	public void add(String key, String value) {
		values.put(key, value);
	}

	public HashMap<String, String> values() {
		return values;
	}

	public String getValue(String key) {
		return values.get(key);
	}
}
