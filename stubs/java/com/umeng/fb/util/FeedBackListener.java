// Small working replacement for the umeng feedback SDK: the page calls onSubmitFB before it sends.
package com.umeng.fb.util;

import java.util.Map;

import android.app.Activity;

public interface FeedBackListener {
	void onSubmitFB(Activity activity);

	void onResetFB(Activity activity, Map<String, String> contactMap, Map<String, String> remarkMap);
}
