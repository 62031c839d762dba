/*
 * Fetches one page of up to 20 downloadable media entries starting at the given offset and hands
 * the list to the listener on the UI thread. The request carries uid, token, the app id and fixed
 * filter strings, and DownloadMedia.getDownList parses the response.
 */
package com.solralix.gd.http.task;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.DownloadMedia;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DownloadListTask extends AsyncTask<Void, Void, List<DownloadMedia>>{

	private DownloadListListener listener;
	
	public interface DownloadListListener{
		public void onpostDownloadList(List<DownloadMedia> downloadList);
	}
	
	/**
	 * Offset sent as the "start" parameter; the caller supplies it as a string.
	 */
	private String start;
	
	public DownloadListTask(String start, DownloadListListener listener){
		this.start = start;
		this.listener = listener;
	}
	@Override
	protected List<DownloadMedia> doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = "http://apiv3.ixingji.com/ixingji/ixpay/downlist.json";

		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("appid", Constants.PID);
		paras.put("start", start);
		paras.put("size", "20");
		paras.put("vmtfs", "200-100,300-250,200-102");
		paras.put("pmtfs", "300-150,300-250,300-0");
		paras.put("amtfs", "400-300,400-100");
		paras.put("xptypes", "402,403,404");

		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true, false);
		// A missing response yields an empty list of the project's own ArrayList type instead of
		// null, so the listener always receives a list.
		return json!=null?DownloadMedia.getDownList(json):new ArrayList<DownloadMedia>();
	}

	@Override
	protected void onPostExecute(List<DownloadMedia> result) {
		super.onPostExecute(result);
		// The listener is optional; without one, the fetched list is discarded.
		if(listener!=null){
			listener.onpostDownloadList(result);
		}
	}

}
