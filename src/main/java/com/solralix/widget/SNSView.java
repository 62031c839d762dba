/*
 * Starts sign-in with an SNS and, once a token is in hand, logs in on the app's server through
 * BindSNSTask. SNSLogin picks a route by id: the Sina SSO callback runs BindSNSTask itself, QQ and
 * Qzone hand off to QQLogedActivity, and Twitter opens the browser after getting a request token
 * on a worker thread. The static snsid and from are set by each BindSNSTask constructor and read
 * later by bindTaskStatus, so the listener acts on the most recently constructed task. onDestory
 * cancels a running task and drops the static references.
 */
package com.solralix.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.solralix.gd.FTangMainActivity;
import com.solralix.gd.FirstActivity;
import com.solralix.gd.LoginHelper;
import com.solralix.gd.R;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.entity.ShowUserInfo;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.Utils;
import com.solralix.local.UserInfoSp;
import com.taldador.activity.AuthorizationAct;
import com.taldador.activity.QQLogedActivity;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import org.json.JSONObject;

import java.util.HashMap;

import twitter4j.TwitterFactory;

// Signs in through an SNS (snsid 0 Sina, 1 Renren, 2 QQ, 5 Qzone, 7 Facebook, 8 Twitter) and logs in with its token.
public class SNSView {
	/**
	 * Set by SNSLogin for id 0 and cleared by onDestory.
	 */
	public static SsoHandler mSsoHandler;
	/**
	 * Assigned here only by the Sina path of SNSLogin; onDestory cancels it while it runs.
	 */
	public static BindSNSTask snsTask;
	/**
	 * Written by every BindSNSTask constructor, so it holds the id of the most recently
	 * constructed task.
	 */
	private static int snsid;
	/**
	 * Context of the most recently constructed BindSNSTask; if it is a FirstActivity, it is
	 * finished after a successful bind.
	 */
	private static Context from;

	// Result of the binds started here (Sina SSO, Twitter): 0 is success.
	public static Utils.OnIntResultListener bindTaskStatus = new Utils.OnIntResultListener() {
		public void OnIntResult(int result) {
			// Any non-zero result, such as the -1 from BindSNSTask, only shows a toast and leaves
			// the user state untouched.
			if (result != 0) {
				Toast.makeText(SolraLixDragonApp.app, R.string.loginfail, Toast.LENGTH_SHORT).show();
				return;
			}
			setLogged(snsid, SolraLixDragonApp.app);
			// Comes after setLogged, so the user object is already updated and saved when pending
			// work runs.
			LoginHelper.runPending();
			if (from instanceof FirstActivity)
				((Activity) from).finish();
		}
	};

	/**
	 * Each branch starts asynchronous work and returns at once; ids other than 0, 2, 5 and 8, such
	 * as 1 or 7, do nothing here.
	 */
	public static void SNSLogin(int id, final Activity a) {
		if (id == 0) {
			mSsoHandler = new SsoHandler(a);
			mSsoHandler.authorize(new WeiboAuthListener() {
				public void onComplete(Bundle v) {
					// Stores the token, expiry and uid before the bind starts; commit writes them
					// synchronously.
					SolraLixDragonApp.snsexpiresp.edit().putString("access_token", v.getString("access_token"))
							.putString("sinaexpire", v.getString("expires_in")).putString("sina_uid", v.getString("uid")).commit();
					snsTask = new BindSNSTask(a, bindTaskStatus, v.getString("access_token"), 0);
					// The execute arguments are ignored, because doInBackground reads only the
					// fields set in the constructor.
					snsTask.execute(null, null);
				}

				public void onWeiboException(WeiboException e) {
					// When SSO fails, falls back to AuthorizationAct for id 0, with request code
					// 1.
					a.startActivityForResult(new Intent(a, AuthorizationAct.class).putExtra("snsid", 0), 1);
				}

				public void onCancel() {
				}
			});
		} else if (id == 2 || id == 5) {
			// QQ and Qzone share QQLogedActivity; the id travels as the snsid extra.
			a.startActivityForResult(new Intent(a, QQLogedActivity.class).putExtra("snsid", id), 1);
		} else if (id == 8) {
			// Getting the request token is a network call, so it runs on a new thread; any failure
			// is only printed.
			new Thread(new Runnable() {
				public void run() {
					try {
						FirstActivity.twitter = new TwitterFactory().getInstance();
						FirstActivity.twitter.setOAuthConsumer(Constants.CONSUMER_KEY, Constants.CONSUMER_SECRET);
						FirstActivity.requestToken = FirstActivity.twitter.getOAuthRequestToken("oauth://m.example");
						// Opens the provider's authentication page in the browser; nothing here
						// waits for the user's answer.
						a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FirstActivity.requestToken.getAuthenticationURL())));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	// The SNS id the share requests send in "types".
	public static int getServerSNSID(int id) {
		// Offsets by one: Sina 0 is sent as 1 and Twitter 8 as 9.
		return id + 1;
	}

	// Marks the SNS as bound on the logged-in user, saves it and tells the screens.
	public static void setLogged(int id, SolraLixDragonApp app) {
		// Works on the shared user object, which must already exist; its flags are set before it
		// is saved.
		ShowUserInfo u = SolraLixDragonApp.user;
		if (id == 0)
			u.setHasSina(true);
		else if (id == 1)
			u.setHasRenren(true);
		else if (id == 2 || id == 5) {
			u.setHasQQ(true);
			// A missing qqexpire reads as "0", giving an expiry of 0.
			u.setQqExpire(Long.parseLong(SolraLixDragonApp.snsexpiresp.getString("qqexpire", "0")));
		}
		// Id 0 and id 1 map to their own types, any other id below 6 to the QQ type, and ids 6 and
		// up, such as 7 or 8, are stored as the raw id.
		u.setLoginType(id == 0 ? UserInfoSp.LOGIN_TYPE_SINA : id == 1 ? UserInfoSp.LOGIN_TYPE_RENREN : id < 6 ? UserInfoSp.LOGIN_TYPE_QQ : id);
		// The account is saved before the main screen's action is broadcast.
		SolraLixDragonApp.updateAccoutInfo();
		sendLoginBroadcast();
	}

	public static void sendLoginBroadcast() {
		// A local broadcast reaches only receivers in this process that are registered for
		// UPDATE_MAIN_ACTION.
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(new Intent(FTangMainActivity.UPDATE_MAIN_ACTION));
	}

	public static void onDestory() {
		// cancel(true) may interrupt the network call, and a cancelled AsyncTask skips
		// onPostExecute, so the listener is not called.
		if (snsTask != null && snsTask.getStatus() == AsyncTask.Status.RUNNING)
			snsTask.cancel(true);
		snsTask = null;
		mSsoHandler = null;
		// Dropping from releases the context held since the last task was constructed.
		from = null;
	}

	// Logs in on the app's server with an SNS token; the reply's account becomes the current one.
	public static class BindSNSTask extends AsyncTask<String, Void, Integer> {
		private Utils.OnIntResultListener listener;
		/**
		 * secret stays null with the four-argument constructor and is then left out of the
		 * request.
		 */
		private String token, secret;
		private int id;

		public BindSNSTask(Context context, Utils.OnIntResultListener listener, String token, int snsid) {
			this(context, listener, token, snsid, null);
		}

		public BindSNSTask(Context context, Utils.OnIntResultListener listener, String token, int snsid, String secret) {
			this.listener = listener;
			this.token = token;
			this.secret = secret;
			// Also overwrites the static snsid and from, which bindTaskStatus reads when any task
			// finishes.
			id = SNSView.snsid = snsid;
			from = context;
		}

		@Override
		protected Integer doInBackground(String... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("access_token", token);
			if (secret != null)
				paras.put("secret", secret);
			// Besides the SNS token, the request carries the device imsi and the app's current uid
			// and token.
			paras.put("imsi", SolraLixDragonApp.imsi);
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			// Chooses the endpoint by id: 0, 1, 7 and 8 have their own, and every other id, such
			// as 2 or 5, uses the QQ login.
			String url = id == 0 ? Constants.SINALOGIN : id == 1 ? Constants.RENRENLOGIN : id == 7 ? Constants.FACELOGIN
					: id == 8 ? Constants.TWITTERLOGIN : Constants.QQLOGIN;
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true, false);
			JSONObject att = json == null ? null : json.optJSONObject("attachment");
			// A null reply, a missing attachment or any status other than REQUESTOK gives -1, and
			// the user is not signed in.
			if (att == null || json.optInt("status") != Constants.REQUESTOK)
				return -1;
			// Runs on the worker thread; the attachment becomes the signed-in account.
			SolraLixDragonApp.signIn(att);
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the UI thread, so the listener can show toasts and finish activities.
			listener.OnIntResult(result);
		}
	}
}
