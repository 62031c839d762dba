/*
 * Sends one request to the mila endpoint with the user id, token and app id, and only logs whether
 * it worked; no callback is involved. Success needs both a REQUESTOK status and a non-null
 * attachment object.
 */
package com.solralix.gd.http.task;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.dLog;

import java.util.HashMap;

import org.json.JSONObject;

public class StartMiLaTask extends
		AsyncTask<Void, Void, Boolean> {

	@Override
	protected Boolean doInBackground(Void... paramVarArgs) {
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = "http://api.fanclub.example/fanclub/istarline/mila.json";
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("appid", Constants.PID);
		url = ServerStub.buildURL(paras, url);
		dLog.i("url", url);
		JSONObject json = ServerStub.JSONRequest(url, true, false);
		if (json != null) {
			JSONObject attachment = json.optJSONObject("attachment");
			// A REQUESTOK status with no attachment still counts as failure.
			if (attachment != null && json.optInt("status") == Constants.REQUESTOK) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			dLog.i("mila","start mila sucess!");
		}else {
			dLog.i("mila","start mila fail!");
		}
	}
}
