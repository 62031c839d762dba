/*
 * Loads one page of visitor records from the backend and hands them to a callback. doInBackground
 * calls getVisitors, which sends the user id and token, the start offset, a page size of 20 and
 * the guid given at construction. It fills a Visitors object from the "attachment" object.
 * onPostExecute passes that object, or null when no JSON came back, to VisitorsCallback.
 */
package com.solralix.gd.http.task;

import android.app.Dialog;
import android.content.Context;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.entity.Visitors;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

public class GetVisitorsTask extends AsyncTask<Void, Void, Visitors> {
	
	public static final String DEFAULT_SIZE = "20";
	
	private  String start;
	
	private  boolean reload;
	
	private  Context context;
	
	private String guid;
	
	private  Dialog waiting;
	
	public interface VisitorsCallback{
		public void getVisitors(Visitors visitors);
	}
	
	private VisitorsCallback callback;

	/**
	 * Argument order is guid then start; both are strings, so swapping them still compiles and
	 * only shows up in the query sent.
	 */
	public GetVisitorsTask(String guid, String start, boolean reload, Context context, VisitorsCallback c) {
		this.start = start;
		// reload and context are stored, but no method here reads them.
		this.reload = reload;
		this.context = context;
		callback = c;
		this.guid = guid;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Visitors result) {
		super.onPostExecute(result);
		// No null check on callback, and a failed request arrives here as null.
		callback.getVisitors(result);
	}
	
	@Override
	protected Visitors doInBackground(Void... params) {
		return getVisitors();
	}
	
	private Visitors getVisitors() {
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = "http://api.backend.example/app/userinfo/visitor.json";
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("start", start);
		paras.put("size", DEFAULT_SIZE);
		// guid is sent unchanged; a null guid goes to buildURL as a null map value.
		paras.put("guid", guid);
		url = ServerStub.buildURL(paras, url);
		JSONObject json = ServerStub.JSONRequest(url, true, false);
		Visitors visitors;
		// Only a missing response gives null. A response without "attachment" still produces a
		// Visitors, filled from null.
		if (json != null) {
			visitors = new Visitors();
			JSONObject jsonObecjt = json.optJSONObject("attachment");
			visitors.fillThis(jsonObecjt);
		} else {
			visitors = null;
		}
		return visitors;
	}

}
