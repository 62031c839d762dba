/*
 * Reports a set of installed app ids to the backend and tells a listener whether the server
 * accepted them. doInBackground sends the user id, token and installIds. It returns true only when
 * the response's "status" equals Constants.REQUESTOK. onPostExecute forwards that boolean if a
 * listener was given.
 */
package com.solralix.gd.http.task;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.dLog;

import java.util.HashMap;

import org.json.JSONObject;

public class InstallAppTask extends AsyncTask<Void, Void, Boolean>{
	private String installIds;
	private InStallListener listener;
	public interface InStallListener{
		public void installResult(boolean success);
	}
	public InstallAppTask(String installIds, InStallListener listener) {
		this.installIds = installIds;
		this.listener = listener;
	}
	@Override
	protected Boolean doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = "http://api.backend.example/app/istarline/install.json";
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		// installIds is sent as one string; this class does not split or check it.
		paras.put("instappids", installIds);
		url = ServerStub.buildURL(paras, url);
		dLog.i("url", "url");
		JSONObject json = ServerStub.JSONRequest(url, true, false);
		// A missing response or any other status gives false; optInt returns 0 when "status" is
		// absent.
		if(json != null && json.optInt("status") == Constants.REQUESTOK){
			return true;
		}
		return false;
	}
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// With a null listener the result is dropped.
		if(listener != null){
			listener.installResult(result);
		}
	}
}
