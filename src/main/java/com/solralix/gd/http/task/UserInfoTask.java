/*
 * Loads or changes a user profile in the background, depending on type, and hands the resulting
 * ShowUserInfo to the callback on the UI thread. GET_USER_INFO reads params[0] as the id of the
 * user to look up; any other type is treated as a change. The mainApp flag picks the URL builder
 * for both requests. The callback runs only for non-null results, which means only when JSON came
 * back.
 */
package com.solralix.gd.http.task;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.entity.ShowUserInfo;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.dLog;

import java.util.HashMap;

import org.json.JSONObject;

public class UserInfoTask extends
		AsyncTask<String, Void, ShowUserInfo> {
	/**
	 * These values are also stored as the result's op type, so the callback can tell a lookup from
	 * a change.
	 */
	public static final int GET_USER_INFO = 0;
	public static final int MODIFY_USER_INFO = 1;
	private int type;

	/**
	 * 请求结果回调
	 */
	public interface UserCallBack {
		void getUser(ShowUserInfo user);
	}

	private UserCallBack userCallBack;

	private boolean mainApp;

	public UserInfoTask(int type, UserCallBack userCallBack) {
		this.type = type;
		this.userCallBack = userCallBack;
	}

	/** mainApp: the main app's URL form, without this app's package name */
	public UserInfoTask(int type, UserCallBack userCallBack, boolean mainApp) {
		this(type, userCallBack);
		this.mainApp = mainApp;
	}

	/**
	 * Both requests build their URL here, so the mainApp choice applies to each of them.
	 */
	private String buildURL(HashMap<String, String> paras, String url) {
		return mainApp ? ServerStub.buildSpecialURL(paras, url) : ServerStub.buildURL(paras, url);
	}

	@Override
	protected ShowUserInfo doInBackground(String... params) {
		// Any type other than GET_USER_INFO takes the change path.
		return type == GET_USER_INFO ? getUserInfo(params[0])
				: modifyUserInfo(params);
	}

	/**
	 * params needs at least three entries: a field name, its value, and a change code parsed as an
	 * int. For example ("nickname", "x", "2") sends nickname=x and records change type 2. A code
	 * that is not a number throws NumberFormatException.
	 */
	private ShowUserInfo modifyUserInfo(String... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = "http://api.fanclub.example/fanclub/userinfo/set.json";
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("hmtfs", "300-200,300-150,300-150");
		paras.put("appid", Constants.PID);
		// The field name comes from the caller and is added as one more query parameter.
		paras.put(params[0], params[1]);
		JSONObject json = ServerStub.JSONRequest(
				buildURL(paras, url), true, false);
		ShowUserInfo userInfo = null;
		if (json != null) {
			int status = json.optInt("status");
			userInfo = new ShowUserInfo();
			userInfo.setOpType(MODIFY_USER_INFO);
			userInfo.setModifyType(Integer.parseInt(params[2]));
			// A 200 reply without an attachment leaves modifySuccess at ShowUserInfo's default.
			if (status == 200) {
				json = json.optJSONObject("attachment");
				if (json != null) {
					userInfo.setModifySuccess(true);
					userInfo.fillThis(json);
				}
			} else {
				userInfo.setModifySuccess(false);
			}
		}
		return userInfo;
	}

	private ShowUserInfo getUserInfo(final String guid) {
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = "http://api.fanclub.example/fanclub/userinfo/info.json";
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("hmtfs", "300-200,300-150,300-150");
		paras.put("appid", Constants.PID);
		paras.put("guid", guid);
		url = buildURL(paras, url);
		dLog.d("url", url);
		JSONObject json = ServerStub.JSONRequest(url, true, false);
		ShowUserInfo userInfo = null;
		if (json != null) {
			JSONObject user = json.optJSONObject("attachment");
			// When JSON arrives but has no attachment, an empty ShowUserInfo is returned without
			// an id or op type.
			userInfo = new ShowUserInfo();
			if (user != null) {
				userInfo.fillThis(user);
				userInfo.setId(guid);
				userInfo.setOpType(GET_USER_INFO);
			}
		}
		return userInfo;
	}

	@Override
	protected void onPostExecute(ShowUserInfo result) {
		super.onPostExecute(result);
		// A null result means no JSON arrived, and then the callback is skipped. userCallBack
		// itself must be non-null.
		if (result != null) {
			userCallBack.getUser(result);
		}
	}
}
