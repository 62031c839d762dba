/*
 * Searches groups by keyword with paging: start and size select the page. isMain decides both the
 * all value sent and which ServerStub URL builder is used. Entries in the attachment's list array
 * become Ftuan objects, which are passed to GetGroupListCallback in the entity package's own
 * ArrayList type rather than java.util's.
 */
package com.solralix.gd.http.task;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.Ftuan;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchGroupTask extends AsyncTask<Void, Void, List<Ftuan>> {
	/**
	 * These defaults are always replaced, because the only constructor assigns every field.
	 */
	private String key = "";
	private int start = 0;
	private int all = 0;
	private  int size = 10;
	private boolean isMain;
	private  GetGroupListCallback callback;

	public SearchGroupTask(String key, int start, int all, int size, GetGroupListCallback callback,boolean isMain) {
		this.key = key;
		this.start = start;
		this.all = all;
		this.size = size;
		this.isMain = isMain;
		this.callback = callback;
	}

	@Override
	protected void onPostExecute(List<Ftuan> result) {
		super.onPostExecute(result);
		callback.onPostGroupList(result);
	}

	@Override
	protected List<Ftuan> doInBackground(Void... params) {
		List<Ftuan> list = new ArrayList<Ftuan>();
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = Constants.SEARCH_GROUP_URL;
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("key", key);
		paras.put("start", String.valueOf(start));
		paras.put("size", String.valueOf(size));
		// Only the main search forwards the caller's all value and uses buildSpecialURL; other
		// callers always send all=0 through buildURL.
		if(isMain){
			paras.put("all", String.valueOf(all));
			url= ServerStub.buildSpecialURL(paras, url);
		}else {
			paras.put("all", "0");
			url= ServerStub.buildURL(paras, url);
		}
		// There is no cache pass, so a failed request or missing list gives an empty list, which
		// is still delivered to the callback.
		JSONObject json = ServerStub.JSONRequest(url, true, false);
		if(json != null){
			json = json.optJSONObject("attachment");
			if(json != null){
				JSONArray array = json.optJSONArray("list");
				if(array != null && array.length() > 0){
					for(int i = 0;i<array.length();i++){
						Ftuan tuan = new Ftuan();
						tuan.fillThis(array.optJSONObject(i));
						list.add(tuan);
					}
				}
			}
		}
		return list;
	}

	public interface GetGroupListCallback {
		public void onPostGroupList(List<Ftuan> list);
	}
}
