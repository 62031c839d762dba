/*
 * Publishes a post in the background. publish puts the id and selection parameters in the query
 * string and sends the title as the POST body. It then reduces the response to a two-element
 * array: the attachment's id (or -1) and the awarded score. onPostExecute turns that array into
 * toasts, adds any awarded score to the current user, and reports success or failure to the
 * PublishCallback.
 */
package com.solralix.gd.http.task;

import android.widget.Toast;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

public class PublishFtangTask extends AsyncTask<Void, Void, Integer[]> {
	private String sid;
	private String title;
	private String mids;
	private String mymids;
	private int ftagid;
	PublishCallback callback;

	public PublishFtangTask(String sid, String title, String mids, String mymids, int ftagid, PublishCallback callback) {
		this.mids = mids;
		this.sid = sid;
		this.title = title;
		this.mymids = mymids;
		this.ftagid = ftagid;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Integer[] result) {
		super.onPostExecute(result);
		// result[0] is -1 when there was no response or the server returned a non-200 status.
		if (result[0] != -1) {
			Toast.makeText(SolraLixDragonApp.app, R.string.publishok, Toast.LENGTH_LONG).show();
			// Only a positive score changes the user's score and shows the award toast, with $var
			// replaced by the number; a score of 5 on a user at 100 gives 105.
			if (result[1] > 0) {
				SolraLixDragonApp.user.setScore(SolraLixDragonApp.user.getScore() + result[1]);
				String str = SolraLixDragonApp.app.getString(R.string.publishscore).replace("$var", String.valueOf(result[1]));
				Toast.makeText(SolraLixDragonApp.app, str, Toast.LENGTH_LONG).show();
			}
			callback.onPostPublish(true);
		} else {
			Toast.makeText(SolraLixDragonApp.app, R.string.publisherr, Toast.LENGTH_LONG).show();
			callback.onPostPublish(false);
		}

	}

	@Override
	protected Integer[] doInBackground(Void... strings) {
		return publish(sid, title, mids);
	}

	private Integer[] publish(String sid, String title, String mid) {
		int status = -1;
		int score = 0;
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = Constants.PUBLISH;
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("sid", String.valueOf(sid));
		paras.put("mids", String.valueOf(mids));
		paras.put("mymids", String.valueOf(mymids));
		// An ftagid of 0 means no tag parameter is sent.
		if (ftagid != 0)
			paras.put("ftagid", String.valueOf(ftagid));
		url += "?" + ServerStub.buildParams(paras);

		// The map is reused for the body, so it is cleared after the query string is built;
		// without this, the query parameters would also be posted.
		paras.clear();
		paras.put("title", title);

		JSONObject json = ServerStub.postJSON(url, ServerStub.buildParams(paras));

		if (json != null) {
			status = json.optInt("status");
			if (status == 200) {
				json = json.optJSONObject("attachment");
				// On success, status is reused to hold the attachment's id; optInt gives 0 when
				// the id is absent, so a success without an id still counts as published.
				status = json.optInt("id");
				score = json.optInt("score");
			} else {
				status = -1;
			}
		}

		return new Integer[] { status, score };
	}

	public interface PublishCallback {
		public void onPostPublish(boolean published);
	}
}
