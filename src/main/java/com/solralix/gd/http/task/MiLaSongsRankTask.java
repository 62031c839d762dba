/*
 * Fetches a song ranking the same way as the singer task: requestUrl plus appid and an optional
 * cid, the JSON reply parsed into SingModel entries by SongsRankData, and the list handed to a
 * SongsResultListener whose callback method carries the singer-result name.
 */
package com.solralix.gd.http.task;

import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.snake.entity.SingModel;
import com.solralix.snake.entity.SongsRankData;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MiLaSongsRankTask extends AsyncTask<Void, Void, ArrayList<SingModel>>{

	private SongsResultListener listener;
	private String requestUrl;
	private String cid;

	public MiLaSongsRankTask(String cid, String requestUrl, SongsResultListener listener) {
		this.cid = cid;
		this.requestUrl = requestUrl;
		this.listener = listener;
	}
	
	@Override
	protected ArrayList<SingModel> doInBackground(Void... arg0) {
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = requestUrl;
		paras.put("appid", Constants.PID);
		if(cid != null){
			paras.put("cid", cid);
		}
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url),
				false);
		ArrayList<SingModel> songs = new ArrayList<SingModel>();
		// Unlike the singer task, the parser receives the JSONObject itself; with no response the
		// empty list is returned.
		if (json != null) {
			songs = SongsRankData.getSongsRank(json);
		}
		return songs;
	}
	
	@Override
	protected void onPostExecute(ArrayList<SingModel> result) {
		super.onPostExecute(result);
		// A null listener means the result is discarded.
		if(listener != null){
			listener.onPostSingerResultListener(result);
		}
	}

	public interface SongsResultListener{
		/**
		 * Receives the song list built in doInBackground, which is empty when the request gave no
		 * JSON.
		 */
		public void onPostSingerResultListener(ArrayList<SingModel> result);
	}
	
}
