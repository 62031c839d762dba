/*
 * Refreshes discovery data in the background. startFind runs on a new thread, fetches the
 * recommended apps and then the discovery data, and stores both in static fields. It adds their
 * unread counts, records those counts with UserNotifyTool, then always sends a local
 * "updatebubble" broadcast keyed TYPE_FIND. Both requests send uid, token and pid, and yield null
 * when no JSON comes back.
 */
package com.solralix.gd;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solralix.gd.data.AppDatas;
import com.solralix.gd.data.FindData;
import com.solralix.gd.entity.AppItem;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.dLog;
import com.solralix.local.UserNotifyTool;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class FindModule {
	public static FindData findData;
	/**
	 * Cleared and refilled in place, never reassigned, so code holding this list sees the new
	 * items.
	 */
	public static ArrayList<AppItem> scoreApps = new ArrayList<AppItem>();
	public static AppDatas appDatas = null;

	public static void startFind() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				int newNum = 0;
				appDatas = getRecommendApps();
				if (appDatas != null) {
					scoreApps.clear();
					scoreApps.addAll(appDatas.getItems());
					int unreadAppNum = appDatas.getUnReadNum();
					// Example: 3 unread apps and 2 discovery updates record an app count of 3 and
					// a find count of 5; with both at zero, neither count is set.
					newNum += unreadAppNum;
					if (unreadAppNum > 0) {
						UserNotifyTool.setNewAppCount(unreadAppNum);
					}
				}

				findData = getDiscovery();
				if (findData != null) {
					newNum += findData.getUpdateNum();
				}
				if (newNum > 0) {
					UserNotifyTool.setNewFindCount(newNum);
				}
				// Sent even when both requests return null, so listeners refresh either way.
				Intent intent = new Intent("com.solralix.gd.updatebubble.action");
				intent.putExtra("update_key", UserNotifyTool.TYPE_FIND);
				LocalBroadcastManager.getInstance(SolraLixDragonApp.app)
						.sendBroadcast(intent);
			}
		}).start();
	}

	private static AppDatas getRecommendApps() {
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = Constants.MORE_APP_URL;
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("mtfs", "300-200");
		paras.put("pid", Constants.PID);
		url = ServerStub.buildURL(paras, url);
		dLog.i("url", url);
		JSONObject json = ServerStub.JSONRequest(url, true, false);
		if (json != null) {
			JSONObject jsonObecjt = json.optJSONObject("attachment");
			AppDatas datas = new AppDatas();
			// A response without "attachment" still yields an AppDatas, filled from whatever
			// optJSONObject returns.
			datas.fillThis(jsonObecjt);
			return datas;
		}
		return null;
	}

	private static FindData getDiscovery() {
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = Constants.GET_ADLIST_URL;
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("pid", Constants.PID);
		paras.put("sid", Constants.SID);
		url = ServerStub.buildURL(paras, url);
		JSONObject json = ServerStub.JSONRequest(url, true, false);
		FindData data = null;
		// Returns null both when the request gives no JSON and when the response has no
		// "attachment" object.
		if (json != null && json.optJSONObject("attachment") != null) {
			JSONObject values = json.optJSONObject("attachment");
			data = new FindData();
			data.fillThis(values);
		}
		return data;
	}

}
