/*
 * Sends a follow or unfollow request for appId in the background and reports the outcome: a follow
 * success parses the reply's attachment into a MyGroup, an unfollow success reports only childId,
 * and any failure shows a toast and calls no callback.
 */
package com.solralix.gd.http.task;

import android.widget.Toast;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.entity.MyGroup;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Follows (status 0) or unfollows (any other status) the star app appId; childId is handed back.
 */
public class AttentionTask extends AsyncTask<Void, Void, JSONObject> {
	public static final String CANCEL_ATTENTION = Constants.BASE_URL + "svc/iapp/cancelattention.json";
	/**
	 * childId is never sent to the server; it is carried so the caller can match the answer to its
	 * row.
	 */
	private int status, childId, appId;
	private AttentionCallback callback;

	public AttentionTask(int status, int childId, int appId, AttentionCallback callback) {
		this.status = status;
		this.childId = childId;
		this.appId = appId;
		this.callback = callback;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("fappid", String.valueOf(appId));
		// status 0 picks ADD_ATTENTION; any other value, e.g. 1, picks CANCEL_ATTENTION.
		return ServerStub.JSONRequest(ServerStub.buildSpecialURL(paras,
				status == 0 ? Constants.ADD_ATTENTION : CANCEL_ATTENTION), true, false);
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		super.onPostExecute(json);
		// A null reply and a non-OK status are treated alike.
		if (json == null || json.optInt("status") != Constants.REQUESTOK) {
			// Uses the application context, so the toast can show even when the calling screen is
			// gone.
			Toast.makeText(SolraLixDragonApp.app, R.string.failed, Toast.LENGTH_SHORT).show();
		} else if (status == 0) {
			MyGroup group = new MyGroup();
			group.fillThis(json.optJSONObject("attachment"));
			callback.onPostAttention(group, childId);
		} else {
			callback.onPostUnAttention(childId);
		}
	}

	public interface AttentionCallback {
		public void onPostAttention(MyGroup group, int childId);
		public void onPostUnAttention(int childId);
	}
}
