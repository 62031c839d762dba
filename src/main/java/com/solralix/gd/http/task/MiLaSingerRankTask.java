/*
 * Fetches a singer ranking in the background: it builds a request from requestUrl with the appid
 * and an optional cid, parses the JSON reply into UserModel entries through SingerRankData, and
 * passes the list to a SingersResultListener.
 */
package com.solralix.gd.http.task;

import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.snake.entity.SingerRankData;
import com.solralix.snake.entity.UserModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MiLaSingerRankTask extends AsyncTask<Void, Void, ArrayList<UserModel>>{

	private SingersResultListener listener;
	private String requestUrl;
	private String cid;

	public MiLaSingerRankTask(String cid, String requestUrl, SingersResultListener listener) {
		this.cid = cid;
		this.requestUrl = requestUrl;
			this.listener = listener;
	}
	
	@Override
	protected ArrayList<UserModel> doInBackground(Void... arg0) {
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = requestUrl;
		paras.put("appid", Constants.PID);
		// cid is optional; when it is null the request carries only appid.
		if(cid != null){
			paras.put("cid", cid);
		}
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url),
				false);
		ArrayList<UserModel> singers = new ArrayList<UserModel>();
		// A missing response leaves this empty list in place, so the listener gets an empty list
		// rather than null; a reply is handed to the parser as a JSON string.
		if (json != null) {
			
			singers = SingerRankData.getSingersRank(json.toString());
		}
		return singers;
	}
	
	@Override
	protected void onPostExecute(ArrayList<UserModel> result) {
		super.onPostExecute(result);
		// The listener may be null, in which case the result is dropped.
		if(listener != null){
			listener.onPostSingerResultListener(result);
		}
	}

	public interface SingersResultListener{
		public void onPostSingerResultListener(ArrayList<UserModel> result);
	}
	
}
