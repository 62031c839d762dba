/*
 * Sets up a QQ authorization screen by writing the client id, scope, target and callback into the
 * launching intent before the superclass's onCreate runs. It then waits for a
 * "com.tencent.auth.BROWSER" broadcast, re-sends that broadcast's extras plus the caller's snsid
 * as an app-local "login" broadcast, and closes. The snsid comes from the launching intent and is
 * shared by the receiver and by a result listener. The listener returns snsid as RESULT_OK and
 * marks it logged in on result 0; otherwise it shows a failure dialog whose OK button closes the
 * screen.
 */
package com.taldador.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.utils.Utils;
import com.solralix.widget.SNSView;
import com.tencent.tauth.TAuthView;

public class QQAuthActivity extends TAuthView {
	private static final String TAG = "TAuthDemoActivity";
	public static final int REQUEST_PICK_PICTURE = 1001;
	public static final int PROGRESS = 0;
	public String mAppid = "YOUR_QQ_APP_ID";
	public String mAccessToken;
	public String mOpenId;
	private AuthReceiver receiver;
	private static final String CALLBACK = "tencentauth://auth.qq.com";
	private String scope = "add_share,get_user_info,add_t,add_pic_t,del_t,get_repost_list,get_info,"
			+ "get_other_info,add_idol,del_idol,get_idollist,get_fanslist";
	
	private int snsid;

	private boolean finish = false;


	private Utils.OnIntResultListener bindTaskStatus = new Utils.OnIntResultListener() {
        @Override
        public void OnIntResult(int result) {
            // Zero is the only success code; any other value, negative included, takes the
            // failure-dialog path.
            if (result == 0) {
                Intent it = new Intent();
                it.putExtra("snsid", snsid);
                setResult(RESULT_OK, it);
                SNSView.setLogged(snsid, SolraLixDragonApp.app);
                if (SolraLixDragonApp.bind) {

                }
                finish = true;
                finish();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(QQAuthActivity.this);
                builder.setTitle(getText(R.string.prompt));
                builder.setMessage(R.string.loginfail);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        finish = true;
                        finish();
                    }

                });
                // An exception from show is swallowed; the screen then stays open, since only the
                // dialog's OK button finishes it on this path.
                try {
                    builder.create().show();
                } catch (Exception e) {

                }
            }
        }

    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the authorization extras are already on the intent when
		// the superclass's creation runs.
		auth(mAppid, "_self");
		super.onCreate(savedInstanceState);
		registerIntentReceivers();

		// A launch without a "snsid" extra yields 0, which is then forwarded and returned as is.
		snsid = getIntent().getIntExtra("snsid", 0);
	}

	/**
	 * 把授权参数写入intent
	 */
	private void auth(String appid, String target) {
		Intent intent = getIntent();
		intent.putExtra("client_id", appid);
		intent.putExtra("scope", scope);
		intent.putExtra("target", target);
		intent.putExtra("callback", CALLBACK);
	}

	@Override
	public void finish(){
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver field is set only by registerIntentReceivers, so the check skips
		// unregistering when nothing was registered.
		if(receiver != null) unregisterIntentReceivers();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 监听auth有否回执
	 */
	public class AuthReceiver extends BroadcastReceiver {
		private static final String TAG = "AuthReceiver";

		public void onReceive(Context context, Intent intent) {
            Bundle exts = intent.getExtras();
            // The received extras are forwarded with snsid added, and setPackage limits delivery
            // of the "login" broadcast to receivers in this app's package.
            exts.putInt("snsid", snsid);
            Intent it = new Intent("login");
            it.setPackage(getPackageName());
            it.putExtras(exts);
            sendBroadcast(it);
			finish();
		}

	}

	private void registerIntentReceivers() {
		receiver = new AuthReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tencent.auth.BROWSER");
		// RECEIVER_NOT_EXPORTED, available from API 33 (TIRAMISU), keeps broadcasts from other
		// apps away from this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	private void unregisterIntentReceivers() {
		unregisterReceiver(receiver);

	}

	public boolean satisfyConditions() {
		// All three values must be non-null and non-empty; for example, an empty access token
		// alone makes this return false.
		if (mAccessToken != null && mAppid != null && mOpenId != null
				&& !mAccessToken.equals("") && !mAppid.equals("")
				&& !mOpenId.equals("")) {
			return true;
		}
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Only id PROGRESS (0) builds a dialog; any other id returns null.
		switch (id) {
		case PROGRESS:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("请求中,请稍等...");
			dialog = progressDialog;
			break;
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
