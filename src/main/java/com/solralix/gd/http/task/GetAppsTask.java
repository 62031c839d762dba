/*
 * Fetches recommended apps for the current user while DialogAsyncTask works with the given
 * Activity, and hands the list to a GetAppsInfo callback. The request sends the user id, token,
 * the PID constant and an mtfs field. The attachment is parsed through AppDatas into AppItem
 * entries.
 */
package com.solralix.gd.http.task;

import android.app.Activity;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.data.AppDatas;
import com.solralix.gd.entity.AppItem;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.DialogAsyncTask;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.dLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取app列表
 * 
 */
public class GetAppsTask extends DialogAsyncTask<Void, Void, ArrayList<AppItem>>{
	
	//获取app回调接口类
	public interface GetAppsInfo{
		void onpostAppsInfo(ArrayList<AppItem> apps);
	}
	/**
	 * Public, so it can be replaced or cleared before the task finishes; onPostExecute checks it
	 * for null.
	 */
	public GetAppsInfo getApps;
	public GetAppsTask(Activity context,GetAppsInfo getApps) {
		super(context);
		this.getApps=getApps;
	}

	@Override
    protected ArrayList<AppItem> doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		
		String url = "http://apiv3.ixingji.com/ixingji/starline/apprecommend.json";
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		
		paras.put("mtfs", "300-200");
		paras.put("pid", Constants.PID);
		
		url = ServerStub.buildURL(paras, url);
		dLog.i("url", url);
		JSONObject json = ServerStub.JSONRequest(url, true, false);
		ArrayList<AppItem> items;
		if (json != null) {
			JSONObject jsonObecjt = json.optJSONObject("attachment");
			AppDatas ads = new AppDatas();
			ads.fillThis(jsonObecjt);
			items = ads.getItems();
		}else {
			items = new ArrayList<AppItem>();
		}
		return items;
	}
	
	@Override
	protected void onPostExecute(ArrayList<AppItem> result) {
		super.onPostExecute(result);
		if (getApps!=null) {
			getApps.onpostAppsInfo(result);
		}
	}
}
