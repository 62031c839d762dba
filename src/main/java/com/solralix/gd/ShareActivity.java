/*
 * Lets the user edit a share text and send it to the chosen networks, either through the IWXAPI
 * client or through a ShareTask. onCreate reads an optional StarPoint and a preselected network id
 * from the Intent, fills the text, and wires one toggle per network button. Each toggle goes
 * through LoginHelper.login and checkLogin before it flips its flag in snsidMap. The share button
 * turns the flags into a server id list with collectShareTypes, then takes the IWXAPI path when
 * key 3 is present and otherwise starts ShareTask. onActivityResult replays LoginHelper's pending
 * listener once a request with code 1 returns RESULT_OK.
 */
package com.solralix.gd;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ViewFlipper;

import com.solralix.gd.Analytics.Analytic;
import com.solralix.gd.Analytics.AnalyticBaseActivity;
import com.solralix.gd.entity.StarPoint;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.task.ShareTask;
import com.solralix.gd.utils.DialogMag;
import com.solralix.widget.SNSView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

import java.util.HashMap;
import java.util.Iterator;

public class ShareActivity extends AnalyticBaseActivity {
	ImageView back;
	private ViewFlipper flipper;
	ImageView share;
	ImageView tengxun;
	ImageView zone;
	ImageView sina;
	ImageView renren;
	private EditText content;
	/**
	 * Maps a network id to its selected flag: a missing key means the button was never toggled on,
	 * and false means it was toggled off. onCreate seeds it with the Intent's snsid as true, which
	 * is -1 when the extra is absent.
	 */
	private HashMap<Integer, Boolean> snsidMap = new HashMap<Integer, Boolean>();
	/**
	 * Passed to ShareTask as its last argument.
	 */
	private final int NEW_FRIEND = 58;
	/**
	 * Created and registered only inside checkLogin(3), so it is null until that call.
	 */
	private IWXAPI api;
	private StarPoint starPoint;
	private AsyncTask<Void, Void, Integer> task;
	/**
	 * Filled by collectShareTypes on each share press with one SNSView.getServerSNSID value per
	 * selected key, each followed by a comma.
	 */
	private String shareTypes = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.publicshare);

		// May be null; the initial text, the image and the share path all depend on whether a
		// StarPoint was passed.
		starPoint = (StarPoint) getIntent().getSerializableExtra("starpoint");

		// The preselected network starts selected without a login check, and setupButton paints
		// its button at the end of onCreate.
		int snsid = getIntent().getIntExtra("snsid", -1);
		snsidMap.put(snsid, true);

		flipper = (ViewFlipper) findViewById(R.id.image_flipper);
		content = (EditText) findViewById(R.id.content);
		if (starPoint != null) {
			// In the template, $var takes the StarPoint title and %@ takes the app name; then "@"
			// and STARSINANAME are appended.
			content.setText(getString(R.string.sharetxt)
					.replace("$var", starPoint.getTitle())
					.replace("%@", getString(R.string.app_name))
					+ "@"
					+ SolraLixDragonApp.STARSINANAME);
		} else {
			if (Constants.PID.equals("1"))
				content.setText(getString(R.string.sharetxt2).replace("%@",
						getString(R.string.app_name)));
			else
				content.setText(getString(R.string.sharetxt2).replace("%@",
						getString(R.string.app_name)));
		}
		share = (ImageView) findViewById(R.id.share);
		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (collectShareTypes()) {
					// The toggles never store key 3, so this branch runs only when the Intent's
					// snsid was 3. With a StarPoint it sends the StarPoint content instead of the
					// edited text.
					if (snsidMap.get(3) != null) {
						if (starPoint == null)
							sendAppData(api, content.getText().toString(),
									false);
						else
							sendAppData(api, starPoint.getContent(), true);
					} else {
						// Without a StarPoint this path sends nothing, because ShareTask needs the
						// StarPoint id.
						if (starPoint != null)
							task = new ShareTask(ShareActivity.this,
									starPoint.getId(), shareTypes, content
											.getText().toString(), NEW_FRIEND)
									.execute((Void) null, (Void) null);
					}
				} else
					DialogMag.buildDialog2(ShareActivity.this,
							getString(R.string.prompt),
							getString(R.string.sharenull)).show();
			}
		});

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tengxun = (ImageView) findViewById(R.id.tenxun);
		tengxun.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toggle is handed to LoginHelper.login instead of running here, so
				// LoginHelper decides whether and when it runs; onActivityResult can also run it
				// through LoginHelper.pendingListener with a null view.
				LoginHelper.login(ShareActivity.this, 2, new OnClickListener() {

					@Override
					public void onClick(View v) {
						// When the flag is set, the button shows the drawable with the trailing
						// underscore and the flag becomes false. Otherwise the flag turns true
						// only if checkLogin passes; on failure checkLogin has already started an
						// SNSView login and the button stays unchanged.
						if (snsidMap.get(2) != null && snsidMap.get(2)) {
							tengxun.setBackgroundResource(R.drawable.share_qq_);
							snsidMap.put(2, false);
						} else {
							if (checkLogin(2)) {
								tengxun.setBackgroundResource(R.drawable.share_qq);
								snsidMap.put(2, true);
							}
						}
					}
				});
			}
		});

		sina = (ImageView) findViewById(R.id.sina);
		sina.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginHelper.login(ShareActivity.this, 0, new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Same toggle as the tengxun button, for key 0.
						if (snsidMap.get(0) != null && snsidMap.get(0)) {
							sina.setBackgroundResource(R.drawable.share_sina_);
							snsidMap.put(0, false);
						} else {
							if (checkLogin(0)) {
								sina.setBackgroundResource(R.drawable.share_sina);
								snsidMap.put(0, true);
							}
						}
					}
				});
			}
		});

		renren = (ImageView) findViewById(R.id.renren);
		renren.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginHelper.login(ShareActivity.this, 1, new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Same toggle as the tengxun button, for key 1.
						if (snsidMap.get(1) != null && snsidMap.get(1)) {
							renren.setBackgroundResource(R.drawable.share_renren_);
							snsidMap.put(1, false);
						} else {
							if (checkLogin(1)) {
								renren.setBackgroundResource(R.drawable.share_renren);
								snsidMap.put(1, true);
							}
						}
					}
				});
			}
		});

		zone = (ImageView) findViewById(R.id.zone);
		zone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginHelper.login(ShareActivity.this, 5, new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Same toggle as the tengxun button, for key 5; checkLogin tests the same
						// QQ binding for this key as for key 2.
						if (snsidMap.get(5) != null && snsidMap.get(5)) {
							zone.setBackgroundResource(R.drawable.share_zone_);
							snsidMap.put(5, false);
						} else {
							if (checkLogin(5)) {
								zone.setBackgroundResource(R.drawable.share_zone);
								snsidMap.put(5, true);
							}
						}
					}
				});
			}
		});
		setupImageView();
		setupButton(getIntent().getIntExtra("snsid", -1));
	}

	/**
	 * Builds an app-extend message for the IWXAPI client and sends it. With hasext, extInfo is the
	 * StarPoint sid and the thumbnail is a snapshot of the flipper; without it, extInfo is fixed
	 * and the thumbnail is the app icon. api must already exist, and with hasext starPoint must be
	 * non-null.
	 */
	private void sendAppData(IWXAPI api, String txt, boolean hasext) {
		// 初始化一个WXAppExtendObject对象
		WXAppExtendObject appdata = new WXAppExtendObject();
		if (hasext) {
			appdata.extInfo = String.valueOf(starPoint.getSid());
		} else {
			appdata.extInfo = "solralix";
		}
		// 用WXAppExtendObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		Bitmap bmp = null;
		if (hasext) {
			// The drawing cache has to be enabled before getDrawingCache can return a bitmap of
			// what the flipper currently shows.
			flipper.setDrawingCacheEnabled(true);
			bmp = flipper.getDrawingCache();
			msg.setThumbImage(bmp);
			msg.title = getString(R.string.sharetxt).replace("%@",
					starPoint.getTitle());
		} else {
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
			msg.setThumbImage(bmp);
			msg.title = getString(R.string.sharetxt2);
		}
		msg.description = txt;
		msg.mediaObject = appdata;
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The timestamp suffix gives each request its own transaction string.
		req.transaction = "appdata" + System.currentTimeMillis();
		req.message = msg;
		// 调用api接口发送数据到微信
		api.sendReq(req);
		Analytic.onAnalyticEvent("detail_share_done");
	}

	// 发送消息到微信
	public void sendTextData(IWXAPI api, String text) {
		// 初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		// The text is used both as the text object's payload and as the message description.
		textObj.text = text;
		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Same timestamp-suffixed transaction scheme as sendAppData, with a "text" prefix.
		req.transaction = "text" + System.currentTimeMillis();
		req.message = msg;
		// 调用api接口发送数据到微信
		api.sendReq(req);
		Analytic.onAnalyticEvent("detail_share_done");
	}

	/**
	 * Returns whether sharing to snsid can go ahead. For key 3 it creates and registers api once
	 * and passes only if the client app is installed. Keys 2 and 5 both check isHasQQ, 0 checks
	 * isHasSina and 1 checks isHasRenren; a missing binding clears SolraLixDragonApp.bind, starts
	 * SNSView.SNSLogin and returns false. Any other key returns true.
	 */
	private boolean checkLogin(int snsid) {
		boolean result = false;
		if (snsid == 3) {

			if (api == null) {
				api = WXAPIFactory.createWXAPI(ShareActivity.this,
						Constants.WEIXINKEY, true);
				api.registerApp(Constants.WEIXINKEY);
			}
			if (api.isWXAppInstalled())
				result = true;
			else
				result = false;
		} else if (!SolraLixDragonApp.user.isHasQQ() && snsid == 2) {
			result = false;
			SolraLixDragonApp.bind = false;
			SNSView.SNSLogin(snsid, ShareActivity.this);
		} else if (!SolraLixDragonApp.user.isHasSina() && snsid == 0) {
			result = false;
			SolraLixDragonApp.bind = false;
			SNSView.SNSLogin(snsid, ShareActivity.this);
		} else if (!SolraLixDragonApp.user.isHasRenren() && snsid == 1) {
			result = false;
			SolraLixDragonApp.bind = false;
			SNSView.SNSLogin(snsid, ShareActivity.this);
		} else if (!SolraLixDragonApp.user.isHasQQ() && snsid == 5) {
			result = false;
			SolraLixDragonApp.bind = false;
			SNSView.SNSLogin(snsid, ShareActivity.this);
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Rebuilds shareTypes from every key whose flag is true and reports whether at least one was
	 * added. The order follows HashMap iteration, not the order of taps, and the key seeded from
	 * the Intent counts too.
	 */
	private boolean collectShareTypes() {
		boolean result = false;
		shareTypes = "";
		Iterator<Integer> keys = snsidMap.keySet().iterator();
		while (keys.hasNext()) {
			Integer key = keys.next();
			Boolean selected = snsidMap.get(key);
			// Every stored value is true or false, so unboxing never meets a null.
			if (selected) {
				shareTypes += SNSView.getServerSNSID(key) + ",";
			}
		}
		result = shareTypes.length() > 0;
		return result;
	}

	/**
	 * Shows the flipper with one center-cropped image of the StarPoint's first photo, using its
	 * "300-150" URL and loading it through the app's imageLoader. It does nothing without a
	 * StarPoint or when there are no photos.
	 */
	private void setupImageView() {
		if (starPoint == null || starPoint.getPhotos().size() == 0)
			return;

		flipper.setVisibility(View.VISIBLE);
		String url = starPoint.getPhotos().get(0).getPicUrl("300-150");

		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ScaleType.CENTER_CROP);
		imageView.setTag(url);
		imageView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		SolraLixDragonApp.imageLoader.displayImage(url, imageView,
				SolraLixDragonApp.options);

		flipper.addView(imageView);
	}

	/**
	 * Paints the selected drawable for the preselected network only. An id of -1, 3 or any other
	 * unlisted id leaves every button as it is.
	 */
	private void setupButton(int snsid) {
		switch (snsid) {
		case 0:
			sina.setBackgroundResource(R.drawable.share_sina);
			break;
		case 1:
			renren.setBackgroundResource(R.drawable.share_renren);
			break;
		case 2:
			tengxun.setBackgroundResource(R.drawable.share_qq);
			break;
		case 5:
			zone.setBackgroundResource(R.drawable.share_zone);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request code 1 with RESULT_OK, it runs the pending toggle with a null view and
		// repaints the preselected button. Any other result for code 1 closes the screen.
		if (resultCode == RESULT_OK && requestCode == 1) {
			if (LoginHelper.pendingListener != null)
				LoginHelper.pendingListener.onClick(null);
			setupButton(getIntent().getIntExtra("snsid", -1));
		} else if (requestCode == 1)
			finish();
	}
}
