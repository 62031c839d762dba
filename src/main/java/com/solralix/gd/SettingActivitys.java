/*
 * Settings screen that opens the offline-download, reminder and skin screens, clears the cache
 * after confirmation, and toggles night mode. initView binds the views and reads the saved state,
 * and then clickView attaches the listeners. The recruitment row is shown only for users whose
 * getHasRegist value is nonzero, and onResume checks this again.
 */
package com.solralix.gd;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solralix.gd.Analytics.AnalyticBaseActivity;
import com.solralix.gd.fragments.DownloadParentFragment;
import com.solralix.gd.fragments.SkinFragment;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.OfflineUtil;
import com.solralix.local.NightModeSp;

public class SettingActivitys extends AnalyticBaseActivity {

	private TextView mSetting_download_history;// 离线下载
	private TextView mSetting_remind;// 开启提醒
	private TextView mSkin_color;// 皮肤颜色设置
	private TextView mSetting_clearcache;// 清除缓存
	private LinearLayout mSetting_firing_announce;// 招新页面
	private CheckBox nightMode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.set);
		// initView must run first, because clickView attaches listeners to the fields it assigns.
		initView();
		clickView();
	}

	public void initView() {
		mSetting_download_history = (TextView) this
				.findViewById(R.id.setting_download_history);
		mSetting_remind = (TextView) this.findViewById(R.id.setting_remind);
		mSkin_color = (TextView) this.findViewById(R.id.skin_color);
		mSetting_clearcache = (TextView) this
				.findViewById(R.id.setting_clearcache);
		mSetting_firing_announce = (LinearLayout) this
				.findViewById(R.id.setting_firing_announce);
		if (SolraLixDragonApp.user.getHasRegist() == 0)
			mSetting_firing_announce.setVisibility(View.GONE);
		else
			mSetting_firing_announce.setVisibility(View.VISIBLE);
		nightMode = (CheckBox) findViewById(R.id.night_mode);
		// The saved night-mode state is applied here, before clickView attaches the change
		// listener, so restoring the checkbox does not write the preference or call setMode.
		if(NightModeSp.getNightMode()) {
			nightMode.setChecked(true);
		}
		
	}

	public void clickView() {
		mSetting_download_history.setOnClickListener(clickListener);
		mSetting_remind.setOnClickListener(clickListener);
		mSkin_color.setOnClickListener(clickListener);
		mSetting_clearcache.setOnClickListener(clickListener);
		nightMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Saves the new state first, then calls setMode.
				NightModeSp.setNightMode(isChecked);
				setMode();
			}
		});
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.setting_download_history:
				// StubActivity is told which fragment to host through the fragmentclass extra,
				// with the fragment's arguments in the bundle extra. Here action is set to 1.
				Intent intent = new Intent(SettingActivitys.this,
						StubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("action", 1);
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragmentclass", DownloadParentFragment.class);
				startActivity(intent);
				break;
			case R.id.setting_remind:
				Intent remind = new Intent(SettingActivitys.this,
						RemindSettingActivity.class);
				startActivity(remind);
				break;
			case R.id.skin_color:
				Intent skin = new Intent(SettingActivitys.this,
						StubActivity.class);
				Bundle skinbundle = new Bundle();
				skin.putExtra("bundle", skinbundle);
				skin.putExtra("fragmentclass", SkinFragment.class);
				startActivity(skin);
				break;
			case R.id.setting_clearcache:
				DialogMag.build2ButtonDialog(SettingActivitys.this,
						getString(R.string.prompt),
						getString(R.string.clearcache),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// clearCache runs on a new thread so the work does not block the
								// main thread when the dialog is confirmed.
								new Thread(new Runnable() {
									public void run() {
										OfflineUtil.clearCache();
									};
								}).start();

							}
						}).show();
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Repeated on every resume so the recruitment row follows any change to the user's
		// registration state made on another screen.
		if (SolraLixDragonApp.user.getHasRegist() == 0)
			mSetting_firing_announce.setVisibility(View.GONE);
		else
			mSetting_firing_announce.setVisibility(View.VISIBLE);
		// Forces the title area to redraw when the screen comes back into view.
		findViewById(R.id.title_layout).invalidate();
	}

}
