/*
 * Loads a group list from one URL twice in the background: first a cached copy, which is sent
 * through progress to resultLocal, then a server fetch whose parsed list becomes the task result.
 * onPostExecute turns that result into a resultData call, passing true and the list only when it
 * is non-empty. The listener given to the constructor must be non-null, because both callbacks
 * call it without a check.
 */
package com.solralix.gd.http.task;

import com.solralix.gd.entity.MyGroup;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.ServerStub;

import java.util.ArrayList;

import org.json.JSONObject;

public class SearchStarTask
		extends
		AsyncTask<String, ArrayList<MyGroup>, ArrayList<MyGroup>> {

	// 服务器返回数据
	private JSONObject jdata = null;
	private SearchLinstner sLinstner;

	public SearchStarTask(SearchLinstner searchLinstner) {
		this.sLinstner = searchLinstner;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected ArrayList<MyGroup> doInBackground(
			String... params) {

		//本地缓存的数据
		JSONObject tempJson = ServerStub.JSONRequest(params[0], false, true);
		if (tempJson != null) {
			ArrayList<MyGroup> sDataList = new ArrayList<MyGroup>();
			sDataList.addAll(MyGroup
					.parseJSON(tempJson));
			this.publishProgress(sDataList);
		}
		ArrayList<MyGroup> serverLisrtArrayList = new ArrayList<MyGroup>();
		jdata = ServerStub.JSONRequest(params[0], true, false);
		if (jdata != null && !jdata.equals("")) {
			serverLisrtArrayList.addAll(MyGroup.parseJSON(jdata));
		} else {
			// A null server response and an empty parsed list both end as resultData(false, null).
			serverLisrtArrayList = null;
		}
		return serverLisrtArrayList;
	}

	@Override
	protected void onProgressUpdate(ArrayList<MyGroup>... values) {
		super.onProgressUpdate(values);
		if (values == null || values.length == 0) {
			return;
		}
		// Only the first published list is passed on.
		sLinstner.resultLocal(values[0]);
	}

	@Override
	protected void onPostExecute(ArrayList<MyGroup> result) {
		super.onPostExecute(result);
		if (result == null || result.size() <= 0) {
			sLinstner.resultData(false, null);
		} else {
			sLinstner.resultData(true, result);
		}
	}

	

	public interface SearchLinstner {

		void resultData(boolean isOK, ArrayList<MyGroup> sDataList);

		void resultLocal(ArrayList<MyGroup> sDataList);
	}
}
