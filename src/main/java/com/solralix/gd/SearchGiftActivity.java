/*
 * Only sets the search_fans layout, and everything else comes from its fragment activity base
 * class.
 */
package com.solralix.gd;

import android.os.Bundle;

import com.solralix.gd.Analytics.AnalyticBaseFragmentActivity;

public class SearchGiftActivity extends AnalyticBaseFragmentActivity {
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.search_fans);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
