/*
 * Fetches the group list for one acid in two passes on the same URL. The first request's list is
 * published as progress and the second is returned. Both lists reach
 * PostFtuanCount.onPostFtuanCount, so the callback can run twice. Unlike the project's other
 * tasks, it extends android.os.AsyncTask.
 */
package com.solralix.gd.http.task;

import android.os.AsyncTask;

import com.solralix.gd.entity.MyGroup;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFtuanCountTask extends AsyncTask<Void, List<MyGroup>, List<MyGroup>> {
	private int id;
	private  PostFtuanCount postFtuanCount;

	public SearchFtuanCountTask(int id,PostFtuanCount postFtuanCount) {
		super();
		this.postFtuanCount=postFtuanCount;
		this.id = id;
	}

	@Override
	protected List<MyGroup> doInBackground(Void... params) {
		List<MyGroup> list = new ArrayList<MyGroup>();
		HashMap<String, String> map = new HashMap<String, String>();
		// The id is the only query parameter; no session values are added.
		map.put("acid", Integer.toString(id));
		String url = Constants.FOCUS_COUNTS;
		url = ServerStub.buildURL(map, url);
		JSONObject jsonObject = ServerStub.JSONRequest(url, false, true);
		if (jsonObject != null) {
			list.clear();
			jsonObject = jsonObject.optJSONObject("attachment");
			if (jsonObject != null) {
				JSONArray jsonArray = jsonObject.optJSONArray("list");
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						MyGroup appItem = new MyGroup();
						appItem.fillThis(jsonArray.optJSONObject(i));
						list.add(appItem);
					}
				}
			}
			// A copy of the cached list is published only if a cached response exists; the working
			// list is then cleared and reused for the network pass.
			publishProgress(new ArrayList<MyGroup>(list));
		}

		// If this second request fails, list still holds the first pass's items, so the result
		// repeats the cached list instead of being empty.
		JSONObject json = ServerStub.JSONRequest(url, true, false);

		if (json != null) {
			list.clear();
			json = json.optJSONObject("attachment");
			if (json != null) {
				JSONArray jsonArray = json.optJSONArray("list");
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						MyGroup appItem = new MyGroup();
						appItem.fillThis(jsonArray.optJSONObject(i));
						list.add(appItem);
					}
				}
			}
		}
		return list;
	}
	
	@Override
	protected void onProgressUpdate(List<MyGroup>... values) {
		super.onProgressUpdate(values);
		// The value here is a copy, so the callback can keep it while the background pass clears
		// and refills the working list.
		postFtuanCount.onPostFtuanCount(values[0]);
	}
	
	@Override
	protected void onPostExecute(List<MyGroup> result) {
		// Runs even when both requests failed, in which case the callback receives an empty list.
		postFtuanCount.onPostFtuanCount(result);
	}
	public interface PostFtuanCount{
		public void onPostFtuanCount(List<MyGroup> result);
	}

}
