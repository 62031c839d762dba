/*
 * Shows the locally stored accounts in a list and lets the user switch the active account by
 * tapping another row, delete an inactive one by long-pressing it, add an account, or log out and
 * register again from the footer. The rows come from AppDB and are held in userInfos, which the
 * adapter reads; every change clears and reloads that list and then notifies the adapter. A switch
 * runs on a worker thread that rewrites the shared SolraLixDragonApp user fields, syncs them, and
 * reports to the handler with SWITCH_SUCCESS or SWITCH_FAIL. On failure the previous user id,
 * token and user object are restored.
 */
package com.solralix.gd;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.Analytics.AnalyticBaseActivity;
import com.solralix.gd.adapter.AccountNumListAdapter;
import com.solralix.gd.db.AppDB;
import com.solralix.gd.emoji.InputViewUtil;
import com.solralix.gd.entity.ShowUserInfo;
import com.solralix.gd.http.task.BuyEmojiTask;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.dLog;
import com.solralix.widget.SNSView;

import java.util.ArrayList;

public class AccountNumManage extends AnalyticBaseActivity {

	public static final String KEY_LOGIN_TYPE = "login_type";
	/**
	 * Read from the "main_app" intent extra in onCreate; it changes the title and footer styling
	 * and is passed on to LoginHelper.addAccount.
	 */
	boolean mainApp = false;
	private View footerView;
	private TextView mFromlogin;
	private RelativeLayout formLoginRel;
	private ListView mAccountNum_list;
	private View addAccountView;

	/**
	 * Message codes sent from the switching thread to handler; the handler acts only on these two
	 * values.
	 */
	private static final int SWITCH_SUCCESS = 0;
	private static final int SWITCH_FAIL = 1;

	private AccountNumListAdapter accountNumListAdapter = null;
	/**
	 * The adapter holds this same list, so it is changed in place (clear then addAll) and each
	 * change must be followed by notifyDataSetChanged.
	 */
	private ArrayList<ShowUserInfo> userInfos = new ArrayList<ShowUserInfo>();

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fromlogin:
				// Logout asks for confirmation first; on confirm the session is logged out and a
				// new registration starts with the stored imsi and a null second argument, and
				// when it completes listener.onReg is called.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						AccountNumManage.this);
				builder.setTitle(R.string.AlertDialog_titel);
				builder.setMessage(R.string.AlertDialog_message);
				builder.setPositiveButton(R.string.AlertDialog_PositiveButton,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface di, int i) {
								SolraLixDragonApp.logoutAction();
								new SolraLixDragonApp.RegTask(listener).executeA(new String[] {
										SolraLixDragonApp.imsi, null });
							}
						});
				builder.setNegativeButton(R.string.AlertDialog_NegativeButton,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				break;
			case R.id.add_account_layout:
				LoginHelper.addAccount(AccountNumManage.this, mainApp,null);
				break;
			}

		}
	};

	private AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Tapping the row that is already active (getActive() == 1) does nothing; any other
			// row starts a switch.
			if (userInfos.get(position).getActive() != 1) {
				switchAccount(position);
			}
		}
	};

	/**
	 * Built on the UI thread during construction, so handleMessage runs there and may touch views
	 * even though the messages come from the switching thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// On success the list is reloaded so the new active flag shows, the progress dialog
			// closes, cached relation data is cleared and a login broadcast tells other views the
			// user changed.
			case SWITCH_SUCCESS:
				updateAccountList();
				formLoginRel.setVisibility(View.VISIBLE);
				if (switchDialog != null && switchDialog.isShowing()) {
					switchDialog.dismiss();
				}
				SolraLixDragonApp.clearRelationUserInfo();
				SNSView.sendLoginBroadcast();
				InputViewUtil.updateMotionChooserItemIcon();
				break;
			// On failure only the dialog and a short toast are handled here; the worker thread
			// restores the previous user state itself.
			case SWITCH_FAIL:
				if (switchDialog != null && switchDialog.isShowing()) {
					switchDialog.dismiss();
				}
				Toast.makeText(SolraLixDragonApp.app,
						getString(R.string.switch_account_error),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// A long press on the active account is still consumed (returns true) but offers no
			// delete, so the current account cannot be removed from this screen.
			if (userInfos.get(position).getActive() != 1) {
				deleteAccount(position);
			}
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.accountnum_manage);
		mainApp = getIntent().getBooleanExtra("main_app", false);
		accountNumListAdapter = new AccountNumListAdapter(userInfos);
		initView();
		if (mainApp) {
			dLog.d("mainApp", "mainApp" + mainApp);
			findViewById(R.id.main_title).setVisibility(View.VISIBLE);
			mFromlogin.setBackgroundResource(R.drawable.main_topseg_bg);
		}

		// The footer logout row is shown only for a registered user (getHasRegist() != 0).
		if (SolraLixDragonApp.user.getHasRegist() != 0) {
			formLoginRel.setVisibility(View.VISIBLE);
		} else {
			formLoginRel.setVisibility(View.GONE);
		}
		clickView();
	}

	/**
	 * Must run after setContentView and after the adapter is created; the footer is attached
	 * before setAdapter, which older Android versions require, and its child views are looked up
	 * in the inflated footer rather than the activity layout.
	 */
	public void initView() {
		footerView = LayoutInflater.from(SolraLixDragonApp.app).inflate(
				R.layout.account_manager_footer, null);
		mAccountNum_list = (ListView) findViewById(R.id.accountNum_list);
		// false makes the footer unselectable, so item clicks come only from account rows and
		// position indexes userInfos directly.
		mAccountNum_list.addFooterView(footerView, null, false);
		mAccountNum_list.setAdapter(accountNumListAdapter);
		formLoginRel = (RelativeLayout) footerView
				.findViewById(R.id.fromlogin_relativeLayout);
		addAccountView = footerView.findViewById(R.id.add_account_layout);
		mFromlogin = (TextView) footerView.findViewById(R.id.fromlogin);
	}

	public void clickView() {
		mAccountNum_list.setOnItemClickListener(listClickListener);
		mFromlogin.setOnClickListener(clickListener);
		addAccountView.setOnClickListener(clickListener);
		mAccountNum_list.setOnItemLongClickListener(longClickListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes pending messages whose what is 0 (SWITCH_SUCCESS) and closes the progress dialog
		// so neither touches the destroyed window.
		handler.removeMessages(0);
		if (switchDialog != null) {
			switchDialog.dismiss();
			switchDialog = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads each time the screen comes back to the front, so accounts added or changed
		// elsewhere appear.
		updateAccountList();
	}

	/**
	 * Rebuilds the list from AppDB in place and refreshes footer visibility; it touches views and
	 * the adapter, so callers must be on the UI thread.
	 */
	private void updateAccountList() {
		if (SolraLixDragonApp.user.getHasRegist() != 0) {
			formLoginRel.setVisibility(View.VISIBLE);
		} else {
			formLoginRel.setVisibility(View.GONE);
		}
		userInfos.clear();
		userInfos.addAll(AppDB.getInstance().selectAccountNumsInfo());
		accountNumListAdapter.notifyDataSetChanged();
	}

	/**
	 * Called when the registration started from the logout dialog completes; the footer is hidden
	 * afterwards whatever the registration flag checked inside updateAccountList says.
	 */
	SolraLixDragonApp.RegTaskListener listener = new SolraLixDragonApp.RegTaskListener() {
		@Override
		public void onReg() {
			updateAccountList();
			formLoginRel.setVisibility(View.GONE);
		}
	};

	/**
	 * Progress dialog for a switch in progress; set by switchAccount and dismissed by the handler
	 * or by onDestroy.
	 */
	Dialog switchDialog = null;
	private void switchAccount(final int position) {
		switchDialog = DialogMag.buildDialog2(this,
				getString(R.string.prompt),
				getString(R.string.switching_account_hint));
		switchDialog.show();
		formLoginRel.setVisibility(View.VISIBLE);

		// The current id, token and a clone of the user are kept before the worker thread
		// overwrites them. Example: switching from account A to row 2 sets myuserid and token to
		// row 2's values; if syncUpdateUserInfo returns false, all three revert to A's and the
		// handler shows the error toast.
		final String beforeUserID = SolraLixDragonApp.myuserid;
		final String beforeToken = SolraLixDragonApp.token;
		final ShowUserInfo backupUserInfo = SolraLixDragonApp.user.clone();
		new Thread(new Runnable() {
			@Override
			public void run() {

				SolraLixDragonApp.myuserid = userInfos.get(position).getId();
				SolraLixDragonApp.token = userInfos.get(position).getToken();
				SolraLixDragonApp.user.setId(SolraLixDragonApp.myuserid);
				SolraLixDragonApp.user.setToken(SolraLixDragonApp.token);
				SolraLixDragonApp.user.setLoginType(userInfos.get(position)
						.getLoginType());
				SolraLixDragonApp.user.setActive(1);
				SolraLixDragonApp.user.setHasRegist(1);

				// A zero expiry means the account has no QQ binding; any non-zero value counts as
				// bound. Renren below uses the same rule.
				long qq = userInfos.get(position).getQqExpire();
				if (qq == 0) {
					SolraLixDragonApp.user.setHasQQ(false);
				} else {
					SolraLixDragonApp.user.setHasQQ(true);
				}
				long renren = userInfos.get(position).getRenrenExpire();
				if (renren == 0) {
					SolraLixDragonApp.user.setHasRenren(false);
				} else {
					SolraLixDragonApp.user.setHasRenren(true);
				}
				// The sync runs synchronously on this worker thread; emoji data is refreshed only
				// after it succeeds and before the UI is told.
				if (SolraLixDragonApp.syncUpdateUserInfo(true, false)) {
					BuyEmojiTask.updateLocalEmoji();
					handler.sendEmptyMessage(SWITCH_SUCCESS);
				} else {
					handler.sendEmptyMessage(SWITCH_FAIL);
					SolraLixDragonApp.myuserid = beforeUserID;
					SolraLixDragonApp.token = beforeToken;
					SolraLixDragonApp.user = backupUserInfo;
				}

			}
		}).start();

	}

	private void deleteAccount(final int position) {
		DialogMag.build2ButtonDialog(this, getString(R.string.prompt),
				getString(R.string.delete_account_prompt),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Runs only after the user confirms; the list is then reloaded from AppDB
						// rather than having one position removed, so it matches what is stored.
						AppDB.getInstance().deleteAccountInfo(
								userInfos.get(position).getId());
						userInfos.clear();
						userInfos.addAll(AppDB.getInstance()
								.selectAccountNumsInfo());
						accountNumListAdapter.notifyDataSetChanged();
					}
				}).show();
	}

}
