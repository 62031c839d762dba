/*
 * Sends the ftid and push values to the server on a background thread and reports the outcome on
 * the UI thread. doInBackground calls request, which adds the app's stored user id and token to
 * the query and returns the response "status", or -1 when no JSON came back. onPostExecute turns
 * that code into a toast and a boolean for the optional callback.
 */
package com.solralix.gd.http.task;

import android.app.Activity;
import android.widget.Toast;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.http.DialogAsyncTask;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

public class SetPushMessageTask extends DialogAsyncTask<Void, Void, Integer> {

	private SetPushMsgCallback callback;
	private String ftid;
	private String push;

	public interface SetPushMsgCallback {
		public void postPushMsgResult(boolean success);
	}

	public SetPushMessageTask(Activity act, String ftid, String push,
			SetPushMsgCallback callback) {
		super(act);
		this.ftid = ftid;
		this.push = push;
		this.callback = callback;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return request();
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// Only 200 counts as success. -1, 400 and 450 each show their own message and report
		// false. Any other status shows nothing and does not call the callback.
		switch (result) {
		case -1:
			Toast.makeText(SolraLixDragonApp.app,
					SolraLixDragonApp.app.getString(R.string.network_exception),
					Toast.LENGTH_LONG).show();
			if (callback != null)
				callback.postPushMsgResult(false);
			break;
		case 200:
			Toast.makeText(SolraLixDragonApp.app,
					SolraLixDragonApp.app.getString(R.string.set_wallpaper_success),
					Toast.LENGTH_LONG).show();
			if (callback != null)
				callback.postPushMsgResult(true);
			break;
		case 400:
			Toast.makeText(SolraLixDragonApp.app,
					SolraLixDragonApp.app.getString(R.string.not_members),
					Toast.LENGTH_LONG).show();
			if (callback != null)
				callback.postPushMsgResult(false);
			break;
		case 450:
			Toast.makeText(SolraLixDragonApp.app,
					SolraLixDragonApp.app.getString(R.string.has_del_group),
					Toast.LENGTH_LONG).show();
			if (callback != null)
				callback.postPushMsgResult(false);
			break;
		default:
			break;
		}
	}

	private int request() {
		String url = "http://api.fanclub.example/fanclub/iftuan/setpushmsg.json";
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("ftid", ftid);
		paras.put("push", push);
		JSONObject json = ServerStub.JSONRequest(
				ServerStub.buildURL(paras, url), true, false);
		// -1 marks a missing response. A response without "status" gives 0 from optInt, which
		// lands in the default branch.
		return json != null ? json.optInt("status") : -1;
	}
}
