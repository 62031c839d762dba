/*
 * Fetches one page of users who sent gifts for a given tid and reports them with the total to a
 * GetSenderListener. doInBackground stores the parsed UserInfo list and "total" in fields.
 * onPostExecute picks onError or onPostsenders depending on whether that list was set.
 */
package com.solralix.gd.http.task;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetSenderTask extends AsyncTask<Void, Void, Void>{
	/**
	 * Offset sent as "start"; with the fixed size of 20, a start of 40 requests the third page.
	 */
	private int start;
	private List<UserInfo> users;
	private GetSenderListener listener;
	private int total;
	private String tid;

	public GetSenderTask(int start,String tid,GetSenderListener listener) {
		super();
		this.start = start;
		this.tid = tid;
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String,String>();
		String url = Constants.GIFT_SENDERS_URL;
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("tid", tid);
		// "tt", "space" and "size" are fixed values sent with every request; only tid and start
		// vary between calls.
		paras.put("tt", "58");
		paras.put("space", "10");
		paras.put("start", String.valueOf(start));
		paras.put("size", "20");
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url),true,false);
		if (json!=null) {
			json = json.optJSONObject("attachment");
			if (json!=null) {
				total = json.optInt("total");
				JSONArray array = json.optJSONArray("list");
				// The list is created only for a non-empty array, so an empty result reaches the
				// listener as onError and the total goes unreported.
				if (array!=null&&array.length()>0) {
					users = new ArrayList<UserInfo>();
					for (int i = 0; i < array.length(); i++) {
						UserInfo u = new UserInfo();
						// Entries are added in array order, one UserInfo per index; optJSONObject
						// returns null for an entry that is not an object, and that null is what
						// fillThis receives.
						u.fillThis(array.optJSONObject(i));
						users.add(u);
					}
				}
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (users == null) {
			listener.onError();
		}else {
			listener.onPostsenders(total, users);
		}
	}
	public interface GetSenderListener{
		public void onPostsenders(int total,List<UserInfo> list);
		public void onError();
	}
}
