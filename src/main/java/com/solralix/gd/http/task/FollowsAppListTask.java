/*
 * Fetches the star apps one user follows and hands them to a callback. doInBackground sends the
 * app's stored uid and token with the given guid to MYFOLLOW_FTUAN. getGroups turns the reply into
 * MyGroup objects, and onPostExecute passes that list on. getGroups is package-visible, and
 * GetFtuanListTask reuses it on the same reply shape.
 */
package com.solralix.gd.http.task;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.entity.MyGroup;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The star apps that user guid follows.
 */
public class FollowsAppListTask extends AsyncTask<Void, Void, List<MyGroup>> {
	private String guid;
	private GetFollowedAppsCallback callback;

	public FollowsAppListTask(String guid, GetFollowedAppsCallback callback) {
		this.guid = guid;
		// Must not be null, since onPostExecute calls it without a check.
		this.callback = callback;
	}

	@Override
	protected List<MyGroup> doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("guid", guid);
		return getGroups(ServerStub.JSONRequest(ServerStub.buildSpecialURL(paras, Constants.MYFOLLOW_FTUAN), true, true));
	}

	/**
	 * attachment.appList of a MYFOLLOW_FTUAN reply; empty when the reply is null.
	 */
	static List<MyGroup> getGroups(JSONObject json) {
		List<MyGroup> groups = new ArrayList<MyGroup>();
		// A null reply, a missing attachment or a missing appList each end as an empty list rather
		// than an exception, because the loop guard also checks array.
		json = json == null ? null : json.optJSONObject("attachment");
		JSONArray array = json == null ? null : json.optJSONArray("appList");
		for (int i = 0; array != null && i < array.length(); i++) {
			MyGroup group = new MyGroup();
			// An element that is not an object gives null from optJSONObject, and that null goes
			// to fillThis as is.
			group.fillThis(array.optJSONObject(i));
			groups.add(group);
		}
		return groups;
	}

	@Override
	protected void onPostExecute(List<MyGroup> result) {
		super.onPostExecute(result);
		callback.onPostFollowedApps(result);
	}

	public interface GetFollowedAppsCallback {
		public void onPostFollowedApps(List<MyGroup> myGroups);
	}
}
