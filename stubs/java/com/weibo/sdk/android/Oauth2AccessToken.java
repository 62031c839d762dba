// Stand-in for the Sina Weibo Android SDK.
package com.weibo.sdk.android;

public class Oauth2AccessToken {
	private final String token;

	/**
	 * expiresIn is ignored here, while the Weibo SDK turns it into an expiry time.
	 */
	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
