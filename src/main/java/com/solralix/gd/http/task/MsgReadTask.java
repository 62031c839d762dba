/*
 * Marks messages as read on the server for the signed-in user, sending its uid, token and the ids
 * string, and reports the reply's status code to an optional MsgReadCallback.
 */
package com.solralix.gd.http.task;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

public class MsgReadTask extends
		AsyncTask<Void, Void, Integer> {
	String ids;
	
	MsgReadCallback callback;
	
	/**
	 * With this constructor the callback stays null, so the status is not reported.
	 */
	public MsgReadTask(String ids) {
		this.ids = ids;
	}
	

	public MsgReadTask(String ids, MsgReadCallback callback) {
		this.ids = ids;

		this.callback = callback;
	}
	
	
	@Override
	protected Integer doInBackground(
			Void... params) {
		return sendReadRequest();
	}
	
	
	private Integer sendReadRequest() {
		String url = "http://apiv3.appserver.example/imessage/read.json";
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("ids", ids);

		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(
				paras, url), true, false);
		// 0 stands for no response; otherwise the reply's status field is returned, itself 0 when
		// absent because optInt defaults to 0.
		if (json != null) {
			return json.optInt("status");
		}
		return 0;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (callback != null) {
			// The callback gets back the same ids string the task was created with, so one
			// callback can tell several requests apart.
			callback.onPostMsgReadStatus(ids, result);
		}
 	}
	
	
	public interface MsgReadCallback {
		public void onPostMsgReadStatus(String msgIds, int status);
	}

	

}
