package com.solralix.gd;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solralix.gd.Analytics.AnalyticBaseFragmentActivity;

/**
 * Hosts the Fragment class passed as extra "fragmentclass", with the extra "bundle" as its
 * arguments, given to its Bundle constructor where it has one.
 */
public class StubActivity extends AnalyticBaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stub);
		// Only on a fresh start; after recreation the FragmentManager restores the fragment
		// itself, and adding it again would duplicate it.
		if (savedInstanceState == null) {
			Class<?> cls = (Class<?>) getIntent().getSerializableExtra("fragmentclass");
			Bundle bundle = getIntent().getBundleExtra("bundle");
			Fragment fragment;
			try {
				fragment = (Fragment) cls.getConstructor(Bundle.class).newInstance(bundle);
			} catch (NoSuchMethodException e) {
				// Without a Bundle constructor the no-argument one is used.
				fragment = Fragment.instantiate(this, cls.getName());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// Set on both paths, so the fragment can always read the bundle through
			// getArguments().
			fragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().add(R.id.stub_content, fragment).commit();
		}
	}
}
