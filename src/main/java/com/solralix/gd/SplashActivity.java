/*
 * Shows a splash picture for three seconds and then closes, while refreshing the server splash in
 * the background. A worker thread picks the drawable through ResHandler using the pad or phone
 * name, posts it to the ImageView and calls getSplash. In its finally block it starts startTh,
 * whose 3000 ms sleep ends in a message to msgHandler that calls finish. onCreate also starts
 * account setup and rights loading on the calling thread, and onDestroy recycles the shown bitmap.
 */
package com.solralix.gd;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.solralix.gd.Analytics.AnalyticBaseActivity;
import com.solralix.gd.entity.AsyncRes;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.ResHandler;
import com.solralix.gd.utils.Utils;
import com.solralix.gd.utils.dLog;
import com.solralix.local.SplashSp;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends AnalyticBaseActivity {
	ImageView imageView;
	Drawable drawable;
	ImageView saveWallPaper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.splash);
		
		imageView = (ImageView) findViewById(R.id.splash_image);
		
		// Drawable loading and the network call in getSplash stay off the main thread; only
		// setImageDrawable is posted back to it.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(SolraLixDragonApp.ispad)
					drawable = ResHandler.getDrawableByName(ResHandler.RNAME_SPLASH_HORIZONTAL);
				else
					drawable = ResHandler.getDrawableByName(SolraLixDragonApp.splash);
				try {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							imageView.setImageDrawable(drawable);
						}
					});
					getSplash();
				} catch (Exception e) {
					dLog.e("start_error", "", e);
				} finally {
					// Because this is in finally, the splash still closes after the delay when
					// getSplash throws.
					startTh.start();
				}
				
			}
		}).start();
		
		saveWallPaper = (ImageView) findViewById(R.id.save_wallpaper);
		saveWallPaper.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap saves the wallpaper on a new thread.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Utils.saveWallPaper(getApplicationContext());
					}
				}).start();
			}
		});
		
		// fortest chooses the test account setup instead of the normal one.
		if(SolraLixDragonApp.fortest)
			SolraLixDragonApp.initAccountForTest();
		else
			SolraLixDragonApp.initAccount();
		SolraLixDragonApp.getRights();
	}

	/**
	 * Asks for the splash the star's admins set, and takes the one for this device (res "10" for a
	 * phone, "11" for a pad): its URL is kept for the lock screen, and its picture is queued for
	 * download into the res file this screen shows from the next start.
	 */
	private void getSplash() {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("pid", Constants.PID);
		paras.put("name", Constants.NAME);
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.GETSPLASH), true, false);
		// A null response or a missing attachment leaves splashs null, and the loop then does
		// nothing.
		JSONArray splashs = json == null || json.optJSONObject("attachment") == null ? null : json.optJSONObject("attachment").optJSONArray("splashs");
		for (int i = 0; splashs != null && i < splashs.length(); i++) {
			AsyncRes res = new AsyncRes();
			res.fillThis(splashs.optJSONObject(i));
			// Only entries whose image id matches this device's splash name are used. If several
			// match, each one is handled and the last URL stays in SplashSp.
			if (res.getImageId().equals(SolraLixDragonApp.ispad ? ResHandler.RNAME_SPLASH_HORIZONTAL : SolraLixDragonApp.splash)) {
				SplashSp.setSplashUrl(res.getImageValue());
				SolraLixDragonApp.getDbOperator().addResource(res.getImageId());
				ResHandler.checkResVersion(res);
			}
		}
	}

	/**
	 * Loads the stored splash into imageView through Picasso, with the phone drawable as
	 * placeholder. On a pad the name is "11_" plus PID; otherwise it is the splash name, "_" and
	 * PID. When the file is absent, the same path is passed as a string instead.
	 */
	private void setSplshImage() {
		if(SolraLixDragonApp.ispad){
			String fullpath = Utils.getResPath() + File.separator + "11_" + Constants.PID;
			File file = new File(fullpath);
			if(file.exists())
				Picasso.with(SolraLixDragonApp.app)
					.load(file)
					.placeholder(R.drawable.phone)
					.into(imageView);
			else
				Picasso.with(SolraLixDragonApp.app)
					.load(fullpath)
					.placeholder(R.drawable.phone)
					.into(imageView);
		}
		else{
			String fullpath = Utils.getResPath() + File.separator + SolraLixDragonApp.splash + "_" + Constants.PID;
			File file = new File(fullpath);
			if(file.exists())
				Picasso.with(SolraLixDragonApp.app)
					.load(file)
					.placeholder(R.drawable.phone)
					.into(imageView);
			else
				Picasso.with(SolraLixDragonApp.app)
					.load(fullpath)
					.placeholder(R.drawable.phone)
					.into(imageView);
		}
	}

	/**
	 * As a field it exists before onCreate's worker thread starts it, and a Thread can be started
	 * only once.
	 */
	Thread startTh = new Thread(new Runnable() {
		@Override
		public void run() {
			Utils.RealSleep(3000);
			Message msg = new Message();
			msgHandler.sendMessage(msg);
		}

	});

	/**
	 * Created on the main thread together with the activity, so finish runs on that thread.
	 */
	private final Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			finish();
		}

	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs only once drawable was set, and it recycles whatever bitmap the view shows at that
		// moment.
		if(imageView != null && drawable != null){
			Drawable d = imageView.getDrawable();
			if (d instanceof BitmapDrawable) {
				BitmapDrawable bd = (BitmapDrawable) d;
				Bitmap bitmap = bd.getBitmap();
				bitmap.recycle();
			}
		}
	}
}
