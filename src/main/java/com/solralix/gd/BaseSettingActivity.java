/*
 * Base for settings screens that checks for an app update when created and then shows either an
 * update badge or the current version text. Subclasses must assign mNewversion_remind_img and
 * mNewversion_remind_text before the update callback runs, since onUpdate writes to both.
 */
package com.solralix.gd;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solralix.gd.Analytics.AnalyticBaseActivity;
import com.solralix.gd.entity.Version;
import com.solralix.gd.http.Constants;

public class BaseSettingActivity extends AnalyticBaseActivity {

	public TextView mNewversion_remind_img;
	public TextView mNewversion_remind_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both task arguments are null; the result arrives through updateListener.onUpdate.
		new SolraLixDragonApp.GetUpdateInfoTask(this, Constants.PACKAGENAME, updateListener).executeA(new String[] { null, null });

	}

	private SolraLixDragonApp.UpdateListener updateListener = new SolraLixDragonApp.UpdateListener() {

		@Override
		public void onUpdate(Context con, Version ver) {
			if (ver != null) {
				// Status 2 or 3 shows the image badge; any other status, or a null result, shows
				// the text with "$var" replaced by the installed versionName.
				if (ver.getStatus() == 2 || ver.getStatus() == 3) {
					mNewversion_remind_text.setVisibility(View.GONE);
					mNewversion_remind_img.setVisibility(View.VISIBLE);
				} else {
					mNewversion_remind_img.setVisibility(View.GONE);
					mNewversion_remind_text.setVisibility(View.VISIBLE);
					mNewversion_remind_text.setText(SolraLixDragonApp.app
							.getResources().getString(R.string.verson_num).replace("$var",getVersionName()));
				}
			} else {
				mNewversion_remind_img.setVisibility(View.GONE);
				mNewversion_remind_text.setVisibility(View.VISIBLE);
				mNewversion_remind_text.setText(SolraLixDragonApp.app
						.getResources().getString(R.string.verson_num).replace("$var",getVersionName()));
			}
			// Stored even when null, so a failed check clears SolraLixDragonApp.version.
			SolraLixDragonApp.version = ver;
		}

	};

	/**
	 * Returns null when the package lookup throws NameNotFoundException.
	 */
	public String getVersionName() {
		PackageManager packageManager = getPackageManager();
		String version = null;
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		return version;

	}
}
