/*
 * Requests the first page of the invite ranking for the current user and reports it to a
 * GetInviteInfoListener. doInBackground returns an InviteRank filled from the response's
 * "attachment" object, or null. onPostExecute calls onError for null and onPostInviteInfoListener
 * otherwise.
 */
package com.solralix.gd.http.task;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.entity.InviteRank;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

public class GetInviteInfoTask extends AsyncTask<Void, Void, InviteRank>{

	GetInviteInfoListener listener;
	
	public interface GetInviteInfoListener{
		public void onPostInviteInfoListener(InviteRank ir);
		public void onError();
	}
	
	
	public GetInviteInfoTask(GetInviteInfoListener listener){
		this.listener = listener;
	}
	
	@Override
	protected InviteRank doInBackground(Void... params) {
		InviteRank invite = null;
		HashMap<String, String> paras = new HashMap<String,String>();
		String url = Constants.INVITE_RANK_URL;
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		// The page is fixed at offset 0 and 20 entries, and the task takes no paging arguments.
		paras.put("start", "0");
		paras.put("size", "20");
		JSONObject json = null;
		// Uses the two-argument JSONRequest overload, where the group tasks pass separate
		// fromServer and tryLocal flags.
		json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url),false);
		
		if (json!=null) {
			json = json.optJSONObject("attachment");
			if (json!=null) {
				invite = new InviteRank();
				invite.fillThis(json);
			}
		}
		
		return invite;
	}

	protected void onPostExecute(InviteRank result) {
		super.onPostExecute(result);
		// Null covers both a missing response and a response without an "attachment" object.
		if (result == null) {
			listener.onError();
		}else {
			listener.onPostInviteInfoListener(result);
		}
	};
}
