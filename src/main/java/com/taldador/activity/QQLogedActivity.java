/*
 * Runs a QQ login as a bridge screen. On creation it launches QQAuthActivity for a result and
 * listens for a "login" broadcast. When the activity resumes after that broadcast has arrived,
 * parseIntent saves the token expiry and starts a BindSNSTask. The task's callback either marks
 * the SNS as logged in, sends a sign-in request on a worker thread and finishes, or shows a
 * failure dialog. The create and finish flags decide whether a resume should close the screen.
 */
package com.taldador.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.LoginHelper;
import com.solralix.gd.R;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.Utils;
import com.solralix.service.DownloadMotionThread;
import com.solralix.widget.SNSView;

import java.util.HashMap;

public class QQLogedActivity extends Activity {
	/**
	 * Read from the launching intent's extra (default 0), then passed to the auth screen, the bind
	 * task and the returned result.
	 */
	private int snsid;
	private boolean finish;
	private boolean create;
	private Intent intent;
	SNSView.BindSNSTask bindSNSTask;

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		snsid = getIntent().getIntExtra("snsid", 0);
		Intent intent=new Intent(this, QQAuthActivity.class);
		intent.putExtra("snsid", snsid);
		startActivityForResult(intent, 2);
		// The receiver only stores the broadcast intent, so parsing waits for onResume. It is
		// unregistered in onDestroy.
		registerReceiver(receiver, new IntentFilter("login"));
		create=true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// Only a task still in the RUNNING state is cancelled and cleared.
		if(bindSNSTask != null && bindSNSTask.getStatus() == AsyncTask.Status.RUNNING){
			bindSNSTask.cancel(true);
			bindSNSTask = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// First resume after onCreate: create is true and intent is null, so create is reset and
		// the screen stays. A later resume with no broadcast closes the screen. Once a broadcast
		// has been stored, it is parsed on every resume and finish stays true.
		if (intent != null) {
			parseIntent(QQLogedActivity.this, intent);
			finish = true;
		}
		if (!finish && !create) {
			finish();
		} else if (create) {
			create = false;
		}
	}

	public void parseIntent(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		extras.getString("raw");
		String access_token = extras.getString("access_token");
		String expires_in = extras.getString("expires_in");
		String error_ret = extras.getString("error");
		extras.getString("error_description");
		if (access_token != null) {
			SharedPreferences.Editor ed = SolraLixDragonApp.snsexpiresp.edit();
			// The stored value is now plus expires_in as a plain number, for example now +
			// 7776000. expires_in must be numeric whenever access_token is present, because
			// Long.parseLong throws otherwise.
			ed.putString(
					"qqexpire",
					(System.currentTimeMillis() + Long.parseLong(expires_in))
							+ "");
			ed.commit();
			bindSNSTask=new SNSView.BindSNSTask(this, bindTaskStatus, access_token, snsid);
			bindSNSTask.execute(null,null);
		}
		// Token and error are checked independently, so an intent carrying both starts the bind
		// and also shows the dialog.
		if(error_ret != null){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getText(R.string.prompt));
			builder.setMessage(R.string.loginfail);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
			});
			// Any exception from show() is swallowed, and no dialog appears.
			try{
				builder.create().show();
			}catch (Exception e) {
			}
		}
	}
	
	private Utils.OnIntResultListener bindTaskStatus=new Utils.OnIntResultListener() {
		public void OnIntResult(int result) {
			// Zero means the bind succeeded; any other value shows the failure dialog.
			if (result == 0) {
				Intent it=new Intent();
				it.putExtra("snsid", snsid);
				setResult(RESULT_OK, it);
				SNSView.setLogged(snsid, SolraLixDragonApp.app);
				sendBroadcast(new Intent("refreshAction"));
				if (SolraLixDragonApp.bind) {
				}
				new Thread(new Runnable() {
					
					public void run() {
						// uid and token come from the "account" preferences and default to empty
						// strings. Location is sent as "latitude,longitude,0.0".
						SolraLixDragonApp.accountsp = SolraLixDragonApp.app.getSharedPreferences(
								"account", Context.MODE_PRIVATE);
						String uid = SolraLixDragonApp.accountsp.getString(
								"uid", "");
						String token = SolraLixDragonApp.accountsp.getString(
								"token", "");
						HashMap<String, String> paras=new HashMap<String, String>();
						String url="http://api.service.example/app/itracks/signin.json";
						paras.put("uid", uid);
						paras.put("token", token);
						paras.put("location", SolraLixDragonApp.latitude+","+SolraLixDragonApp.longitude+",0.0");
						ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true, false);
					}
				}).start();
				// finish() only schedules the close, so runPending and the optional motion
				// download still run in this callback.
				finish();
				LoginHelper.runPending();
				if(LoginHelper.isDownMotion){
					SolraLixDragonApp.app.executorService.submit((new DownloadMotionThread()));
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(QQLogedActivity.this);
				builder.setTitle(getText(R.string.prompt));
				builder.setMessage(R.string.loginfail);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
				try{
					builder.create().show();
				}catch (Exception e) {
				}
			}
		}
	};

	public BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent receivedIntent) {
			intent = receivedIntent;
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful auth result does nothing here because the outcome arrives through the
		// "login" broadcast. Any other result closes the screen only if a broadcast was already
		// parsed.
		if (resultCode == RESULT_OK && requestCode == 2) {

		} else if (requestCode == 2 && finish) {
			finish();
		}
	}
}
