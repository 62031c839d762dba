package com.solralix.gd;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solralix.gd.Analytics.AnalyticBaseFragmentActivity;

/**
 * Hosts the Fragment class passed as extra "fragmentclass", with the extra "bundle" as its
 * arguments.
 */
public class StubActivity extends AnalyticBaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stub);
		if (savedInstanceState == null) {
			Class<?> cls = (Class<?>) getIntent().getSerializableExtra("fragmentclass");
			Fragment fragment = Fragment.instantiate(this, cls.getName(), getIntent().getBundleExtra("bundle"));
			getSupportFragmentManager().beginTransaction().add(R.id.stub_content, fragment).commit();
		}
	}
}
