/*
 * Fetches a list of admin notices off the main thread and hands them to a caller-supplied
 * callback. The first argument to execute is sent as the request id, together with the app's user
 * id and token and fixed constants. The JSON reply's "attachment.tasks" array is parsed into
 * notices, and onPostExecute passes them on with the refreshType given at construction.
 */
package com.solralix.gd.http.task;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.entity.AdminNotice;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AdminNoticeTask extends AsyncTask<String, Void, List<AdminNotice>>{


	/**
	 * Values meant for refreshType, which this class only carries through to the callback
	 * unchanged.
	 */
	public static final int PUSH  = 1;
	public static final int PULL = 0;
	private GetTaskCallback callback;
	private int refreshType ;
	public AdminNoticeTask(GetTaskCallback callback, int refreshType) {
		this.callback = callback;
		this.refreshType = refreshType;
	}
	
	@Override
	protected void onPostExecute(List<AdminNotice> result) {
		super.onPostExecute(result);
		callback.postTaskList(result, refreshType);
	}


	@Override
	protected List<AdminNotice> doInBackground(String... params) {
		// execute needs at least one argument, or params[0] throws.
		return  getNoice(params[0]);
	}

	private List<AdminNotice> getNoice(String id){
		
		HashMap<String, String> paras = new HashMap<String, String>();
		String url  = "http://apiv3.example/api/imanager/starline/gettasks.json";
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("appid", Constants.PID);
		paras.put("sid", Constants.SID);
		paras.put("id", id);
		paras.put("mtfs", "300-150");
		paras.put("size", "20");

		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true, false);
		// Starts empty, so a null reply or a missing attachment yields an empty list rather than
		// null.
		List<AdminNotice> notices = new ArrayList<AdminNotice>();
		if(json != null){
			JSONObject attachment = json.optJSONObject("attachment");
			if(attachment != null){
				notices = AdminNotice.fromJson(attachment.optJSONArray("tasks"));
			}
		}
		return notices;
	}
	
	
	public interface GetTaskCallback{
		
		public void postTaskList(List<AdminNotice> result, int refreshType);
	}
	
}
