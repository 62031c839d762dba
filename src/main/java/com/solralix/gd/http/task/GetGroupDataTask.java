/*
 * Loads one Ftuan by id in a dialog-backed task and passes it to a GetGroupDataCallback. getFtuan
 * sends the user's credentials with the id as ftid and fills the Ftuan from the ftuan object
 * inside the attachment.
 */
package com.solralix.gd.http.task;

import android.app.Activity;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.entity.Ftuan;
import com.solralix.gd.http.DialogAsyncTask;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 * @Description:task获取F团数据
 */
public class GetGroupDataTask extends DialogAsyncTask<Void, Void, Ftuan>{

	private GetGroupDataCallback callback;
	private String id;
	public interface GetGroupDataCallback{
		void postGroupData(Ftuan ftuan);
	}
	public GetGroupDataTask(String id,GetGroupDataCallback callback,Activity context){
		super(context);
		this.id = id;
		this.callback = callback;
	}
	@Override
	protected Ftuan doInBackground(Void... params) {
		return getFtuan();
	}
	@Override
	protected void onPostExecute(Ftuan result) {
		super.onPostExecute(result);
		// getFtuan returns a Ftuan on every path, so a failed request reaches the callback as an
		// unfilled object rather than being skipped here.
		if (result!=null) {
			callback.postGroupData(result);
		}
	}
	private Ftuan getFtuan(){
		String url = "http://apiv3.ixingji.com/ixingji/iftuan/getftuan.json";
		HashMap<String, String> paras  = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("ftid", id);
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true, false);
		Ftuan ftuan = new Ftuan();
		if (json != null) {
			JSONObject data = json.optJSONObject("attachment");
			// A missing attachment skips fillThis; a missing ftuan key passes null to fillThis.
			if (data != null) {
				JSONObject group = data.optJSONObject("ftuan");
				ftuan.fillThis(group);
			}
		}
		return ftuan;
	}
	
}
