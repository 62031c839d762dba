/*
 * Fetches a page of Freaders for one spid in the background and delivers it to a FreadersCallback
 * on the UI thread. getFreader chooses between a full list and a sample list from request_args. It
 * sends the current user's id and token with the paging and type fields, then parses the
 * attachment into a Freaders object.
 */
package com.solralix.gd.http.task;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.entity.Freaders;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取明星
 * 
 */
public class FreaderTask extends AsyncTask<Void, Void, Freaders> {
	//timeline type
	public static final int TIMELINE_TYPE = 2;
	public static final int MUSIC_TYPE = 7;
	public static final String SAMPLE_SIZE = "7";
	public static final String DETAIL_SIZE = "20";
	private String spid;
	private String start;
	private int request_args;
 
	private int type;

	private FreadersCallback callback;

	public FreaderTask(String spid, String start, int request_args,
			FreadersCallback callback, int type) {
		this.spid = spid;
		this.start = start;
		this.request_args = request_args;
		this.callback = callback;
		this.type = type;
	}

	@Override
	protected Freaders doInBackground(Void... params) {
		return getFreader();
	}

	@Override
	protected void onPostExecute(Freaders result) {
		super.onPostExecute(result);
		callback.postFreaders(result);
	}

	private Freaders getFreader() {
		HashMap<String, String> paras;
		paras = new HashMap<String, String>();
		String url;
		// A request_args of 1 asks for the full list in pages of DETAIL_SIZE (20); any other value
		// asks for the short list of SAMPLE_SIZE (7). The same value is also passed to fillThis.
		if (request_args == 1) {
			url = "http://apiv3.ixingji.com/ixingji/starline/getallfreader.json";
			paras.put("size", DETAIL_SIZE);
		} else {
			url = "http://apiv3.ixingji.com/ixingji/starline/getfreader.json";
			paras.put("size", SAMPLE_SIZE);
		}
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("start", start);
		paras.put("spid", spid);
		paras.put("type", String.valueOf(type));

		JSONObject json = ServerStub.JSONRequest(
				ServerStub.buildURL(paras, url), true, false);
		// A Freaders is returned even when the request fails, so the callback gets an unfilled
		// object rather than null.
		Freaders freaders = new Freaders();
		if (json != null) {
			JSONObject jsonFreaders = json.optJSONObject("attachment");
			freaders.fillThis(jsonFreaders, request_args);
		}
		return freaders;
	}

	public interface FreadersCallback {
		void postFreaders(Freaders freaders);
	}
}
