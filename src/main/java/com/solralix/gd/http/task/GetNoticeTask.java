/*
 * Loads one page of the user's notices from the backend and returns them to a callback, tagged
 * with the refresh type given at construction. The id passed to execute is sent as the "id" query
 * value, alongside fixed size and format parameters. Parsing goes through Notice.fromJson on the
 * "notices" array. When the request fails or has no "attachment", the result is an empty list
 * rather than null.
 */
package com.solralix.gd.http.task;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.entity.Notice;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GetNoticeTask extends AsyncTask<String, Void, List<Notice>> {
	
	public static final String NOTICE_DEFAULT_SIZE = "20";
	
	/**
	 * PULL and PUSH are values for refreshType, which this task never reads; it only passes it
	 * back to postNotices so the caller can tell which refresh finished.
	 */
	public static final int PULL = 0;
	
	public static final int PUSH = 1;
	
	private GetNoticesCallback callback;
	
	private int refreshType;

	public interface GetNoticesCallback{
		public void postNotices(List<Notice> notices, int refreshtype);
	}

	public GetNoticeTask(GetNoticesCallback callback, int refreshType) {
		super();
		this.callback = callback;
		this.refreshType = refreshType;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(List<Notice> result) {
		super.onPostExecute(result);
		// No null check on callback; a task built with a null callback throws here.
		callback.postNotices(result, refreshType);
	}

	@Override
	protected List<Notice> doInBackground(String... params) {
		// execute must be given at least one string, or params[0] throws
		// ArrayIndexOutOfBoundsException.
		return getNoice(params[0]);
	}
	
	private List<Notice> getNoice(String id) {
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = "http://api.backend.example/imessage/my.json";
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("id", id);
		paras.put("size", NOTICE_DEFAULT_SIZE);
		// These fixed values are sent unchanged on every request.
		paras.put("mvmtfs", "400-100");
		paras.put("appid", Constants.PID);
		paras.put("pmtfs", "300-150,300-0");
		paras.put("mvsize", "1");
		paras.put("psize", "1");
		url = ServerStub.buildURL(paras, url);
		JSONObject json = ServerStub.JSONRequest(url, true, false);
		// Starts as an empty list so a failed request or missing "attachment" reaches the callback
		// as empty, not null; only a successful parse replaces it with whatever Notice.fromJson
		// returns.
		List<Notice> notices = new ArrayList<Notice>();
		if (json != null) {
			if (json.optJSONObject("attachment") != null) {
				notices = Notice.fromJson(json.optJSONObject("attachment").optJSONArray("notices"));
			}
		}
		return notices;
	}

}
