/*
 * Makes one MYFOLLOW_FTUAN request and splits the reply into two lists for a single callback. The
 * followed apps come from FollowsAppListTask.getGroups. The recommended apps come from
 * attachment.apps as AppItem objects. Both lists are present even when the reply is null, and each
 * is then empty.
 */
package com.solralix.gd.http.task;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.entity.AppItem;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Two lists: 0 = the star apps the user follows (MyGroup), 1 = recommended star apps (AppItem).
 * isMain builds the URL for the main app; isLocal lets the cached reply stand in when the
 * server gives none.
 */
public class GetFtuanListTask extends AsyncTask<Void, Void, List<List<Object>>> {
	private GetGroupListCallback callback;
	private boolean isMain, isLocal;

	public GetFtuanListTask(GetGroupListCallback callback, boolean isMain, boolean isLocal) {
		this.callback = callback;
		this.isMain = isMain;
		this.isLocal = isLocal;
	}

	@Override
	protected List<List<Object>> doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		// Both branches call the same endpoint with the same parameters; only the URL builder
		// differs.
		String url = isMain ? ServerStub.buildSpecialURL(paras, Constants.MYFOLLOW_FTUAN)
				: ServerStub.buildURL(paras, Constants.MYFOLLOW_FTUAN);
		JSONObject json = ServerStub.JSONRequest(url, true, isLocal);
		List<List<Object>> list = new ArrayList<List<Object>>();
		// The groups are copied into a List<Object> so both entries share one element type, and
		// callers must cast entries at index 0 to MyGroup and at index 1 to AppItem.
		list.add(new ArrayList<Object>(FollowsAppListTask.getGroups(json)));
		List<Object> apps = new ArrayList<Object>();
		// json is reused here and from now on holds only the attachment, so this must stay after
		// the getGroups call, which expects the whole reply.
		json = json == null ? null : json.optJSONObject("attachment");
		JSONArray array = json == null ? null : json.optJSONArray("apps");
		for (int i = 0; array != null && i < array.length(); i++) {
			AppItem app = new AppItem();
			app.fillThis(array.optJSONObject(i));
			apps.add(app);
		}
		list.add(apps);
		return list;
	}

	@Override
	protected void onPostExecute(List<List<Object>> result) {
		super.onPostExecute(result);
		callback.onPostGroupList(result);
	}

	public interface GetGroupListCallback {
		public void onPostGroupList(List<List<Object>> list);
	}
}
