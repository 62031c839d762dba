/*
 * Asks the album API to add image mid. When the reply's status is 200 and it holds an
 * "attachment", the task fills an AddImageData from it and hands that to the AddImageResult. The
 * request goes through getJSON as a GET with cache fallback, so a cached earlier reply can stand
 * in when the server is unreachable.
 */
package com.solralix.gd.http.task;

import android.widget.Toast;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.data.AddImageData;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

public class AddMusicImageTask extends AsyncTask<Void, Void, Object>{

	private String mid;

	private AddImageResult addResult;
	/**
	 * Stays 0 when no JSON arrives, which onPostExecute treats as failure.
	 */
	private int resultStatus;

	public AddMusicImageTask(String mid, AddImageResult addResult) {
		this.mid = mid;
		this.addResult = addResult;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (resultStatus != 200) {
			Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.failed),
					Toast.LENGTH_SHORT).show();
		}else {
			// A 200 status without an attachment gives a null result, and no callback is made.
			if (addResult != null && result != null) {
				addResult.onAddImageResult((AddImageData)result);
			}
		}

	}

	@Override
	protected Object doInBackground(Void... params) {
		return addImage();
	}

	public Object addImage() {
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = "http://apiv3.example/api/ialbum/add.json";
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("mid", mid);
		JSONObject json = ServerStub.getJSON(false, url, paras, true, true);
		if (json != null) {
			resultStatus  = json.optInt("status");
			if (resultStatus == 200) {
				json = json.optJSONObject("attachment");
				if (json != null) {
					AddImageData addImageResult = new AddImageData();
					addImageResult.fillThis(json);
					return addImageResult;
				}
			}
		}

		// 返回数据
		return null;
	}
	
	
	public interface AddImageResult{
		
		public void onAddImageResult(AddImageData data);
	}
	
}
