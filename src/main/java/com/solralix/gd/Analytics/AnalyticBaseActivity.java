/*
 * Base activity that reports each resume and pause to MobclickAgent and re-applies night-mode
 * brightness on every resume. The static setMode is shared with AnalyticBaseFragmentActivity.
 */
package com.solralix.gd.Analytics;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.solralix.local.NightModeSp;
import com.umeng.analytics.MobclickAgent;

/**
 * Base of the plain activities: reports each screen to analytics and applies night mode.
 */
public class AnalyticBaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The return value is unused; the call is made in onCreate, before onResume's setMode
		// reads NightModeSp.getNightMode().
		NightModeSp.getNightModeSp();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		setMode();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void setMode() {
		setMode(this);
	}

	static void setMode(Activity activity) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Night mode pins window brightness at 0.1 on the 0 to 1 scale. Otherwise
		// BRIGHTNESS_OVERRIDE_NONE gives control back to the system setting, so a mode change made
		// elsewhere takes effect on the next resume.
		lp.screenBrightness = NightModeSp.getNightMode() ? 0.1f : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		activity.getWindow().setAttributes(lp);
	}
}
