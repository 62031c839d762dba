/*
 * Loads one page of collected items, either the signed-in user's own or another user's, and hands
 * the parsed Collects to a GetDaysCallBack. onPreExecute shows a waiting dialog only when reload
 * is false, and onPostExecute dismisses it if it is showing. doInBackground picks the endpoint and
 * parameters by comparing uid with the current user's id, then parses the reply into Collects.
 */
package com.solralix.gd.http.task;

import android.app.Dialog;
import android.content.Context;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.entity.Collects;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.DialogMag;

import java.util.HashMap;

import org.json.JSONObject;

public class MyFavTask extends
AsyncTask<Void, Void, Collects> {

	private GetDaysCallBack callback;

	private Dialog waiting;

	private String start;
	
	
	/**
	 * True for a refresh; it suppresses the waiting dialog and is passed back through both
	 * callback methods.
	 */
	private boolean reload;

	private Context context;
	

	private String uid;
	
	public MyFavTask(String start, boolean reload,
			GetDaysCallBack callback, Context context, String uid) {
		this.start = start;
		this.reload = reload;
		this.callback = callback;
		this.context = context;
		this.uid = uid;
	}
	
	@Override
	protected void onPostExecute(Collects rslt) {
		super.onPostExecute(rslt);
		if (waiting != null && waiting.isShowing()) {
			waiting.dismiss();
		}
		// A null result or one with no day groups counts as no data, so noData is called instead
		// of getDays.
		if (rslt != null && rslt.getDayCollects().size() > 0) {
			callback.getDays(rslt, reload);
		} else {
			callback.noData(reload);
		}

	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (!reload) {
			waiting = DialogMag.buildDialog2(context,
					context.getString(R.string.prompt),
					context.getString(R.string.waiting));
			waiting.show();
		}
	}
	
	
	@Override
	protected Collects doInBackground(Void... arg0) {
		return getCollects(start);
	}
	
	
	private Collects getCollects(String start) {
		String url;
		HashMap<String, String> paras;
		paras = new HashMap<String, String>();

		// Own collections use the my endpoint with uid and token; any other uid goes to the
		// othercollect endpoint as touid with no token. Example: a uid equal to the signed-in
		// user's id selects the first branch.
		if (uid.equals(SolraLixDragonApp.user.getId())) {
			url = "http://apiv3.appserver.example/ixingji/collect/my.json";
			paras.put("uid", uid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("start", start);
			paras.put("size", DEFAULT_SIZE);
			paras.put("appid", Constants.PID);
			paras.put("pmtfs", "300-250,300-150,300-0");
			paras.put("mmtfs", "400-200");
			paras.put("vmtfs", "300-250,300-150,400-200");
			paras.put("psize", "6");
		} else {
			url = "http://apiv3.appserver.example/ixingji/starline/othercollect.json";
			paras.put("touid", uid);
			paras.put("start", start);
			paras.put("size", DEFAULT_SIZE);
			paras.put("appid", Constants.PID);
			paras.put("pmtfs", "300-250,300-150,300-0");
			paras.put("mmtfs", "300-250,300-150,400-200");
			paras.put("vmtfs", "300-250,300-150,400-200");
			paras.put("psize", "6");
		}
		JSONObject json = ServerStub.JSONRequest(
				ServerStub.buildURL(paras, url), true, false);
		// The Collects is built and parsed even when json is null; whether it ends up with day
		// groups decides which callback runs.
		Collects temp = new Collects();
		temp.parseJSON(json);
		return temp;
	}
	
	

	/**
	 * Page size sent in the size parameter of both requests.
	 */
	public static final String DEFAULT_SIZE = "7";

	public interface GetDaysCallBack {
		public void getDays(Collects collects, boolean reload);

		public void noData(boolean reload);
	}
}
