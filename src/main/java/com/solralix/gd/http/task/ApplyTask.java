/*
 * Shows a waiting dialog and sends an apply request for ftid to the server, with no cache
 * fallback. After dismissing the dialog it passes the reply's status to the listener.
 */
package com.solralix.gd.http.task;

import android.app.Activity;
import android.app.Dialog;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.DialogMag;

import java.util.HashMap;

import org.json.JSONObject;

public class ApplyTask extends AsyncTask<Void, Void, Integer>{

	private Dialog dialog;
	Activity activity ;
	private ApplyListener listener;
	private String ftid;
	public ApplyTask(Activity activity,String ftid ,ApplyListener listener) {
		this.activity = activity;
		this.listener = listener;
		this.ftid = ftid;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog is built once per task object and reused if onPreExecute runs again.
		if (dialog == null) {
			dialog = DialogMag.buildDialog2(activity, activity.getString(R.string.prompt),activity.getString(R.string.waiting));
		}
		dialog.show();
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		
		HashMap<String, String> paras = new HashMap<String, String>();
		String url  = "http://apiv3.example/api/iftuan/apply.json";
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("appid", Constants.PID);
		paras.put("ftid", ftid);
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), false);
		// -1 marks no JSON at all; a reply without a status gives 0 through optInt.
		int code = -1;
		if(json != null){
			code = json.optInt("status");
		}
		return code;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// Dismiss is skipped when the activity is null or finishing, but the listener, if set, is
		// called regardless.
		if (activity != null && !activity.isFinishing()) {
			dialog.dismiss();
		}
		if (listener != null) {
			listener.onResult(result);
		}
	}
	
	
	public interface ApplyListener{
		
		public void onResult(int status);
	}
	
	
}
