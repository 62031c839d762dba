/*
 * Sends one request that registers push for the given spid under the current user and the global
 * Constants.SID. A success toast is shown only when the response status is 200.
 */
package com.solralix.gd.http.task;

import android.widget.Toast;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

public class PushNewsTask extends AsyncTask<Void, Void, Integer> {
	
	String spid;

	public PushNewsTask(String spid) {
		super();
		this.spid = spid;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = Constants.PUSH_NEWS;

		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("spid", spid);
		paras.put("sid", Constants.SID);
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true, false);
		// A missing response maps to 0, which, like any status other than 200, shows the failure
		// toast.
		return json != null?json.optInt("status"):0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		switch (result) {
		case 200:
			Toast.makeText(SolraLixDragonApp.app, "设置推送成功!", Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(SolraLixDragonApp.app, "设置推送失败!", Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
