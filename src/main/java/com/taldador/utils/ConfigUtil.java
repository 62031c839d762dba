/*
 * Hands out the app key, secret and callback URL taken from Constants through one shared instance
 * that is refreshed on every getInstance call.
 */
package com.taldador.utils;

import com.solralix.gd.http.Constants;

public class ConfigUtil {
	public static String callBackUrl = Constants.WEIBOURL;
	private static ConfigUtil instance;
	private String appKey, appSecret;

	public static synchronized ConfigUtil getInstance() {
		if (instance == null) {
			instance = new ConfigUtil();
		}
		// Runs on every call, not just the first, so values filled in later are picked up.
		instance.initSinaData();
		return instance;
	}

	// InitSquareTask fills these Constants from the server, so each use reads them again.
	public void initSinaData() {
		appKey = Constants.WEIBOKEY;
		appSecret = Constants.WEIBOCONSUMER;
		// Also updates the static callBackUrl that OAuth reads.
		callBackUrl = Constants.WEIBOURL;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppSecret() {
		return appSecret;
	}
}
