// Small working replacement for the umeng feedback SDK's entry point: opens the feedback page
// (SendFeedbackActivity) and holds the listener and the contact and remark maps it sends with.
package com.umeng.fb;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.content.Intent;

import com.umeng.fb.util.FeedBackListener;

public class UMFeedbackService {
	static FeedBackListener listener;
	static boolean goBack;
	static Map<String, String> contact = new HashMap<String, String>();
	static Map<String, String> remark = new HashMap<String, String>();

	public static void setFeedBackListener(FeedBackListener listener) {
		UMFeedbackService.listener = listener;
	}

	public static void openUmengFeedbackSDK(Context context) {
		Intent it = new Intent(context, SendFeedbackActivity.class);
		if (!(context instanceof android.app.Activity))
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
	}

	public static void setGoBackButtonVisible() {
		goBack = true;
	}

	public static void setContactMap(Map<String, String> contact) {
		UMFeedbackService.contact = contact;
	}

	public static void setRemarkMap(Map<String, String> remark) {
		UMFeedbackService.remark = remark;
	}
}
