/*
 * Disables or re-enables one user on the server, depending on the flag. It then reports the flag
 * and the outcome to the optional listener on the UI thread.
 */
package com.solralix.gd.http.task;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 禁止、解封用户
 */
public class UserForbidTask extends AsyncTask<Void, Void, Boolean> {

	private boolean forbid;// true：解封 false：禁止
	private String duid;
	private OnForbidListener listener;

	public interface OnForbidListener {
		public void onForbidResult(boolean forbid, boolean success);
	}

	public UserForbidTask(String duid, boolean forbid, OnForbidListener listener) {
		this.duid = duid;
		this.forbid = forbid;
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		String url;
		// The same id is sent under a different key for each action: "euid" to the enable endpoint
		// and "duid" to the disable endpoint. SID, user id and token are added for both.
		if (forbid) {
			url = "http://api.fanclub.example/fanclub/imanager/starline/enableduser.json";
			paras.put("euid", duid);// 恢复的用户id
		} else {
			url = "http://api.fanclub.example/fanclub/imanager/starline/disableduser.json";
			paras.put("duid", duid);// 禁止的用户id
		}
		paras.put("sid", Constants.SID);
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		JSONObject json = ServerStub.JSONRequest(
				ServerStub.buildURL(paras, url), true, false);
		// Success only when JSON arrives with status Constants.REQUESTOK.
		return json==null?false:json.optInt("status")==Constants.REQUESTOK;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// The original flag is passed back so one listener can tell which action finished.
		if (listener != null)
			listener.onForbidResult(forbid, result);
	}

}
