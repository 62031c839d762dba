/*
 * Loads the album information of the user touid through ServerStub.getJSON and gives the result to
 * a GetAlbumsInfoResult callback on the UI thread. Only a reply whose status is 200 and that has
 * an attachment produces an AlbumsData; every other case yields null.
 */
package com.solralix.gd.http.task;

import com.solralix.gd.data.AlbumsData;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

public class GetAlbumsInfoTask extends AsyncTask<Void, Void, Object> {

	/**
	 * Set on the background thread by getAlbumsInfo and read later in onPostExecute; it stays 0
	 * when no JSON came back.
	 */
	private int resultStatus;
	private String touid;
	GetAlbumsInfoResult albumsInfoResult;
	
	public GetAlbumsInfoTask(String touid,GetAlbumsInfoResult albumsInfoResult) {
		this.touid = touid;
		this.albumsInfoResult=albumsInfoResult;
	}

	@Override
	protected Object doInBackground(Void... params) {
		
		return getAlbumsInfo();
	}
	public Object getAlbumsInfo() {

		HashMap<String, String> paras = new HashMap<String, String>();
		String url = "http://apiv3.ixingji.com/ixingji/album/get.json";
		paras.put("touid", touid);

		JSONObject json = ServerStub.getJSON(false,url, paras, true, true);
		if (json != null) {
			resultStatus = json.optInt("status");
			if (resultStatus == 200) {
				json = json.optJSONObject("attachment");
				if (json != null) {
					AlbumsData albums = new AlbumsData();
					albums.fillThis(json);
					return albums;
				}
			}
		}
		return null; 
	}

	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (resultStatus == 200) {
			
		} else {
		}
		if (albumsInfoResult!=null) {
			// The cast holds because getAlbumsInfo returns only an AlbumsData or null.
			albumsInfoResult.onAlbumsInfoResult((AlbumsData) result);
		}
	}
	
 
	/**
	 * 返回相册信息结果接口类
	 */
	public interface GetAlbumsInfoResult {
		void onAlbumsInfoResult(AlbumsData albums);
	}
}
