/*
 * Sends a follow or unfollow request for one target user and hands the parsed reply back on the UI
 * thread. The constructor fixes the action type, target id and callback. doInBackground picks the
 * endpoint by type, sends the current user's id and token from SolraLixDragonApp with the target
 * id, and builds a SampleFollowed. onPostExecute passes that object and the type to the callback.
 */
package com.solralix.gd.http.task;

import com.solralix.gd.Analytics.Analytic;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.entity.SampleFollowed;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 * @Description:关注与取消关注任务
 * 数据表现形式：[guid,uid,fuid,token,fpic,fname,fsex,ffs]
 *           fuid为被关注对象， fpic为关注对象的头像地址 ，fname为被关注对象的姓名, fsex为被关注对象的性别，
 *           ffs为被关注对象的粉丝数
 */

public class FollowedTask extends AsyncTask<Void, Void, SampleFollowed> {

	public static final int FOLLOWED = 0;
	public static final int CANCLE_FOLLOW = 1;

	private int followType;
	private String fuid;
	FollowCallback callback;

	public interface FollowCallback {
		void postCallbackMsg(SampleFollowed msg, int type);
	}

	public FollowedTask(int type, FollowCallback callback, String fuid) {
		this.followType = type;
		this.callback = callback;
		this.fuid = fuid;
	}

	@Override
	protected SampleFollowed doInBackground(Void... params) {
		String requestUrl;
		// Only FOLLOWED selects the save endpoint; CANCLE_FOLLOW and any other value fall through
		// to the remove endpoint.
		if (followType == FOLLOWED) {
			requestUrl = "http://apiv3.ixingji.com/ixingji/ifollow/save.json";
		} else {
			requestUrl = "http://apiv3.ixingji.com/ixingji/ifollow/remove.json";
		}
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("fuid", fuid);
		JSONObject jResult = ServerStub.JSONRequest(
				ServerStub.buildURL(paras, requestUrl), true, false);
		if (jResult != null) {
			SampleFollowed followed = new SampleFollowed();
			// The top-level message is read before jResult is reassigned to the attachment, so it
			// is kept even when no attachment comes back.
			followed.setMsg(jResult.optString("message"));
			jResult = jResult.optJSONObject("attachment");
			if (jResult != null) {
				followed.fillThis(jResult);
			}
			return followed;
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
	}

	@Override
	protected void onPostExecute(SampleFollowed result) {
		super.onPostExecute(result);
		// The callback runs first and also receives null when the request failed; the analytics
		// event is logged only for FOLLOWED, whatever the outcome.
		callback.postCallbackMsg(result, followType);
		if (followType==FollowedTask.FOLLOWED) {
			Analytic.onAnalyticEvent("action_fllow");
		}
	}
}
