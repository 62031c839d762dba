/*
 * Loads one contest's detail by cid off the UI thread and passes the parsed GameDetailData to a
 * listener, or shows a short failure toast when nothing came back.
 */
package com.solralix.gd.http.task;

import android.widget.Toast;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.ServerStub;
import com.solralix.snake.entity.GameDetailData;

import java.util.HashMap;

import org.json.JSONObject;

public class GameDetailTask extends AsyncTask<Void, Void, GameDetailData>{
	private String cid;
	private GameDetailListener listener;
	public GameDetailTask(String cid,GameDetailListener listener) {
		this.cid = cid;
		this.listener = listener;
	}
	@Override
	protected GameDetailData doInBackground(Void... params) {
		
		HashMap<String, String> paras = new HashMap<String, String>();
		
		String url = "http://apiv3.ixingji.com/ixingji/contest/detail.json";
		paras.put("cid", cid);
		paras.put("msize", "10");
		// Only cid and an msize of 10 are sent, with no user id or token, through the two-argument
		// JSONRequest overload.
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url),false);
		if (json == null) {
			return null;
		}else {
			// The reply is handed over as a string and parsed before returning, so the listener
			// receives an already parsed object.
			GameDetailData data = new GameDetailData(json.toString());
			data.parse();
			return data;
		}
	}
	@Override
	protected void onPostExecute(GameDetailData result) {
		super.onPostExecute(result);
		// On failure the listener is not called at all; it only hears about successful loads.
		if (result == null) {
			Toast.makeText(SolraLixDragonApp.app, "获取比赛信息失败", Toast.LENGTH_SHORT).show();
		}else{
			if (listener != null) {
				listener.onPostReuslt(result);
			}
		}
	}
	
	public interface GameDetailListener{
		void onPostReuslt(GameDetailData data);
	}

}
