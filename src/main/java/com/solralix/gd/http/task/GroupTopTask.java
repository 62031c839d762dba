/*
 * Sends a request to pin or unpin a group entry and reports success to a callback. doInBackground
 * calls requestTopGroup, which sends the user id, token, ftid and top value and returns the
 * response's "status", or -1 with no response. onPostExecute treats exactly 200 as success, shows
 * a success or failure toast on the application context, then calls postGroupTop.
 */
package com.solralix.gd.http.task;

import android.widget.Toast;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

public class GroupTopTask extends AsyncTask<Void, Void, Integer>{
	

	/**
	 * Sent as-is as the "top" query value; this class does not check its contents.
	 */
	private String top;
		
	private String ftid;
	
	public interface GroupTopCallback{
		public void postGroupTop(boolean success);
	}
	
	private GroupTopCallback callback;

	public GroupTopTask(String top, String ftid, GroupTopCallback callback) {
		this.top = top;
		this.ftid = ftid;
		this.callback = callback;
	}

	
	@Override
	protected Integer doInBackground(Void... params) {
		
		return requestTopGroup();
		
	}

	private Integer requestTopGroup() {
		String url = "http://api.backend.example/app/iftuan/topftuan.json";
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("ftid", ftid);
		paras.put("top", top);
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true, false);
		// -1 marks "no JSON". optInt gives 0 when "status" is absent, so both cases count as
		// failure.
		return json != null ? json.optInt("status") : -1;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// The literal 200 is compared directly; any other status, including -1 and 0, takes the
		// failure branch.
		if (result == 200) {
			Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.success), Toast.LENGTH_LONG).show();
			// Called after the toast, and without a null check on callback.
			callback.postGroupTop(true);
		} else {
			Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.failed), Toast.LENGTH_LONG).show();
			callback.postGroupTop(false);
		}
	}
}
