/*
 * Sends a background request that asks the server to add a follow, for the current user, of the
 * account id in SolraLixDragonApp.STARSINAUID. The result is the server's "status", or null when
 * no response arrived. onPostExecute ignores it, so callers get no feedback.
 */
package com.solralix.gd.http.task;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

public class FollowSina extends AsyncTask<Void, Void, Integer>{

	@Override
	protected Integer doInBackground(Void... arg0) {
		
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = "http://apiv3.ixingji.com/ixingji/third/addsinafollow.json";

		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("sinauid", SolraLixDragonApp.STARSINAUID);
		
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true, false);
		
		// The return type is Integer, so null can be returned for a missing response; nothing
		// reads this value afterwards.
		return json!=null?json.optInt("status"):null;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		
		
	}
}
