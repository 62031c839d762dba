// Small working replacement for the umeng feedback SDK's agent: opens the same feedback page.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	/** Replies from the developer are not kept by the replacement server, so there is nothing to fetch. */
	public void sync() {
	}

	public void startFeedbackActivity() {
		UMFeedbackService.openUmengFeedbackSDK(context);
	}
}
