/*
 * Fetches sign data from the URL given as the first parameter, parses each entry of
 * attachment.appList into a SignData and hands the list to the listener. This task extends the
 * platform AsyncTask rather than the project's own AsyncTask used by the other tasks. Null or
 * empty results reach the listener as ResultData(false, null).
 */
package com.solralix.gd.http.task;

import android.os.AsyncTask;

import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.SignData;
import com.solralix.gd.http.ServerStub;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignBarTask extends
		AsyncTask<String, Void, ArrayList<SignData>> {

	private ArrayList<SignData> sDataList;
	private boolean isOK;

	private SignLinstner sLinstner;

	public SignBarTask(SignLinstner signLinstner) {
		this.sLinstner = signLinstner;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected ArrayList<SignData> doInBackground(
			String... params) {
		JSONObject jdata = ServerStub.JSONRequest(params[0], true, false);
		// An empty JSON object returns null at once; a null response goes on to the try block.
		if (jdata != null && jdata.length() == 0) {
			return null;
		}

		sDataList = new ArrayList<SignData>();

		// a missing response or attachment ends in the catch and yields an empty list
		try {
			JSONObject attachmentJsonObject = jdata
					.optJSONObject("attachment");
			JSONArray appListJsonArray = attachmentJsonObject
					.optJSONArray("appList");
			// An entry that throws stops the loop, but the entries already added are still
			// returned.
			for (int i = 0; i < appListJsonArray.length(); i++) {
				JSONObject entityJsonObject = appListJsonArray.getJSONObject(i);
				SignData signData = new SignData();
				signData.fillThis(entityJsonObject);
				sDataList.add(signData);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return sDataList;
	}

	@Override
	protected void onPostExecute(ArrayList<SignData> result) {
		super.onPostExecute(result);
		// The listener must be non-null, since both branches call it directly.
		if (result == null || result.size() == 0) {
			sLinstner.ResultData(false, null);
			return;
		}
		isOK = true;
		sLinstner.ResultData(isOK, result);
	}

	public interface SignLinstner {
		void ResultData(boolean isOK, ArrayList<SignData> sDataList);
	}
}
