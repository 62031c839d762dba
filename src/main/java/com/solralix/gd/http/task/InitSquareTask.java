/*
 * Loads the app's start-up configuration on a background thread in two passes. getTabDetails
 * builds one query from app-wide session, device and screen values, requests it first with the
 * (false, true) flags and then with (true, false), and runs each response through parseJSON. A
 * first-pass page that has tabs goes through publishProgress to onGetLocalData. The second-pass
 * page goes to onGetServerData, or to onGetDataError when it has no tabs. parseJSON writes most of
 * what it reads into static fields of SolraLixDragonApp, Constants and LockScreenSp, so both
 * passes overwrite the same shared state and the later pass wins.
 */
package com.solralix.gd.http.task;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.entity.BackgroundImage;
import com.solralix.gd.entity.FtangTagItem;
import com.solralix.gd.entity.Icon;
import com.solralix.gd.entity.MenuItem;
import com.solralix.gd.entity.Page;
import com.solralix.gd.entity.PushAd;
import com.solralix.gd.entity.StorePrice;
import com.solralix.gd.entity.WebTab;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.local.LockScreenSp;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class InitSquareTask extends AsyncTask<Void, Page, Page> {

	/**
	 * The listener is not null-checked, and every callback path calls a method on it.
	 */
	public InitSquareTask(OnGetInitSquareListener listener) {
		this.listener = listener;
	}

	OnGetInitSquareListener listener;

	/**
	 * onGetLocalData may fire first with the early page; then onPostExecute calls either
	 * onGetServerData or onGetDataError with the final page.
	 */
	public interface OnGetInitSquareListener {

		public void onGetServerData(Page page);

		public void onGetLocalData(Page page);

		public void onGetDataError();
	}

	@Override
	protected void onPostExecute(Page rslt) {
		super.onPostExecute(rslt);
		// A page is delivered only when its timeline holds at least one tab; an empty tab list is
		// reported as an error.
		if (rslt != null && rslt.getTimeline().getTabs().size() > 0)
			listener.onGetServerData(rslt);
		else {
			listener.onGetDataError();
		}
	}

	@Override
	protected void onProgressUpdate(Page... values) {
		super.onProgressUpdate(values);
		// A tabless early page is dropped without notice; the first pass never reports an error.
		if (values[0] != null && values[0].getTimeline().getTabs().size() > 0)
			listener.onGetLocalData(values[0]);
	};

	@Override
	protected Page doInBackground(Void... params) {
		return getTabDetails();
	}

	/**
	 * Both requests run in order on the background thread; the first page is published before the
	 * second request starts, so the listener can show local data while the second request is still
	 * pending.
	 */
	private Page getTabDetails() {

		// 拿离线包
		String requestUrl = Constants.GETSQUARE;
		// Session, device model, screen size and OS release go into the query, and the same URL is
		// reused for both requests below.
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("pid", Constants.PID);
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("model", Build.MODEL);
		paras.put("rx", String.valueOf(SolraLixDragonApp.screenwidth));
		paras.put("ry", String.valueOf(SolraLixDragonApp.scaleHeight));
		paras.put("os", String.valueOf(Build.VERSION.RELEASE));

		TelephonyManager telephonyManager = (TelephonyManager) SolraLixDragonApp.app
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Only the first seven characters of the subscriber ID are sent, and only when it has at
		// least seven; a 15-character ID sends its 7-character prefix, while a 6-character ID adds
		// no net parameter.
		String imsi = telephonyManager.getSubscriberId();
		if (!TextUtils.isEmpty(imsi) && imsi.length() > 6)
			paras.put("net", imsi.substring(0, 7));

		paras.put("broken", String.valueOf(SolraLixDragonApp.checkRoot()));
		//判断屏幕大小
		if (SolraLixDragonApp.ispad)
			paras.put("imagetype", "100");  //大屏幕显示大图
		else
			paras.put("imagetype", "1");   //标准图
		requestUrl = ServerStub.buildURL(paras, requestUrl);

		// First pass, with the flags reversed from the second request; its page reaches the
		// listener only through publishProgress, never as the task's result.
		JSONObject tmpJson = ServerStub.JSONRequest(requestUrl, false, true);
		Page page = parseJSON(tmpJson, true);
		if (page != null && page.getTimeline().getTabs().size() > 0) {
			publishProgress(page);
		}
		// Second pass on the same URL; because it is parsed after the first, the static fields it
		// sets replace those from the first pass, and only this pass adds menu items.
		JSONObject json = ServerStub.JSONRequest(requestUrl, true, false);
		return parseJSON(json, false);

	}

	/**
	 * Builds a Page from the response's attachment object and, as a side effect, refreshes
	 * app-wide settings; local only stops menu items being added, so only the second pass appends
	 * to MenuItem.menus. A missing json or attachment returns an empty Page.
	 */
	private Page parseJSON(JSONObject json, boolean local) {
		// Set whenever a menu item is appended, so a single update-menu broadcast is sent at the
		// end however many items were added.
		boolean isBroad = false;
		Page page = new Page();

		if (json != null)
			json = json.optJSONObject("attachment");
		if (json != null) {
			JSONObject pageNode = json.optJSONObject("pages");
			if (pageNode != null) {
				JSONObject iconNode = pageNode.optJSONObject("icon");
				if (iconNode != null) {
					Icon icon = new Icon();
					icon.fillThis(iconNode);
					Constants.SID = icon.getSid();
					LockScreenSp.DEFAULT_CIRCLE_ICON = icon.getImageValue();
					page.setTimeline(icon);
					// The global tab list is cleared before it is refilled, so it mirrors this
					// response's tabs exactly.
					SolraLixDragonApp.tabs.clear();
					SolraLixDragonApp.tabs.addAll(icon.getTabs());

					// ShowNames and WebNames are reallocated to the tab count and filled at
					// matching indexes, so ShowNames[i] is the display name of the tab named
					// WebNames[i]; tabNameMap is keyed by name, so a repeated name keeps the later
					// tab.
					SolraLixDragonApp.ShowNames = new String[icon.getTabs().size()];
					SolraLixDragonApp.WebNames = new String[icon.getTabs().size()];
					for (int i = 0; i < icon.getTabs().size(); i++) {
						SolraLixDragonApp.tabNameMap.put(icon.getTabs().get(i).getName(), icon.getTabs().get(i));
						SolraLixDragonApp.ShowNames[i] = icon.getTabs().get(i).getShowName();
						SolraLixDragonApp.WebNames[i] = icon.getTabs().get(i).getName();
					}

					if (!local) {
						WebTab tab;
						for (int i = 0; i < icon.getTabs().size(); i++) {
							tab = icon.getTabs().get(i);
							// Each tab of tag type 7 adds its own schedule menu item of type 4, so
							// two such tabs add two items.
							if (tab.getTagtype() == 7) {
								MenuItem item = new MenuItem();
								item.setMenuName(SolraLixDragonApp.app.getString(R.string.schedule));
								item.setType(4);
								item.setIconRes(R.drawable.route);
								MenuItem.menus.add(item);
								isBroad = true;
							}
						}
					}
				}
				JSONObject backgroundNode = pageNode.optJSONObject("background");
				if (backgroundNode != null) {
					BackgroundImage bg = new BackgroundImage();
					bg.fillThis(backgroundNode);
					page.setBackground(bg);
				}

			}
			// optString returns an empty string for a missing key, so these empty checks keep the
			// previous value when the server omits a field; the fields assigned without a check
			// below are overwritten even with an empty string.
			String url = json.optString("shopurl");
			if (url != null && !url.equals("")) {
				SolraLixDragonApp.SHOP_URL = url;
			}

			url = json.optString("vitasRuleUrl");
			if (url != null && !url.equals("")) {
				SolraLixDragonApp.VITASRULE = url;
			}

			SolraLixDragonApp.QQNUM = json.optString("qq");// QQNUM

			url = json.optString("qrcode");
			if (url != null && !url.equals("")) {
				SolraLixDragonApp.qrcode = url;
			}

			Constants.APP_URL = json.optString("qrcodeurl");// APPURL

			url = json.optString("sinauid");// 爱星微博id
			if (url != null && !url.equals("")) {
				SolraLixDragonApp.STARSINAUID = url;
			}

			url = json.optString("sinanick");// 爱星微博名
			if (url != null && !url.equals("")) {
				SolraLixDragonApp.STARSINANAME = url;
			}

			url = json.optString("friendlylink");// 友链
			if (url != null && !url.equals("")) {
				SolraLixDragonApp.FRIENDLYLINK = url;
			}

			url = json.optString("scoreRoleUrl");// 积分规则
			if (url != null && !url.equals("")) {
				SolraLixDragonApp.SCOREROLEURL = url;
			}
			// levelScoreMap is rebuilt by parsing each levelScore key as an integer level, so
			// {"3": 1200} stores 3 -> 1200L; a non-numeric key throws NumberFormatException.
			JSONObject dictsTitleJson = json.optJSONObject("dicts");
			if (dictsTitleJson != null) {
				dictsTitleJson.optJSONObject("levelTitle");
				JSONObject scoreJson = dictsTitleJson.optJSONObject("levelScore");
				SolraLixDragonApp.levelScoreMap.clear();
				Iterator<String> scorekeys = scoreJson.keys();
				while (scorekeys.hasNext()) {
					String key = scorekeys.next();
					SolraLixDragonApp.levelScoreMap.put(Integer.parseInt(key), scoreJson.optLong(key));
				}
			}

			// These third-party keys are copied into Constants exactly as received, so a missing
			// key becomes an empty string there.
			String sinakey = json.optString("sinakey");
			String sinasecret = json.optString("sinasecSecret");
			String weixinkey = json.optString("weixinkey");

			String sinaredirecturl = json.optString("thirdAurl");
			String twitterKey = json.optString("twKey");
			String twitterSecret = json.optString("twSecret");
			String faceAppId = json.optString("fbKey");
			Constants.WEIBOKEY = sinakey;
			Constants.WEIBOCONSUMER = sinasecret;
			Constants.WEIXINKEY = weixinkey;
			Constants.WEIBOURL = sinaredirecturl;
			Constants.CONSUMER_KEY = twitterKey;
			Constants.CONSUMER_SECRET = twitterSecret;
			Constants.FACEBOOK_APPID = faceAppId;
			SolraLixDragonApp.isAppImgLock = json.optBoolean("isAppImgLock");

			String picPreUrl = json.optString("picPreUrl");
			String audioPreUrl = json.optString("audioPreUrl");
			Constants.picPreUrl = picPreUrl;
			Constants.audioPreUrl = audioPreUrl;

			Constants.cid = json.optString("cid");

			// pushAds is replaced only when the response has at least one ad; a missing or empty
			// array keeps the previous list.
			JSONArray adArrayJson = json.optJSONArray("pushAd");
			if (adArrayJson != null && adArrayJson.length() > 0) {
				PushAd ad;
				JSONObject jsonOne;
				SolraLixDragonApp.pushAds.clear();
				for (int i = 0; i < adArrayJson.length(); i++) {
					jsonOne = adArrayJson.optJSONObject(i);
					ad = new PushAd();
					ad.fillThis(jsonOne);
					SolraLixDragonApp.pushAds.add(ad);
				}
			}

			StorePrice store;

			// storePriceMap is cleared unconditionally and then refilled under fixed integer keys,
			// one per optional price node; a missing node leaves its key absent.
			SolraLixDragonApp.storePriceMap.clear();
			JSONObject audioJson = json.optJSONObject("downAudio");
			if (audioJson != null) {
				store = new StorePrice();
				store.fillThis(audioJson);
				SolraLixDragonApp.storePriceMap.put(404, store);
			}

			JSONObject videoJson = json.optJSONObject("downVideo");
			if (videoJson != null) {
				store = new StorePrice();
				store.fillThis(videoJson);
				SolraLixDragonApp.storePriceMap.put(402, store);
			}

			JSONObject picJson = json.optJSONObject("downPic");
			if (picJson != null) {
				store = new StorePrice();
				store.fillThis(picJson);
				SolraLixDragonApp.storePriceMap.put(403, store);
			}

			JSONObject extGroupJson = json.optJSONObject("extFtuan");
			if (extGroupJson != null) {
				store = new StorePrice();
				store.fillThis(extGroupJson);
				SolraLixDragonApp.storePriceMap.put(300, store);
			}

			JSONObject emojiJson = json.optJSONObject("buyAimoji");
			if (emojiJson != null) {
				store = new StorePrice();
				store.fillThis(emojiJson);
				SolraLixDragonApp.storePriceMap.put(200, store);
			}

			// Like pushAds, ads and adRequestHeaders keep their old contents when their arrays are
			// missing or empty.
			JSONArray adArray = json.optJSONArray("adUrls");
			if (adArray != null && adArray.length() > 0) {
				int len = adArray.length();
				SolraLixDragonApp.ads.clear();
				for (int i = 0; i < len; i++) {
					SolraLixDragonApp.ads.add(adArray.optString(i));
				}
				
			}
			
			JSONArray adHeader = json.optJSONArray("adAgents");
			if (adHeader != null && adHeader.length() > 0) {
				int len = adHeader.length();
				SolraLixDragonApp.adRequestHeaders.clear();
				for (int i = 0; i < len; i++) {
					SolraLixDragonApp.adRequestHeaders.add(adHeader.optString(i));
				}
				
			}

			String qqKey = json.optString("qqkey");
			// The value is trimmed only for the emptiness check; the untrimmed string is what gets
			// stored.
			if (!TextUtils.isEmpty(qqKey.trim()))
				Constants.qqKey = qqKey;

			String umengKey = json.optString("umengkey");
			if (!TextUtils.isEmpty(umengKey))
				Constants.dynamicUmengKey = umengKey;
			// ftangTags always starts from the default items, with server tags appended after
			// them; ftangsMap is then rebuilt from the combined list, so a server tag whose id
			// matches a default replaces that name.
			SolraLixDragonApp.ftangTags.clear();
			SolraLixDragonApp.ftangTags.addAll(FtangTagItem.getDefaultItems());
			JSONArray ftags = json.optJSONArray("ftags");
			if (ftags != null && ftags.length() > 0) {
				FtangTagItem item;
				for (int i = 0; i < ftags.length(); i++) {
					item = new FtangTagItem();
					item.fillThis(ftags.optJSONObject(i));
					SolraLixDragonApp.ftangTags.add(item);
				}
			}

			SolraLixDragonApp.ftangsMap.clear();
			for (FtangTagItem tag : SolraLixDragonApp.ftangTags) {
				SolraLixDragonApp.ftangsMap.put(tag.getId(), tag.getName());
			}

			String managerUrl = json.optString("managerUrl");
			Constants.MANAGE_URL = managerUrl;
			// MANAGE_URL is stored in both passes even when empty, but a non-blank value adds the
			// type-3 menu item only in the server pass.
			if (!local && !TextUtils.isEmpty(managerUrl.trim())) {
				MenuItem item = new MenuItem();
				item.setMenuName(SolraLixDragonApp.app.getString(R.string.group_transction));
				item.setType(3);
				item.setIconRes(R.drawable.affairs);
				MenuItem.menus.add(item);
				isBroad = true;
			}

			Constants.SIGN_WEB_URL = json.optString("trueloveUrl");

			SolraLixDragonApp.EXTEND_FANGTUAN_NUM = json.optInt("extFtuanNumber");

			SolraLixDragonApp.fansNum = json.optInt("fansnum");
			// This fan-count broadcast goes out through Context on every parsed response; the menu
			// update below goes through LocalBroadcastManager, and only when isBroad was set.
			SolraLixDragonApp.app.sendBroadcast(new Intent("com.solralix.fansnum.action"));

		}
		if (isBroad)
			LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(new Intent("com.solralix.updatemenu"));

		return page;
	}

}
