/*
 * Holds the process-wide state as static fields and sets it up when the application starts.
 * onCreate reads manifest metadata into Constants and sets up the preference helpers, the WeChat
 * API, screen metrics, SharedPreferences, the image loader and a download handler. It also listens
 * for a local broadcast that reloads the user. The static helpers then work on that shared state:
 * signIn, RegTask, syncUpdateUserInfo and logoutAction set or clear user, myuserid and token,
 * while updateApp, switchApp and gotoMainApp change the current star app. Several helpers submit
 * work through app.executorService, so onCreate must already have set app.
 */
package com.solralix.gd;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Size;
import android.util.SparseArray;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solralix.gd.db.AppDB;
import com.solralix.gd.db.DbOperator;
import com.solralix.gd.entity.AdminInfo;
import com.solralix.gd.entity.FtangTagItem;
import com.solralix.gd.entity.Market;
import com.solralix.gd.entity.MenuItem;
import com.solralix.gd.entity.PushAd;
import com.solralix.gd.entity.ShowUserInfo;
import com.solralix.gd.entity.StorePrice;
import com.solralix.gd.entity.Version;
import com.solralix.gd.entity.WebTab;
import com.solralix.gd.fragments.PrivateLetterFragment;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.http.task.BuyEmojiTask;
import com.solralix.local.AppConfig;
import com.solralix.local.LockScreenSp;
import com.solralix.local.SkinSp;
import com.solralix.local.UpdateVersionSp;
import com.solralix.local.UserNotifyTool;
import com.solralix.local.UserInfoSp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class SolraLixDragonApp extends Application {
	/**
	 * Set first in onCreate; every static helper that reaches app or app.executorService depends
	 * on it.
	 */
	public static SolraLixDragonApp app;
	/**
	 * Replaced as a whole by signIn and logoutAction, while syncUpdateUserInfo and getRights
	 * change the current instance in place.
	 */
	public static ShowUserInfo user = new ShowUserInfo();
	/**
	 * An empty myuserid and token mean no signed-in user. initAccount registers a guest while
	 * myuserid is still empty, and logoutAction resets both to empty.
	 */
	public static String myuserid = "";
	public static String token = "";
	public static String imsi = "";
	/**
	 * Placeholder sizes until onCreate replaces them with the real display metrics.
	 */
	public static int screenwidth = 480;
	public static int screenheight = 800;
	/**
	 * Screen width relative to a 480-pixel baseline: 720 pixels wide gives 1.5, and 1080 gives
	 * 2.25.
	 */
	public static float auto_fit_scale = 1f;
	public static float fit_h_value = 1f;
	public static float scalex = 1f;
	public static float scaleHeight = 800;
	public static boolean ispad;
	public static boolean debug;
	public static boolean fortest;
	public static boolean bind;
	public static boolean isDialogShow;
	public static boolean internationalVersion;
	public static boolean isAppImgLock;
	public static boolean isLePhone;
	public static boolean isMeizu;
	public static int CpuArmVer = 7;
	public static int DEFAULT_MUSIC_ICON_SIZE = 100;
	public static int EXTEND_FANGTUAN_NUM;
	public static int POINT_1_OFFSET;
	public static int POINT_2_OFFSET;
	public static int POINT_3_OFFSET;
	public static int maxBest;
	public static int newSongRecommendNum;
	public static int fansNum;
	/**
	 * Last position found by sendLocation; both stay 0 until a fix is read.
	 */
	public static double latitude;
	public static double longitude;
	public static String FRIENDLYLINK = "";
	public static String QQNUM = "";
	public static String SCOREROLEURL = "";
	public static String SHOP_URL = "";
	public static String STARSINANAME = "";
	public static String STARSINAUID = "";
	public static String VITASRULE = "";
	public static String TAG_PHOTO_NAME = "photo";
	public static String htmlHint = "";
	public static String mainQrocde = "";
	public static String qrcode = "";
	public static String metedataPid = "";
	public static String splash = "10";
	public static String[] ShowNames = {};
	public static String[] WebNames = {};
	public static Size bOptions1, bOptions2, bOptions3;
	/**
	 * Opened in onCreate and null before it runs.
	 */
	public static SharedPreferences preferences, accountsp, snsexpiresp, contactversp;
	public static ImageLoader imageLoader;
	public static DisplayImageOptions options;
	public static Handler downloadHandler;
	public static List<String> ads = new ArrayList<String>();
	public static List<String> adRequestHeaders = new ArrayList<String>();
	public static List<FtangTagItem> ftangTags = new ArrayList<FtangTagItem>();
	public static HashMap<Integer, String> ftangsMap = new HashMap<Integer, String>();
	public static List<PushAd> pushAds = new ArrayList<PushAd>();
	public static SparseArray<Long> levelScoreMap = new SparseArray<Long>();
	public static SparseArray<String> levelTitleMap = new SparseArray<String>();
	public static HashMap<Integer, Integer> newnums = new HashMap<Integer, Integer>();
	public static HashMap<String, Integer> unreadNewsCount = new HashMap<String, Integer>();
	public static List<WebTab> tabs = new ArrayList<WebTab>();
	public static HashMap<String, WebTab> tabNameMap = new HashMap<String, WebTab>();
	public static HashMap<String, ArrayList<WebTab>> tabmap = new HashMap<String, ArrayList<WebTab>>();
	public static HashMap<Integer, StorePrice> storePriceMap = new HashMap<Integer, StorePrice>();
	public static List<Market> markets = new ArrayList<Market>();
	public static IWXAPI api;
	/**
	 * Set from GetUpdateInfoTask's result, which is null when the check failed.
	 */
	public static Version version;
	/**
	 * Three worker threads shared by the user reload, the rights, location, sticker and Weibo-key
	 * jobs; further jobs queue.
	 */
	public ExecutorService executorService = Executors.newFixedThreadPool(3);

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		Constants.getProxy(this);
		try {
			// If getApplicationInfo fails, Constants keeps its previous values. substring(1) drops
			// the first character of starpid, so "x2000001" gives PID "2000001"; the key must be
			// present and non-empty.
			Bundle meta = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
			Constants.PACKAGENAME = meta.getString("UMENG_CHANNEL");
			Constants.PID = meta.getString("starpid").substring(1);
			Constants.WEIXINKEY = meta.getString("wxkey");
			Constants.NAME = meta.getString("starname");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// metedataPid keeps the PID taken from the manifest and is passed to readAppId below.
		metedataPid = Constants.PID;
		AppConfig.getAppConfig();
		UpdateVersionSp.initUpdateVersionSp();
		LockScreenSp.initLockScreenSp();
		UserNotifyTool.initUserNotifySp();
		SkinSp.getSkinsp();
		AppConfig.readAppId(metedataPid);
		// The ANDROID_ID is kept in imsi and is what RegTask sends as its imsi parameter when
		// initAccount registers a guest.
		imsi = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// Uses the wxkey read from the metadata above, so it must come after that block.
		api = WXAPIFactory.createWXAPI(this, Constants.WEIXINKEY, false);
		api.registerApp(Constants.WEIXINKEY);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenwidth = dm.widthPixels;
		screenheight = dm.heightPixels;
		scaleHeight = screenheight;
		auto_fit_scale = screenwidth / 480f;
		// Width in dp: 1200 pixels at density 2.0 is 600 dp, which counts as a pad, while 1080
		// pixels at density 3.0 is 360 dp and does not.
		ispad = screenwidth / dm.density >= 600;
		// Image sizes derived from the width; on a 1080-pixel screen these are 540x540, 360x360
		// and 1080x540.
		bOptions1 = new Size(screenwidth / 2, screenwidth / 2);
		bOptions2 = new Size(screenwidth / 3, screenwidth / 3);
		bOptions3 = new Size(screenwidth, screenwidth / 2);
		preferences = getSharedPreferences("preferences", MODE_PRIVATE);
		accountsp = getSharedPreferences("account", MODE_PRIVATE);
		snsexpiresp = getSharedPreferences("snsexpire", MODE_PRIVATE);
		contactversp = getSharedPreferences("contactver", MODE_PRIVATE);
		imageLoader = ImageLoader.getInstance();
		// Initialised once with the default configuration before any screen loads images through
		// imageLoader.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		// Created on the main thread in onCreate, so messages posted by download threads are
		// handled there.
		downloadHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				// Completed downloads and downloads that already exist are removed from the
				// download manager's list; other statuses keep their entry.
				if (msg.what == com.solralix.gd.download.DownloadThread.DOWNLOAD_COMPLETE || msg.what == com.solralix.gd.download.DownloadThread.DOWNLOAD_HASEXIST)
					com.solralix.gd.download.DownloadManager.getInstance(this).removeItem(msg.getData().getString("url"));
				// Every message is rebroadcast locally with its data. An already-present download
				// is reported as complete, so listeners only handle one finished status.
				LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(com.solralix.gd.download.DownloadManager.DOWNLOAD_ACTION).putExtras(msg.getData()).putExtra("status", msg.what == com.solralix.gd.download.DownloadThread.DOWNLOAD_HASEXIST ? com.solralix.gd.download.DownloadThread.DOWNLOAD_COMPLETE : msg.what));
			}
		};
		// After a purchase, an invite or a profile edit the current user is reloaded from the server.
		LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The reload makes a network request, so it runs on the executor. It saves the
				// user and sends "com.solralix.update.action" when it succeeds.
				executorService.submit(new Runnable() {
					@Override
					public void run() {
						syncUpdateUserInfo(true, true);
					}
				});
			}
		}, new IntentFilter("com.solralix.update.userinfo.action"));
	}

	public static DbOperator getDbOperator() {
		return DbOperator.getDBOInstance();
	}

	/** Loads the active account; a device with none registers a guest account. */
	public static void initAccount() {
		UserInfoSp.initAccoutFromDb();
		// Registration starts only when loading from the database left myuserid empty. The null
		// listener means no caller is told when it finishes.
		if (TextUtils.isEmpty(myuserid))
			new RegTask(null).executeA(imsi, null);
	}

	public static void initAccountForTest() {
		UserInfoSp.initAccountForTest();
	}

	public interface RegTaskListener {
		void onReg();
	}

	/** Makes the user of a login reply, with its own data (coins, points, check-in), the active one and keeps its uid and token. */
	public static void signIn(JSONObject att) {
		ShowUserInfo info = new ShowUserInfo();
		info.fillThis(att);
		AdminInfo.fromLoginJson(info, att);
		// user, myuserid and token change together. commit then writes the uid and token to the
		// account preferences synchronously before the user row is saved to the database.
		user = info;
		myuserid = info.getId();
		token = att.optString("token");
		accountsp.edit().putString("uid", myuserid).putString("token", token).commit();
		UserInfoSp.updateAcountInfoToDb(info);
	}

	/** Registers this device as a guest account and makes it the active one. */
	public static class RegTask extends AsyncTask<String, Void, Boolean> {
		private RegTaskListener listener;

		public RegTask(RegTaskListener listener) {
			this.listener = listener;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("imsi", params[0]);
			paras.put("model", Build.MODEL);
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.CREATEIMSI), true, false);
			JSONObject att = json == null ? null : json.optJSONObject("attachment");
			// att is checked first, so json is dereferenced only when the request returned
			// something. A null reply, a missing attachment or any status other than REQUESTOK
			// leaves the current account untouched.
			if (att == null || json.optInt("status") != Constants.REQUESTOK)
				return false;
			// Runs on the background thread, so the static identity fields change off the main
			// thread.
			signIn(att);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			// Only success reaches the listener; a failed registration is silent.
			if (ok && listener != null)
				listener.onReg();
		}
	}

	public interface UpdateListener {
		void onUpdate(Context context, Version version);
	}

	/** Asks the server whether a newer version of the package is out. */
	public static class GetUpdateInfoTask extends AsyncTask<String, Void, Version> {
		private Activity activity;
		private String pkg;
		private UpdateListener listener;

		public GetUpdateInfoTask(Activity activity, String pkg, UpdateListener listener) {
			this.activity = activity;
			this.pkg = pkg;
			this.listener = listener;
		}

		@Override
		protected Version doInBackground(String... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("pkg", pkg);
			try {
				// If the package lookup fails, the ver parameter is left out of the request.
				paras.put("ver", String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.UPDATEINFO + Constants.UPDATE), true, false);
			// A null reply or a missing attachment gives null; the status field is not checked
			// here.
			if (json == null || json.optJSONObject("attachment") == null)
				return null;
			Version ver = new Version();
			ver.fillThis(json.optJSONObject("attachment"));
			return ver;
		}

		@Override
		protected void onPostExecute(Version ver) {
			// The result, null included, replaces the shared version before the listener runs. The
			// listener is called unconditionally, so it must be non-null and must accept a null
			// version.
			version = ver;
			listener.onUpdate(activity, ver);
		}
	}

	/** Fetches the current user's rights (admin, master...) into user.getRights(). */
	public static void getRights() {
		app.executorService.submit(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> paras = new HashMap<String, String>();
				paras.put("uid", myuserid);
				paras.put("token", token);
				JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.GETRIGHTS), true, false);
				// A failed request or a reply without fcodes yields null and leaves the existing
				// rights as they were. A present array, even an empty one, replaces them.
				JSONArray codes = json == null || json.optJSONObject("attachment") == null ? null : json.optJSONObject("attachment").optJSONArray("fcodes");
				if (codes != null) {
					user.getRights().clear();
					for (int i = 0; i < codes.length(); i++)
						user.getRights().add(codes.optInt(i));
				}
			}
		});
	}

	/** Reports the device's last known position for the current user. */
	public static void sendLocation(Activity activity) {
		try {
			// Uses the network provider's last fix. With no fix, or when a SecurityException is
			// thrown, the previous latitude and longitude are sent, which are 0,0 if none was ever
			// read.
			Location location = ((LocationManager) activity.getSystemService(LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		// The request is queued even when no new position was read.
		app.executorService.submit(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> paras = new HashMap<String, String>();
				paras.put("uid", myuserid);
				paras.put("token", token);
				// Sent as latitude, longitude and a fixed 0.0, for example "31.2,121.5,0.0".
				paras.put("location", latitude + "," + longitude + ",0.0");
				ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.UPDATELOCATION), true, false);
			}
		});
	}

	/** Saves the changed user into the account table. */
	public static void updateAccoutInfo() {
		UserInfoSp.updateAcountInfoToDb(user);
	}

	/** Reloads the current user from the server; false when that fails. */
	public static boolean syncUpdateUserInfo(boolean save, boolean broadcast) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", myuserid);
		paras.put("token", token);
		paras.put("guid", myuserid);
		paras.put("hmtfs", "300-200,300-150,300-150");
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.USERINFO), true, false);
		// Any of these three failures returns false and leaves user unchanged.
		if (json == null || json.optInt("status") != Constants.REQUESTOK || json.optJSONObject("attachment") == null)
			return false;
		user.fillThis(json.optJSONObject("attachment"));
		// Set again after fillThis, so user's id always equals myuserid whatever the reply
		// contained.
		user.setId(myuserid);
		// save writes to the account table and broadcast notifies screens; the user-info receiver
		// in onCreate asks for both.
		if (save)
			updateAccoutInfo();
		if (broadcast)
			LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.solralix.update.action"));
		return true;
	}

	public static void logoutAction() {
		// Clears in this order: the database's active flags, the in-memory identity, the account
		// preferences, then the per-user caches. Afterwards myuserid is empty, so a later
		// initAccount would register a new guest.
		AppDB.getInstance().clearAllActiveStatus();
		myuserid = "";
		token = "";
		user = new ShowUserInfo();
		bind = false;
		accountsp.edit().clear().commit();
		clearRelationUserInfo();
	}

	/** Drops what belonged to the previous user: unread notices, letters and counts. */
	public static void clearRelationUserInfo() {
		// Only in-memory maps are cleared here; the database and preferences are handled by
		// logoutAction.
		NotifyBroadcastReceiver.noticesMap.clear();
		PrivateLetterFragment.letterMap.clear();
		unreadNewsCount.clear();
		newnums.clear();
	}

	/** Keeps a star app's name and icon, for the title and the launcher shortcut. */
	public static void initPreferences(int appId, String name, String url) {
		// Stores the name under "appname" for the current app and again under the id-prefixed
		// keys: appId 42 writes "42_appname" and "42_iconurl".
		preferences.edit().putString("appname", name).putString(appId + "_appname", name).putString(appId + "_iconurl", url).commit();
	}

	/** Makes the given star app the current one. */
	public static void updateApp(String pid) {
		// The outgoing PID and SID are saved before the new app id is set.
		AppConfig.setLastIds(Constants.PID, Constants.SID);
		AppConfig.setAppId(pid);
		// Clearing the tabs and resetting the menus makes the next board load start from the new
		// app's defaults.
		tabs.clear();
		MenuItem.setDefaultList();
	}

	public static void switchApp(Context context, int pid) {
		updateApp(String.valueOf(pid));
		// CLEAR_TOP with NEW_TASK brings the board to the top of the stack. NEW_TASK also lets a
		// context that is not an activity start it.
		context.startActivity(new Intent(context, BoardActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public static void gotoMainApp(Context context) {
		updateApp(AppConfig.DEFAULT_APPID);
		// Same switch as switchApp, but to the default app id and the main hub instead of the
		// board.
		context.startActivity(new Intent(context, FTangMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** Refreshes the stickers the user owns. */
	public static void updateMotion(String pid) {
		// Runs on the executor, so the call returns before the sticker list is refreshed.
		app.executorService.submit(new Runnable() {
			@Override
			public void run() {
				BuyEmojiTask.updateLocalEmoji();
			}
		});
	}

	/** Reads the main app's Weibo key from its square config. */
	public static void getMainAppSinaKey() {
		app.executorService.submit(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> paras = new HashMap<String, String>();
				paras.put("pid", AppConfig.DEFAULT_APPID);
				// Always asks for the default app's config, whatever app is current. The two keys
				// change only when an attachment comes back.
				JSONObject json = ServerStub.JSONRequest(ServerStub.buildAppIdURL(paras, Constants.GETSQUARE, AppConfig.DEFAULT_APPID), true, false);
				JSONObject att = json == null ? null : json.optJSONObject("attachment");
				if (att != null) {
					Constants.WEIBOKEY = att.optString("sinakey");
					Constants.WEIBOCONSUMER = att.optString("sinasecSecret");
				}
			}
		});
	}

	/** True for a user signed in with Facebook or Twitter. */
	public static boolean loginTypeCondition() {
		return user.getLoginType() == UserInfoSp.LOGIN_TYPE_FB || user.getLoginType() == UserInfoSp.LOGIN_TYPE_TW;
	}

	public static boolean checkRoot() {
		// True when an su binary exists at either of the two system paths checked.
		return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
	}

	public static void saveIconToFile(String name, byte[] data) {
		try {
			// Writes into the app's private files directory. On IOException the data is dropped
			// and only the stack trace is printed.
			FileOutputStream out = app.openFileOutput(name, MODE_PRIVATE);
			out.write(data);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static Bitmap getIconFromFile(String name) {
		// Reads from the same private directory that saveIconToFile writes to. decodeFile returns
		// null for a missing or undecodable file.
		return BitmapFactory.decodeFile(app.getFileStreamPath(name).getPath());
	}

	public static String getIndiaAppId() {
		return "2000001";
	}

	public static String getFootballStarAppId() {
		return "2000002";
	}

	public static String getTestLinNeedAppId() {
		return "2000003";
	}
}
