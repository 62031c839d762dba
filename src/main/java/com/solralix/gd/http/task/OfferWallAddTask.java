/*
 * Reports an offer-wall score to the server for the signed-in user, together with kid and loc, and
 * gives the score value the server sends back to an optional AddScoreListener.
 */
package com.solralix.gd.http.task;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

public class OfferWallAddTask extends
AsyncTask<Void, Void, Integer> {

	private int score;
	private int kid;
	private String loc;
	
	AddScoreListener listener;
	
	
	public OfferWallAddTask(int score, int kid, String loc, AddScoreListener listener) {
		this.score = score;
		this.kid = kid;
		this.loc = loc;
		this.listener = listener;
	}


	@Override
	protected Integer doInBackground(
			Void... arg0) {
		return addScore();
	}

	
	private int addScore(){
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = "http://apiv3.appserver.example/ixingji/istarline/imap.json";
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("appid", Constants.PID);
		// The score travels in the parameter named z.
		paras.put("z", String.valueOf(score));
		paras.put("kid", String.valueOf(kid));
		paras.put("loc", loc);
		url = ServerStub.buildURL(paras, url);
		JSONObject json = ServerStub.JSONRequest(
				url, true, false);
		if (json != null) {
			JSONObject gjson = json.optJSONObject("attachment");
			Integer status = json.optInt("status");
			// Only a status of 200 with an attachment yields a score; for example status 200 with
			// attachment score 50 gives 50, while any other status, a missing attachment or no
			// response gives 0.
			if (gjson != null && status == 200) {
				return gjson.optInt("score");
			}
		}
		return 0;
	}

	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// The listener is optional; the request is still sent without it.
		if(listener != null){
			listener.onPostAddScore(result);
		}
	}
	
	public interface AddScoreListener{
		public void onPostAddScore(int score);
	}
}
