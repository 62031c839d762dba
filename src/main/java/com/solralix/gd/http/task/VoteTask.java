/*
 * Casts one vote, sending the two vote ids with the user's credentials, and returns the response
 * status, or 0 when there is no response. Only status 200 calls voteSuccess; any other value shows
 * a failure toast.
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

public class VoteTask extends AsyncTask<Void, Void, Integer>{

	/**
	 * Must be non-null when a vote succeeds, since onPostExecute calls it unchecked.
	 */
	VoteListener listener;
	private long vid;
	private long vdid;
	
	public interface VoteListener{
		void voteSuccess();
	}
	
	public VoteTask(long vid, long vdid,VoteListener listener) {
		this.vid = vid;
		this.vdid = vdid;
		this.listener = listener;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = Constants.VOTE_URL;
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("vid", vid+"");
		paras.put("vdid", vdid+"");
		// This request uses the two-argument JSONRequest overload, unlike the three-argument calls
		// in the other tasks.
		JSONObject jsonObject = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), false);
		return jsonObject != null?jsonObject.optInt("status"):0;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if(result == 200){
			listener.voteSuccess();
		}else{
			Toast.makeText(SolraLixDragonApp.app, R.string.failed, Toast.LENGTH_SHORT).show();
		}
	}
}
