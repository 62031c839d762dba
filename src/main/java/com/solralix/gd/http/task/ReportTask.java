/*
 * Submits a report about item id of the given type, with the reason reportType sent as rid, for
 * the signed-in user, and shows the outcome as a toast.
 */
package com.solralix.gd.http.task;

import android.content.Context;
import android.widget.Toast;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

public class ReportTask extends
AsyncTask<Void, Void, String> {

	private String id;
	private int type;
	private Context mContext;
	private int reportType;

	public ReportTask(String id, int type, Context mContext, int reportType) {
		this.id = id;
		this.type = type;
		this.mContext = mContext;
		this.reportType = reportType;
	}

	@Override
	protected String doInBackground(
			Void... arg0) {

		HashMap<String, String> paras = new HashMap<String, String>();
		String url = "http://apiv3.appserver.example/ixingji/ireport/report.json";
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("appid", Constants.PID);
		paras.put("id", id);
		paras.put("type", String.valueOf(type));
		paras.put("rid", String.valueOf(reportType));
		JSONObject json = ServerStub.JSONRequest(
				ServerStub.buildURL(paras, url), false);
		// There are three outcomes: a status equal to Constants.REQUESTOK gives the success
		// string, 201 gives a message that the report is already being handled, and anything else,
		// including no response, gives the failure string.
		if (json != null && json.optInt("status") == Constants.REQUESTOK) {
			return SolraLixDragonApp.app
					.getString(R.string.success);
		} else if (json != null && json.optInt("status") == 201) {
			return "您的举报正在处理，无需重复举报！";
		} else {
			return SolraLixDragonApp.app
					.getString(R.string.failed);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// Shows the chosen message through the application context; no listener is involved, so
		// callers learn the outcome only through this toast.
		Toast.makeText(mContext.getApplicationContext(), result,
				Toast.LENGTH_SHORT).show();
	}
}
