/*
 * Sends a "bestop" request for one spid with its top and content values straight to the server,
 * with no cache fallback, then shows a toast and reports the outcome to the callback. Success
 * needs both a status equal to Constants.REQUESTOK and an "attachment" object. The maxBest value
 * in that attachment is copied into SolraLixDragonApp.maxBest.
 */
package com.solralix.gd.http.task;

import android.widget.Toast;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

public class AddGoodTask extends AsyncTask<Void, Void, String>{

	
	/**
	 * Set only inside addGood and read in onPostExecute, so it is meaningful only after
	 * doInBackground has run; it stays false on any failure.
	 */
	private boolean addgood;
	private String spid, top, content;
	private AddGoodCallback callback;
	
	public AddGoodTask (String spid, String top, String content, AddGoodCallback callback) {
		this.spid = spid;
		this.top = top;
		this.content = content;
		this.callback = callback;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		return addGood();
	}

	private String addGood() {
		
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = "http://apiv3.example/api/imanager/starline/bestop.json";
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("appid", Constants.PID);
		paras.put("sid", Constants.SID);
		paras.put("spid", spid);
		paras.put("top", top);
		paras.put("content", content);
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true, false);
		String message = "";
		if(json != null){
			
			JSONObject attachment = json.optJSONObject("attachment");
			if (attachment != null) {
				if (json.optInt("status") == Constants.REQUESTOK) {
					SolraLixDragonApp.maxBest = attachment.optInt("maxBest");
					addgood = true;
				}
			}
			message = json.optString("message");
		}
		return message;

	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The empty string stands for no JSON reply. A reply with no message also gives "", so
		// that case shows the no-network toast too.
		if(!result.equals("")){
			if (addgood) {
				
				Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.success), Toast.LENGTH_SHORT).show();
				
			}else {
				Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.failed), Toast.LENGTH_SHORT).show();
			}
		}else {
			Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		}
		// Called in every branch, so callback must not be null.
		callback.postAddGoodResult(addgood);
	}
	
	
	
	
	
	public interface AddGoodCallback {
		public void postAddGoodResult(boolean success);
	}

}
