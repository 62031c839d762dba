package com.solralix.gd;

import android.os.Bundle;

import com.solralix.gd.Analytics.AnalyticBaseActivity;
import com.solralix.gd.transction.NewsRecommend;

/** Applying to be an admin: opens the group-affairs page (Constants.MANAGE_URL). */
public class ApplyActivity extends AnalyticBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new NewsRecommend(null).startApplyPage(this);
		// Finishing at once keeps this activity off the back stack.
		finish();
	}
}
