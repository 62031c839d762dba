/*
 * Asks the server, on a background thread, to set the user's head image from a version and an
 * index, then reports back on the UI thread. setUserHeadface writes the response status and the
 * attachment's headFace into fields. onPostExecute reads those fields afterwards, so the fields
 * carry the result between threads alongside the returned boolean.
 */
package com.solralix.gd.http.task;

import android.widget.Toast;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

public class SetUserHeadfaceTask extends
		AsyncTask<Void, Void, Boolean> {
	private int version;
	private int index;
	public interface SetUserHeadfaceResult {
		public void onSetUserHeadfaceResult(boolean success, String url);
	}

	SetUserHeadfaceResult setUserHeadfaceResult;
	/**
	 * Stays 0 when no JSON arrives, and onPostExecute treats 0 as failure.
	 */
	private int resultStatus;
	private String headface;

	public SetUserHeadfaceTask(int version, int index,
			SetUserHeadfaceResult setUserHeadfaceResult) {
		this.version = version;
		this.index = index;
		this.setUserHeadfaceResult = setUserHeadfaceResult;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return setUserHeadface();
	}
	
	private boolean setUserHeadface(){
		boolean success = true;
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = "http://api.fanclub.example/fanclub/ialbum/sethead.json";
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("hmtfs", "300-200,300-150,300-150");
		paras.put("version",version + "");
		paras.put("index",index + "");
		JSONObject json = ServerStub.getJSON(false,url,paras, true, true);
		if (json!=null) {
			resultStatus  = json.optInt("status");
			JSONObject attachment = json.optJSONObject("attachment");
			// Filled even when the status is not 200; it is null when there is no attachment.
			headface = attachment != null ? attachment.optString("headFace") : null;
			if (resultStatus == 200) {
				return success;
			}
		}
		return false;
		
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// Decides by resultStatus, not by result. On failure only the toast appears, so the
		// callback is only ever called with success true.
		if (resultStatus!=200) {
			Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.failed), Toast.LENGTH_SHORT).show();
		}else if (setUserHeadfaceResult!=null){
			setUserHeadfaceResult.onSetUserHeadfaceResult(result,headface);
		}
	}

}
