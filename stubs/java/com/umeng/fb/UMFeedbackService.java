// Stand-in for the umeng feedback SDK.
package com.umeng.fb;

import java.util.Map;

import android.content.Context;

import com.umeng.fb.util.FeedBackListener;

public class UMFeedbackService {
	public static void setFeedBackListener(FeedBackListener listener) {
	}

	public static void openUmengFeedbackSDK(Context context) {
	}

	public static void setGoBackButtonVisible() {
	}

	public static void setContactMap(Map<String, String> contact) {
	}

	public static void setRemarkMap(Map<String, String> remark) {
	}
}
