/*
 * Requests one page of users for a gift, starting at the given offset, and reports them through a
 * GetSenderTask listener. doInBackground stores the total and the parsed users in fields instead
 * of returning them, and onPostExecute reads those fields. The ArrayList used here is the
 * project's own entity class, not the java.util one. The listener must be non-null, since both
 * branches call it directly.
 */
package com.solralix.gd.http.task;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TheGiftSendCountTask extends AsyncTask<Void, Void, Void>{

	private int start;
	private String tid;
	private int xpType; 
	private int total;
	private List<UserInfo> users;
	private GetSenderTask.GetSenderListener listener;
	
	public TheGiftSendCountTask(int start, String tid, int xptype, GetSenderTask.GetSenderListener listener){
		this.start = start;
		this.tid = tid;
		this.xpType = xptype;
		this.listener = listener;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = Constants.GIFT_SEND_COUNT_URL;
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("tid", tid);
		paras.put("tt", String.valueOf(58));
		paras.put("space", "10");
		paras.put("start", String.valueOf(start));
		paras.put("xptype", String.valueOf(xpType));
		paras.put("size", "20");
		
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true, false);
		if(json != null){
			json = json.optJSONObject("attachment");
			if(json != null){
				total = json.optInt("total");
				JSONArray list = json.optJSONArray("list");
				// users stays null when the response, the attachment or the list is missing or the
				// list is empty, which onPostExecute reports as onError even if a total was read.
				if(list != null && list.length() > 0){
					users = new ArrayList<UserInfo>();
					for (int i = 0; i < list.length(); i++) {
						UserInfo user = new UserInfo();
						// optJSONObject returns null for a non-object entry, which is passed on to
						// fillThis unchecked.
						user.fillThis(list.optJSONObject(i));
						users.add(user);
					}
				}
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if(users == null){
			listener.onError();
		}else{
			listener.onPostsenders(total, users);
		}
	}

}
