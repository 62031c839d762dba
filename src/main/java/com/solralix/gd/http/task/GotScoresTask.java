/*
 * Fetches the user's score entries from the backend and returns them to a listener. It extends
 * DialogAsyncTask and passes the activity to its constructor. doInBackground sends the current
 * user's id and token and converts "attachment" with AddScore.getScoreItems. A failed request or
 * missing "attachment" yields an empty list.
 */
package com.solralix.gd.http.task;

import android.app.Activity;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.data.AddScore;
import com.solralix.gd.http.DialogAsyncTask;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.dLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class GotScoresTask extends DialogAsyncTask<Void, Void, ArrayList<AddScore> >{
	
	public interface GetScoreListener{
		public void getScores(ArrayList<AddScore> scores);
	}
	
	GetScoreListener mListener;
		
	/**
	 * The activity goes only to the DialogAsyncTask constructor; this class keeps no reference to
	 * it.
	 */
	public GotScoresTask(Activity context, GetScoreListener listener) {
		super(context);
		this.mListener = listener;
	}

	@Override
	protected ArrayList<AddScore>  doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = "http://api.backend.example/app/istarline/gotscores.json";
		// Depends on SolraLixDragonApp.user being set; a null user throws before any request.
		paras.put("uid", SolraLixDragonApp.user.getId());
		paras.put("token",SolraLixDragonApp.token);
		url = ServerStub.buildURL(paras, url);
		dLog.i("url", url);
		// Uses the two-argument JSONRequest overload, unlike the three-argument call in the
		// sibling tasks.
		JSONObject json = ServerStub.JSONRequest(url, false);
		if(json != null){
			json = json.optJSONObject("attachment");
			if(json != null)return AddScore.getScoreItems(json);
		}
		// Empty list, not null, so getScores callers can iterate without a check.
		return new ArrayList<AddScore>();
	}
	@Override
	protected void onPostExecute(ArrayList<AddScore> result) {
		// super.onPostExecute runs before the listener.
		super.onPostExecute(result);
		if(mListener != null){
			mListener.getScores(result);
		}
	}
}
