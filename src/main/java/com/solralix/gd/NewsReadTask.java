package com.solralix.gd;

import android.app.Activity;

import com.solralix.gd.entity.StarPoint;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Marks the post that opened the activity (extra "slm") as read; the result is the reply status,
 * -1 without a reply.
 */
public class NewsReadTask extends com.solralix.gd.http.AsyncTask<Void, Void, Integer> {
	private String spid;

	public NewsReadTask(Activity activity) {
		// The activity must carry a StarPoint in "slm"; without one this constructor throws a
		// NullPointerException on the calling thread.
		spid = ((StarPoint) activity.getIntent().getSerializableExtra("slm")).getId();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("spid", spid);
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.NEWSREADED), false);
		// A reply without a "status" field gives 0, not -1.
		return json == null ? -1 : json.optInt("status");
	}
}
