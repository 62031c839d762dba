/*
 * Shows a login screen of social-network buttons. Each button stores an snsid, clears
 * SolraLixDragonApp.bind, starts SNSView.SNSLogin and logs an analytics event. The same activity
 * also receives the Twitter OAuth callback URI. It trades the verifier for an access token on a
 * background thread, then starts SNSView.BindSNSTask on the UI thread. snsid is shared with
 * onActivityResult, which uses it to pass results to the matching login SDK.
 */
package com.solralix.gd;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.Session;
import com.solralix.gd.Analytics.Analytic;
import com.solralix.gd.Analytics.AnalyticBaseActivity;
import com.solralix.gd.utils.DIYAppUtil;
import com.solralix.gd.utils.DialogMag;
import com.solralix.widget.SNSView;

import twitter4j.Twitter;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class FirstActivity extends AnalyticBaseActivity {
	public static final int LOGIN_OK = 0;
	public static final int LOGIN_NORESPONSE = -1;
	public static final boolean FAST_REG = true;
	/**
	 * Request code that, together with 1, finishes this screen when a child returns RESULT_OK.
	 */
	public static final int FINISH = 110;
	AccessToken accessToken;
	/**
	 * Static and only read here: the callback branch in onCreate needs both set before the OAuth
	 * redirect intent arrives.
	 */
	public static Twitter twitter;
	public static RequestToken requestToken;
	LayoutInflater inflater;
	EditText userName;
	EditText passWord;
	Button btnLogin;
	ImageView solraLix;
	Button right;
	Button sinaImage;
	Button qqImage;
	Button renrenImage;
	Button faceImage;
	Button  twitterImage,funGame;
	/**
	 * Ids used here are 0 sina, 1 renren, 2 qq, 7 facebook and 8 twitter. onActivityResult acts
	 * only on 0 and 7.
	 */
	public int  snsid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.login);
		sinaImage = (Button) findViewById(R.id.sina);
		qqImage = (Button) findViewById(R.id.tenxun);
		renrenImage = (Button) findViewById(R.id.renren);
		faceImage = (Button) findViewById(R.id.facebook);
		twitterImage = (Button) findViewById(R.id.twitter);
		DIYAppUtil.setViewGone(renrenImage);
		DIYAppUtil.setViewGone(faceImage);
		DIYAppUtil.setViewGone(twitterImage);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sinaImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				snsid=0;SolraLixDragonApp.bind=false;
				SNSView.SNSLogin(snsid, FirstActivity.this);
				Analytic.onAnalyticEvent("login_with_sina");
			}
		});

		qqImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				snsid=2;SolraLixDragonApp.bind=false;
				SNSView.SNSLogin(snsid, FirstActivity.this);
				Analytic.onAnalyticEvent("login_with_qq");
			}
		});
		renrenImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				snsid=1;SolraLixDragonApp.bind=false;
				SNSView.SNSLogin(snsid, FirstActivity.this);
				Analytic.onAnalyticEvent("login_with_renren");
			}
		});
		faceImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				snsid=7;SolraLixDragonApp.bind=false;
				SNSView.SNSLogin(snsid, FirstActivity.this);
				Analytic.onAnalyticEvent("login_with_facebook");
			}
		});
		twitterImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				snsid=8;SolraLixDragonApp.bind=false;
				SNSView.SNSLogin(snsid, FirstActivity.this);
				Analytic.onAnalyticEvent("login_with_twitter");
			}
		});
		// The onesns extra defaults to -1. A value of 0 hides every button except sina.
		int onesns=getIntent().getIntExtra("onesns", -1);
		if (onesns==0) {
			qqImage.setVisibility(View.GONE);
			renrenImage.setVisibility(View.GONE);
			faceImage.setVisibility(View.GONE);
			twitterImage.setVisibility(View.GONE);
		}
		// Twitter OAuth callback: exchange the verifier for an access token and bind it
		Uri uri = getIntent().getData();
		// Only data URIs starting with the OAuth callback prefix are treated as a Twitter
		// redirect; any other launch skips this block.
		if(uri != null && uri.toString().startsWith("oauth://m.example")){
			String verifier = uri.getQueryParameter("oauth_verifier");

			try {
				// getOAuthAccessToken makes a network call, so it runs on its own thread rather
				// than the UI thread.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try{
							accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
							final String token =  accessToken.getToken();
							final  String  acstokensec =accessToken.getTokenSecret();
							SharedPreferences.Editor ed=SolraLixDragonApp.snsexpiresp.edit();
							// Only the token is saved to preferences; the secret goes straight to
							// BindSNSTask.
							ed.putString("twitter_access_token", String.valueOf(token));
							ed.commit();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The AsyncTask is created and executed on the UI thread
									// through runOnUiThread. The 8 matches the twitter snsid.
									SNSView.snsTask =  new SNSView.BindSNSTask(FirstActivity.this, SNSView.bindTaskStatus, token,8,acstokensec);
									SNSView.snsTask.execute(new String[]{null,null});
								}
							});
						}catch(Exception e){
							// Any failure in the exchange or save is only printed, and no bind
							// task starts.
							e.printStackTrace();
						}
					}
				}).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The "first" flag limits the shortcut broadcast to one per install of the preference file.
	 * The shortcut launches the package's QuitActivity as a MAIN/LAUNCHER intent.
	 */
	private void addShortCut() {
		SharedPreferences sp = getSharedPreferences("shortcut",
				Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);
		if (sp.getBoolean("first", true)) {
			Intent shortcut = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					getString(R.string.app_name));
			shortcut.putExtra("duplicate", false);
			String appClass = getPackageName() + ".QuitActivity";
			ComponentName comp = new ComponentName(getPackageName(), appClass);
			Intent launchIntent = new Intent().setComponent(comp);
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			launchIntent.setAction(Intent.ACTION_MAIN);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
			Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this,
					R.drawable.icon);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
			sendBroadcast(shortcut);
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("first", false);
			edit.commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
		// Finishing applies only when RESULT_OK comes with request code FINISH or 1. The SDK
		// routing below still runs in every case.
		if (resultCode == RESULT_OK)
		if (requestCode == FINISH||requestCode==1)
			finish();
		
		// Sina results go to the SSO handler only when one exists; facebook results go to the
		// active Session.
		if (snsid==0&&SNSView.mSsoHandler != null) {
			SNSView.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}else if (snsid==7) {
			Session.getActiveSession().onActivityResult(this, requestCode,  
			        resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SNSView.onDestory();
	}

	/**
	 * Shows the package name and current user id in a prompt dialog.
	 */
	public void SysLog() {
		DialogMag.buildOKButtonDialog(
				this,
				getString(R.string.prompt),
				"packageName = " + getPackageName() + " Uid = "
						+ SolraLixDragonApp.myuserid);
	}
	LoginListener listener = new LoginListener() {
		
		@Override
		public void OnLogin() {
			
		}
	};
	public static StringBuffer answer = new StringBuffer();
	
	public static interface LoginListener{
		public void OnLogin();
	}
}
