/*
 * Runs one request on the full URL passed as the first execute argument. It maps the attachment's
 * apps array into MyGroup objects for the callback.
 */
package com.solralix.gd.http.task;

import android.os.AsyncTask;

import com.solralix.gd.entity.MyGroup;
import com.solralix.gd.http.ServerStub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFtuanTask extends AsyncTask<String, Void, List<MyGroup>> {
	private CallBack callBack;

	public SearchFtuanTask(CallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected List<MyGroup> doInBackground(String... params) {
		List<MyGroup> groups = new ArrayList<MyGroup>();
		// params[0] must be the complete request URL; calling execute with no arguments throws
		// ArrayIndexOutOfBoundsException.
		JSONObject json = ServerStub.JSONRequest(params[0], true, false);
		// A missing response, attachment or array each yields an empty list rather than null.
		JSONObject attachment = json != null ? json.optJSONObject("attachment") : null;
		JSONArray array = attachment != null ? attachment.optJSONArray("apps") : null;
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject jo = array.optJSONObject(i);
				MyGroup myGroup = new MyGroup();
				myGroup.fillThis(jo);
				groups.add(myGroup);
			}
		}
		return groups;
	}

	@Override
	protected void onPostExecute(List<MyGroup> result) {
		callBack.callBack(result);
	}

	public interface CallBack {
		public void callBack(List<MyGroup> result);
	}
}
