/*
 * Fetches the discovery list of ads for the current user and reports it to an AdListListener:
 * onPostAdListData when data arrived, onNoData otherwise. The request carries the user id, token
 * and the PID and SID constants. The URL is built in one of two forms chosen by mainApp.
 */
package com.solralix.gd.http.task;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.data.FindData;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取广告列表
 *
 */
public class GetAdListTask extends AsyncTask<Void, Void, FindData>{
	
	//回调接口
	public interface AdListListener{
		void onPostAdListData(FindData data);
		void onNoData();
	}
	private AdListListener listener;
	/**
	 * 构造方法
	 * @param listener 回调监听者
	 */
	public GetAdListTask(AdListListener listener) {
		this.listener = listener;
	}

	/**
	 * Stays false when the one-argument constructor is used, which selects buildURL.
	 */
	private boolean mainApp;

	/** mainApp: the main app's URL form, without this app's package name */
	public GetAdListTask(AdListListener listener, boolean mainApp) {
		this(listener);
		this.mainApp = mainApp;
	}

	@Override
	protected FindData doInBackground(Void... params) {
		FindData data = null;
		HashMap<String, String> paras = new HashMap<String, String>();
		
		String url = "http://apiv3.ixingji.com/ixingji/idiscovery/gets.json";
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("pid", Constants.PID);
		paras.put("sid", Constants.SID);
		url = mainApp ? ServerStub.buildSpecialURL(paras, url) : ServerStub.buildURL(paras, url);
		JSONObject json = ServerStub.JSONRequest(url, true,false);
		// data stays null unless the reply has an attachment object, and a null data routes the
		// listener to onNoData.
		if (json != null && json.optJSONObject("attachment") != null) {
			JSONObject values = json.optJSONObject("attachment");
			data = new FindData();
			data.fillThis(values);
		}
		
		return data;
	}
	
	
	
	@Override
	protected void onPostExecute(FindData data) {
		super.onPostExecute(data);
		if (listener != null) {
			if (data != null) {
				listener.onPostAdListData(data);
			}else {
				listener.onNoData();
			}
		}
	}
}
