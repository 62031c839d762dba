/*
 * Activity that runs only the base class onCreate and sets no layout or views.
 */
package com.solralix.gd;

import android.os.Bundle;

import com.solralix.gd.Analytics.AnalyticBaseActivity;

public class MoreAppRecommendActivity extends AnalyticBaseActivity {
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
	}

}
