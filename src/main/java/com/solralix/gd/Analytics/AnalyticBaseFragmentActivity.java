package com.solralix.gd.Analytics;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.solralix.local.NightModeSp;
import com.umeng.analytics.MobclickAgent;

/**
 * Base of the fragment activities: reports each screen to analytics and applies night mode.
 */
public class AnalyticBaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NightModeSp.getNightModeSp();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// As in the plain base, night mode is reapplied on every resume.
		setMode();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the onResume call, so analytics see each screen leave.
		MobclickAgent.onPause(this);
	}

	public void setMode() {
		// Shares the brightness rule of AnalyticBaseActivity.setMode.
		AnalyticBaseActivity.setMode(this);
	}

	/** Reloads the screen's data; the screens that can do so override it. */
	public void refresh() {
	}
}
