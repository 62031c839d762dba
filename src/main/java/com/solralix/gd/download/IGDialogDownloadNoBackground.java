/*
 * Shows a two-button prompt with the release notes of the Version passed in the "version" extra,
 * over a translucent, untitled activity. The download button opens the version's URL in whatever
 * app handles ACTION_VIEW for it. However the dialog closes, its dismiss listener finishes the
 * activity.
 */
package com.solralix.gd.download;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.solralix.gd.Analytics.AnalyticBaseActivity;
import com.solralix.gd.R;
import com.solralix.gd.entity.Version;
import com.solralix.gd.utils.DialogMag;

/** Offers the newer version (extra "version") over the current screen; "download" opens its link. */
public class IGDialogDownloadNoBackground extends AnalyticBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate so that it takes effect; otherwise the
		// activity would paint its normal window behind the dialog.
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		super.onCreate(savedInstanceState);
		// The extra is read without a check; the launching Intent must carry a Version under
		// "version".
		final Version version = (Version) getIntent().getSerializableExtra("version");
		Dialog dialog = DialogMag.build2ButtonDialog(this, getString(R.string.prompt), version.getDesc(),
				getString(R.string.download), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getUrl())));
					}
				});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Finishing on dismiss means no empty translucent activity is left on the stack
				// once the dialog is gone.
				finish();
			}
		});
		dialog.show();
	}
}
