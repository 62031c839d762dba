/*
 * Fetches one page of hot groups off the UI thread and hands the parsed list to a HotGroupListen
 * callback. doInBackground builds a request from the app's user id and token plus the page offset
 * and fixed size. It parses the response's "attachment" object into a FtuanConversationsEntity and
 * takes its hot list. onPostExecute then passes that list to the listener on the UI thread.
 */
package com.solralix.gd.http.task;

import android.os.AsyncTask;
import android.util.Log;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.entity.Ftuan;
import com.solralix.gd.entity.FtuanConversationsEntity;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GetHotGroupTask extends AsyncTask<Void, Void, List<Ftuan>>{
	/**
	 * Offset of the first item to request, sent as "start"; with DEFAULT_SIZE of 20, a start of 20
	 * asks for the second page.
	 */
	private int start;
	private HotGroupListen groupListen;
	private static final String DEFAULT_SIZE = "20";
	/**
	 * @param start 起始位置（从0开始）
	 * @param groupListen 
	 * 	参见{@link HotGroupListen}
	 */
	public GetHotGroupTask(HotGroupListen groupListen,int start) {
		super();
		this.start = start;
		this.groupListen = groupListen;
	}

	@Override
	protected List<Ftuan> doInBackground(Void... params) {
		// Starts empty so the listener receives an empty list rather than null when the request
		// yields no JSON.
		List<Ftuan> ftuans = new ArrayList<Ftuan>();
		// getHotGroups is invoked once for this test and again to read the list, and each call
		// builds and sends its own request.
		if(getHotGroups()!=null){
			ftuans = getHotGroups().getHots();
		}
		return ftuans;
	}
	
	@Override
	protected void onPostExecute(List<Ftuan> result) {
		super.onPostExecute(result);
		groupListen.onPost(result);
	}
	
	private FtuanConversationsEntity getHotGroups() {
		String url = Constants.GETHOTFTUANS;
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("start", String.valueOf(start));
		paras.put("size", DEFAULT_SIZE);
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url),true,false);
		FtuanConversationsEntity ftcEntity = null;
		if (json == null) {
			Log.e("json_parse_log", "hot group json is null!");
		}else {
			ftcEntity = new FtuanConversationsEntity();
			ftcEntity.fillHotGroup(json.optJSONObject("attachment"));
		}
		return ftcEntity;
	}

	public interface HotGroupListen {
		public void onPost(List<Ftuan> list);
	}
}
