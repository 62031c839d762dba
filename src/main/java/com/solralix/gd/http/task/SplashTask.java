/*
 * Groups two editor tasks for the app's start image. Each sends the stored user id and token plus
 * the PID and SID constants, and turns the response into a boolean. SetSplashTask saves the phone
 * and pad image ids; LockSplashTask sends the lock flag. Both hand the boolean to their callback
 * on the UI thread, and both are built on android.os.AsyncTask rather than the project's own
 * AsyncTask class.
 */
package com.solralix.gd.http.task;

import android.os.AsyncTask;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

public class SplashTask {

	public static class SetSplashTask extends AsyncTask<Void, Void, Boolean> {
		private setSplashCallBack callback;
		String phonemid;
		String padmid;

		public SetSplashTask(setSplashCallBack callback, String phonemid,
				String padmid) {
			this.callback = callback;
			this.phonemid = phonemid;
			this.padmid = padmid;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The request is only made while SolraLixDragonApp.isAppImgLock is true; otherwise the
			// result is false and the server is not contacted.
			return SolraLixDragonApp.isAppImgLock ? setSplash() : false;
		}

		private Boolean setSplash() {
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = "http://api.fanclub.example/fanclub/imanager/editor/saveappimg.json";
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("appid", Constants.PID);
			paras.put("sid", Constants.SID);
			paras.put("phonemid", phonemid);
			paras.put("padmid", padmid);
			JSONObject json = ServerStub.JSONRequest(
					ServerStub.buildURL(paras, url), true, false);
			// True only when JSON arrives and its status equals Constants.REQUESTOK.
			return json==null?false:json.optInt("status")==Constants.REQUESTOK;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// There is no null check, so a callback must always be supplied.
			callback.onResult(result);
		}
	}

	public interface setSplashCallBack {
		public void onResult(boolean result);
	}

	public static class LockSplashTask extends AsyncTask<Void, Void, Boolean> {
		private LockSplashCallBack callback;
		boolean isLock;

		public LockSplashTask(LockSplashCallBack callback, boolean isLock) {
			this.callback = callback;
			this.isLock = isLock;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return lockSplash();
		}

		private Boolean lockSplash() {
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = "http://api.fanclub.example/fanclub/imanager/editor/lockappimg.json";
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("appid", Constants.PID);
			paras.put("sid", Constants.SID);
			// The flag is sent as "1" to lock and "0" to unlock.
			paras.put("lock", isLock ? "1" : "0");
			JSONObject json = ServerStub.JSONRequest(
					ServerStub.buildURL(paras, url), true, false);
			return json==null?false:json.optInt("status")==Constants.REQUESTOK;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// As with SetSplashTask, the callback must be non-null.
			callback.onResult(result);
		}
	}

	public interface LockSplashCallBack {
		/**
		 * Receives the request's success, not the lock state that was requested.
		 */
		public void onResult(boolean isLock);
	}
}
