/*
 * Sends an inspect request with spid, level and optional content straight to the server, with no
 * cache fallback, and packs the reply into "message,status". When the status part is "200" it
 * shows success and tells the callback.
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

public class AdminInspectTask extends AsyncTask<Void, Void, String>{

	private String spid;
	private String content;
	private String level;
	private InspectCallback callback;
	
	public AdminInspectTask(String spid, String level, String content,InspectCallback callback) {
		this.spid = spid;
		this.level = level;
		this.content = content;
		this.callback = callback;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		return inspect();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		if(!result.equals("")){
			String[] results = result.split(",");
			// The status is read after the last comma, so commas inside the message do no harm:
			// "a,b,200" passes. When status is empty, "msg," splits into one element and fails the
			// length check.
			if (results.length > 1 && result.substring(result.lastIndexOf(",") + 1).equals("200")) {
				Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.success), Toast.LENGTH_SHORT).show();
				// The callback hears only of success, never of failure, and must be non-null at
				// that point.
				callback.postInspectResult(true);
			}else {
				Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.failed), Toast.LENGTH_SHORT).show();
			}
			
		}else {
			Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		}
	}
	
	
	private String inspect(){
		
		HashMap<String, String> paras = new HashMap<String, String>();
		String url  = "http://apiv3.example/api/imanager/starline/inspect.json";
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("appid", Constants.PID);
		paras.put("sid", Constants.SID);
		paras.put("spid", spid);
		paras.put("lv", level);
		// Null or empty content is left out of the query entirely.
		if(content!=null && !content.equals("")){
			paras.put("content", content);
		}
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url),
				true, false);
		
		String result = "";
		if(json != null){
			result = json.optString("message");
			// optString renders a numeric status as its decimal text, so 200 becomes "200".
			result = result + ",";
			result = result + json.optString("status");
		}
		
		return result;
		
	}
	
	
	public interface InspectCallback{
		
		public void postInspectResult(boolean result);
	}
	
}
