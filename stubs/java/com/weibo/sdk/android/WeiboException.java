// Stand-in for the Sina Weibo Android SDK.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
}
