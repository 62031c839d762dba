/*
 * Searches the signed-in user's related users by nickname, one page of DEFAULT_SIZE from start,
 * wraps each UserInfo in an OptionalUser and gives the list to an optional SearchFriendsCallback.
 * doInBackground calls getList, which calls getFollows for the request and parsing. When the list
 * is empty, onPostExecute shows a toast chosen by the search text and start, and then it always
 * calls the callback if one is set.
 */
package com.solralix.gd.http.task;

import android.app.Activity;
import android.widget.Toast;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.data.OptionalUser;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.http.DialogAsyncTask;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFriendTask extends
DialogAsyncTask<Void, Void, List<OptionalUser>> {


	private SearchFriendsCallback callback;

	/**
	 * Compared with the empty string in onPostExecute to choose the empty-result message.
	 */
	private String searchContent = "";

	/**
	 * Compared with "0" in onPostExecute to tell a first page from a later one.
	 */
	private String start = "0";

	public SearchFriendTask(Activity activity, String content, String start,
			SearchFriendsCallback callback) {
		super(activity);
		this.searchContent = content;
		this.start = start;
		this.callback = callback;
	}

	@Override
	protected List<OptionalUser> doInBackground(
			Void... arg0) {
		return getList();
	}

	private List<UserInfo> getFollows() {
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = "http://apiv3.appserver.example/ixingji/iaimoji/getrelated.json";
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("start", start);
		paras.put("size", DEFAULT_SIZE);
		paras.put("nick", searchContent);
		JSONObject json = ServerStub.JSONRequest(
				ServerStub.buildURL(paras, url), true, false);
		// Returns null for no response, no attachment, or a missing or empty users array;
		// otherwise it returns a list with one UserInfo per element.
		if (json != null) {
			JSONObject jsonObecjt = json.optJSONObject("attachment");
			if (jsonObecjt != null) {
				JSONArray usersJson = jsonObecjt.optJSONArray("users");
				if (usersJson != null && usersJson.length() > 0) {
					List<UserInfo> users = new ArrayList<UserInfo>();
					for (int i = 0; i < usersJson.length(); i++) {
						UserInfo user = new UserInfo();
						user.fillThis(usersJson.optJSONObject(i));
						users.add(user);
					}
					return users;
				} else {
					return null;
				}

			}

		}
		return null;

	}

	private List<OptionalUser> getList() {

		List<UserInfo> fs = getFollows();
		// Uses the entity package's ArrayList; a null or empty follows list leaves it empty, so
		// getList never returns null.
		List<OptionalUser> list = new ArrayList<OptionalUser>();

		if (fs != null && fs.size() > 0) {
			for (int i = 0; i < fs.size(); i++) {
				OptionalUser oUser = new OptionalUser();
				oUser.setUser(fs.get(i));
				list.add(oUser);
			}
		}

		return list;
	}
	
	public  final static String DEFAULT_SIZE="20";
	@Override
	protected void onPostExecute(List<OptionalUser> result) {
		super.onPostExecute(result);
		// There are four empty-result messages: no text on the first page gives no_friends, and
		// text on the first page gives no_friends_xxx with $var replaced by the text. No text on a
		// later page gives no_friends_more, and text on a later page gives no_friends_more_xxx.
		// Example: content "ann" with start "20" picks the last.
		if (result.size() == 0) {
			if (searchContent.equals("") && start.equals("0")) {
				Toast.makeText(
						SolraLixDragonApp.app,
						SolraLixDragonApp.app
								.getString(R.string.no_friends),
						Toast.LENGTH_SHORT).show();
			} else if (!searchContent.equals("") && start.equals("0")) {
				Toast.makeText(
						SolraLixDragonApp.app,
						SolraLixDragonApp.app
								.getString(R.string.no_friends_xxx).replace(
										"$var", searchContent),
						Toast.LENGTH_SHORT).show();
			} else if (searchContent.equals("") && !start.equals("0")) {
				Toast.makeText(
						SolraLixDragonApp.app,
						SolraLixDragonApp.app
								.getString(R.string.no_friends_more),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(
						SolraLixDragonApp.app,
						SolraLixDragonApp.app
								.getString(R.string.no_friends_more_xxx).replace(
										"$var", searchContent),
						Toast.LENGTH_SHORT).show();
			}
		}
		// The callback runs even for an empty list, after any toast.
		if (callback != null) {
			callback.onPostFriends(result);
		}

	}


	public interface SearchFriendsCallback {
		public void onPostFriends(List<OptionalUser> result);
	}
}
