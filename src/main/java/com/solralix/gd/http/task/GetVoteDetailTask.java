/*
 * Fetches the details of one vote by id and reports it to a GetVoteListener. doInBackground
 * returns a Vote only when the response status equals Constants.REQUESTOK and an "attachment"
 * object is present. Every other outcome returns null, which onPostExecute turns into onError.
 */
package com.solralix.gd.http.task;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.entity.Vote;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

public class GetVoteDetailTask extends AsyncTask<Void, Void, Vote> {
	private long vid;
	
	public interface GetVoteListener{
		public void onPostVote(Vote vote);
		public void onError();
	}
	GetVoteListener listener;
	
	
	public GetVoteDetailTask(long vid,GetVoteListener listener){
		this.vid = vid;
		this.listener = listener;
	}
	
	
	@Override
	protected Vote doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String,String>();
		String url = Constants.VOTE_DETAIL_URL;
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("vid", String.valueOf(vid));
		// A fixed value sent with every detail request, the same one GetVoteListTask sends.
		paras.put("pmtfs", "300-150,300-0");
		JSONObject json = null;
		// Uses the two-argument JSONRequest overload rather than the one with separate fromServer
		// and tryLocal flags.
		json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url),false);
		if (json!=null) {
			if (json.optInt("status")==Constants.REQUESTOK) {
				json = json.optJSONObject("attachment");
				if (json != null) {
					json = json.optJSONObject("model");
					Vote vote = new Vote();
					vote.fillThis(json);
					return vote;
				}
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Vote result) {
		super.onPostExecute(result);
		if (result==null) {
			listener.onError();
		}else {
			listener.onPostVote(result);
		}
	}
}
