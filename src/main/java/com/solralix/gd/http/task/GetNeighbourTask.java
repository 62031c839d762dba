/*
 * Fetches one page of nearby users from the backend and hands the parsed result to the caller's
 * callback. doInBackground delegates to getAroundusers, which builds the query from the app-wide
 * user id and token plus the caller's start offset, requests JSON, and fills an Aroundusers from
 * the "attachment" object. onPostExecute then passes that object to NeighbourCallback, or null
 * when no JSON came back.
 */
package com.solralix.gd.http.task;

import android.content.Context;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.entity.Aroundusers;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

public class GetNeighbourTask extends AsyncTask<Void, Void, Aroundusers> {
	
	/**
	 * Page size sent as the "size" query value; it is kept as a string because every query value
	 * goes into a String map.
	 */
	public static final String DEFAULT_SIZE = "20";
	
	private  String start;
	
	public interface NeighbourCallback{
		public void getNeighbour(Aroundusers neighbours);
	}
	
	private NeighbourCallback callback;

	public GetNeighbourTask(String start, Context context, NeighbourCallback c) {
		this.start = start;
		callback = c;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Aroundusers result) {
		super.onPostExecute(result);
		// The callback is called without a null check, so a null callback throws here; it must
		// also handle a null result.
		callback.getNeighbour(result);
	}
	
	@Override
	protected Aroundusers doInBackground(Void... params) {
		return getAroundusers();
	}
	
	private Aroundusers getAroundusers() {
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = "http://api.backend.example/app/itracks/arounds";
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("start", start);
		paras.put("size", DEFAULT_SIZE);
		// "luid" carries the same id as "uid".
		paras.put("luid", SolraLixDragonApp.myuserid);
		paras.put("appid", Constants.PID);
		url = ServerStub.buildURL(paras, url);
		JSONObject json = ServerStub.JSONRequest(url, true, false);
		Aroundusers aroundusers;
		// A missing response gives null, but a response without "attachment" still yields a new
		// Aroundusers, filled from the null that optJSONObject returns.
		if (json != null) {
			aroundusers = new Aroundusers();
			JSONObject jsonObecjt = json.optJSONObject("attachment");
			aroundusers.fillThis(jsonObecjt);
		} else {
			aroundusers = null;
		}
		return aroundusers;
	}

}
