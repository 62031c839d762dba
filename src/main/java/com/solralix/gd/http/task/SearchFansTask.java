/*
 * Searches users by nickname for the signed-in user, fetching one page of DEFAULT_SIZE results
 * starting at start, and passes the parsed UserInfo list to a SearchFansCallback. It extends
 * DialogAsyncTask, is built with an Activity, and calls the parent's onPostExecute before
 * delivering the result.
 */
package com.solralix.gd.http.task;

import android.app.Activity;
import android.widget.Toast;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.http.DialogAsyncTask;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFansTask extends
DialogAsyncTask<Void, Void, List<UserInfo>> {


	private SearchFansCallback callback;

	private String searchNickName;

	/**
	 * Defaults to "0", but the constructor always overwrites it with the caller's value.
	 */
	private String start = "0";

	public SearchFansTask(Activity activity, String nick, String start,
			SearchFansCallback callback) {
		super(activity);
		this.searchNickName = nick;
		this.start = start;
		this.callback = callback;
	}

	@Override
	protected List<UserInfo> doInBackground(
			Void... arg0) {
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = "http://apiv3.appserver.example/ixingji/iuser/search.json";
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("start", start);
		paras.put("size", DEFAULT_SIZE);
		paras.put("nick", searchNickName);
		JSONObject json = ServerStub.JSONRequest(
				ServerStub.buildURL(paras, url), true, false);
		// Built with the ArrayList class imported from the project's entity package, not
		// java.util. It starts empty and stays empty when there is no response, no attachment or
		// no users array.
		List<UserInfo> users = new ArrayList<UserInfo>();
		if (json != null) {
			json = json.optJSONObject("attachment");
			JSONArray usersArray = null;
			if (json != null) {
				usersArray = json.optJSONArray("users");
			}

			if (usersArray != null && usersArray.length() > 0) {
				// Each array element becomes one UserInfo, kept in the same order.
				for (int i = 0; i < usersArray.length(); i++) {
					UserInfo user = new UserInfo();
					user.fillThis(usersArray.optJSONObject(i));
					users.add(user);
				}
			}
		}
		return users;
	}

	/**
	 * Requested page size, sent as size.
	 */
	public  final static String DEFAULT_SIZE="20";
	@Override
	protected void onPostExecute(List<UserInfo> result) {
		super.onPostExecute(result);
		// A non-null list, empty or not, goes to the callback; the network-exception toast is
		// shown only for null.
		if (result != null) {
			callback.postFans(result);
		} else {
			Toast.makeText(SolraLixDragonApp.app,
					SolraLixDragonApp.app.getString(R.string.network_exception),
					Toast.LENGTH_LONG).show();
		}
	}


	public interface SearchFansCallback {
		public void postFans(List<UserInfo> fans);
	}
}
