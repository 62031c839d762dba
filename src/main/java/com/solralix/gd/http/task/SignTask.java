/*
 * Sends a check-in request for the current user in the background and hands the UI thread a Sign
 * holding the response status and attachment data. onPostExecute always logs a "checkin" event. On
 * status 200 it marks the app's user as loved, then shows a success or failure toast, then passes
 * the Sign to the callback whatever the result.
 */
package com.solralix.gd.http.task;

import android.app.Activity;
import android.widget.Toast;

import com.solralix.gd.Analytics.Analytic;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.data.Sign;
import com.solralix.gd.http.DialogAsyncTask;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.dLog;

import java.util.HashMap;

import org.json.JSONObject;

public class SignTask extends DialogAsyncTask<Void, Void, Sign> {
	public interface SignResult {
		public void signResult(Sign sign);
	}

	private SignResult callback;

	public SignTask(Activity activity, SignResult callback) {
		super(activity);
		this.callback = callback;
	}

	@Override
	protected Sign doInBackground(Void... arg0) {
		return sign();
	}

	private Sign sign() {
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = "http://api.fanclub.example/fanclub/itruelove/love.json";
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		url = ServerStub.buildURL(paras, url);
		dLog.i("url", url);
		JSONObject json = ServerStub.JSONRequest(url, true, false);
		// A Sign is returned even when no JSON arrives, so onPostExecute never receives null. In
		// that case the Sign keeps its own default status and counts as a failure unless that
		// default is 200.
		Sign sign = new Sign();
		if (json != null) {
			int status = json.optInt("status");
			sign.setSignStatus(status);
			JSONObject jsonObecjt = json.optJSONObject("attachment");
			if (jsonObecjt != null)
				sign.fillThis(jsonObecjt);
		}
		return sign;
	}

	@Override
	protected void onPostExecute(Sign result) {
		super.onPostExecute(result);
		Analytic.onAnalyticEvent("checkin");
		// Only status 200 updates the shared user object; every other status leaves it unchanged.
		if (result.getSignStatus() == 200) {
			SolraLixDragonApp.user.setLoved(true);
			Toast.makeText(SolraLixDragonApp.app, "签到成功!", Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(SolraLixDragonApp.app, "签到失败!", Toast.LENGTH_SHORT)
					.show();
		}
		// The callback runs after the toast, on success and failure alike.
		if (callback != null)
			callback.signResult(result);
	}

}
