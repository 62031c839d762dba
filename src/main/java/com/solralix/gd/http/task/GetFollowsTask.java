/*
 * Loads one page of either the people the guid user follows or that user's followers, and passes
 * the parsed Follows to a FollowlistCallback. The type chosen at construction selects the
 * endpoint. The current user's credentials, the start offset, DEFAULT_SIZE of 20 and the guid are
 * sent as parameters.
 */
package com.solralix.gd.http.task;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.entity.Follows;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取关注与粉丝列表
 *
 */
public class GetFollowsTask extends AsyncTask<Void, Void, Follows>{

	public static final String DEFAULT_SIZE = "20";
	public static final int MYFOLLOW = 0;
	public static final int FOLLOWME = 1;
	
	private int followType;
	private String start;
	private FollowlistCallback callback;
	private String guid;
	
	public interface FollowlistCallback{
		void postFollows(Follows follows);
	}
	public GetFollowsTask(String start,FollowlistCallback callback,String guid,int type){
		this.start = start;
		this.callback = callback;
		this.guid = guid;
		this.followType = type;
	}
	
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(Follows result) {
		super.onPostExecute(result);
		callback.postFollows(result);
	}
	
	@Override
	protected Follows doInBackground(Void... params) {
		return getFollows();
	}
	private Follows getFollows(){
		HashMap<String, String> paras;
		paras = new HashMap<String, String>();
		
		String url;
		// Only FOLLOWME selects the followers endpoint; MYFOLLOW and any other value get the list
		// of follows.
		if (followType == FOLLOWME) {
			url = "http://apiv3.ixingji.com/ixingji/ifollow/getfollowmes.json";
		}else {
			url = "http://apiv3.ixingji.com/ixingji/ifollow/getmyfollows.json";
		}
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("start", start);
		paras.put("size", DEFAULT_SIZE);
		// The target user's guid is sent under the key id.
		paras.put("id", guid);

		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true, false);
		// follows stays null when the request fails, and onPostExecute forwards that null to the
		// callback unchanged.
		Follows follows = null;
		if (json != null) {
			follows = new Follows();
			JSONObject jsonObecjt = json.optJSONObject("attachment");
			follows.fillThis(jsonObecjt);
		}
		return follows;
	}
	
}
