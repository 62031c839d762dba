/*
 * Loads one page of a user ranking from the backend and delivers it as a list of UserInfo to a
 * callback. doInBackground calls getSignRank, which sends the user id and token with the start
 * offset and a page size of 30. It then turns each entry of "attachment"."users" into a UserInfo.
 * A failed request or missing data yields an empty list, never null.
 */
package com.solralix.gd.http.task;

import android.app.Dialog;
import android.content.Context;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.ServerStub;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetSignRankTask extends AsyncTask<Void, Void, ArrayList<UserInfo>> {
	
	/**
	 * Page size for each request, so start offsets are expected to step in thirties.
	 */
	public static final String DEFAULT_SIZE = "30";
	
	private  String start;
	
	private  boolean reload;
	
	private  Context context;
	
	private  Dialog waiting;
	
	public interface SignRankCallback{
		public void getSignRank(ArrayList<UserInfo> users);
	}
	
	private SignRankCallback callback;

	/**
	 * reload and context are stored, but no method here reads them.
	 */
	public GetSignRankTask(String start, boolean reload, Context context, SignRankCallback c) {
		this.start = start;
		this.reload = reload;
		this.context = context;
		callback = c;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(ArrayList<UserInfo> result) {
		super.onPostExecute(result);
		// No null check on callback; passing null to the constructor makes this throw.
		callback.getSignRank(result);
		
	}
	
	@Override
	protected ArrayList<UserInfo>  doInBackground(Void... params) {
		return getSignRank();
	}
	
	private ArrayList<UserInfo> getSignRank() {
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = "http://api.backend.example/app/itruelove/rank.json";
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("start", start);
		paras.put("size", DEFAULT_SIZE);
		url = ServerStub.buildURL(paras, url);
		JSONObject json = ServerStub.JSONRequest(url, true, false);
		// Stays empty unless the response has both "attachment" and a "users" array, so callers
		// can iterate the result without a null check.
		ArrayList<UserInfo> users = new ArrayList<UserInfo>();
		if (json != null) {
			JSONObject jsonObecjt = json.optJSONObject("attachment");
			if (jsonObecjt != null) {
				JSONArray usersJson = jsonObecjt.optJSONArray("users");
				if (usersJson != null) {
					// One UserInfo per array slot in order, so a 3-element "users" array gives a
					// 3-element list. A slot that is not an object gives null from optJSONObject;
					// that null is still passed to fillThis and the user is still added.
					for (int i = 0; i < usersJson.length(); i++) {
						UserInfo user = new UserInfo();
						JSONObject userJson = usersJson.optJSONObject(i);
						user.fillThis(userJson);
						users.add(user);
					}
				}
			}
		}
		return users;
	}

}
