/*
 * Requests the app list through the special URL builder with an empty parameter map and parses the
 * response into a MainAppData. onPostExecute sends the data to onPostAppData, or calls onError
 * when no response came back; the listener must be non-null.
 */
package com.solralix.gd.http.task;

import com.solralix.gd.data.MainAppData;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

public class UpdateAppListTask extends AsyncTask<Void, Void, MainAppData>{

	public interface AppListListener{
		void onPostAppData(MainAppData mainAppData);
		void onError();
	}
	public UpdateAppListTask(AppListListener listener){
		this.listener = listener;
	}
	@Override
	protected void onPostExecute(MainAppData result) {
		super.onPostExecute(result);
		if(result == null){
			listener.onError();
		}else{
			listener.onPostAppData(result);
		}
	}

	@Override
	protected MainAppData doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = Constants.CHECK_UPDATE_APPS;
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildSpecialURL(paras, url), true, false);
		MainAppData data = null;
		// Any non-null response yields a data object, so only a null response counts as an error.
		if(json != null){
			data = new MainAppData();
			data.parseNoType(json);
		}

		return data;
	}

	AppListListener listener;
}
