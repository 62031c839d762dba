/*
 * Loads the admin users of the app named by Constants.SID and passes them to a listener.
 * doInBackground signs the request with the stored uid and token and reads the "users" entry under
 * attachment through Follows.users. onPostExecute forwards the list.
 */
package com.solralix.gd.http.task;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.entity.Follows;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The admins of this star app.
 */
public class GetAdminMembersTask extends AsyncTask<Void, Void, List<UserInfo>> {
	private GetAdminsListener listener;

	public GetAdminMembersTask(GetAdminsListener listener) {
		this.listener = listener;
	}

	@Override
	protected List<UserInfo> doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("sid", Constants.SID);
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.APP_ADMIN_MEMBERS_URL), true, false);
		json = json == null ? null : json.optJSONObject("attachment");
		// A null reply, or a reply without attachment, gives an empty list instead of null, so in
		// those cases onPostAdmins can iterate without a null check.
		return json == null ? new ArrayList<UserInfo>() : Follows.users(json, "users");
	}

	@Override
	protected void onPostExecute(List<UserInfo> result) {
		super.onPostExecute(result);
		listener.onPostAdmins(result);
	}

	public interface GetAdminsListener {
		public void onPostAdmins(List<UserInfo> user);
	}
}
