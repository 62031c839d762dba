/*
 * Posts a share of one item to the server while a waiting dialog covers the screen, then reports
 * the result. onPreExecute shows the dialog, doInBackground returns the response status, and
 * onPostExecute or onCancelled dismisses it. On status 200 with an Activity context, it logs an
 * analytics event, shows a success toast and finishes that Activity; any other status shows a
 * failure toast.
 */
package com.solralix.gd.http.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.solralix.gd.Analytics.Analytic;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.DialogMag;

import java.util.HashMap;

import org.json.JSONObject;

public class ShareAppTask extends AsyncTask<Void, Void, Integer> {

	private String mid;
	private Context context;
	/**
	 * Created in onPreExecute; stays null when the context is null or building the dialog throws.
	 */
	private Dialog waiting;
	private String thirdTypes;
	private String content;

	public ShareAppTask(Context context, String mid, String thirdTypes,
			String content) {
		this.mid = mid;
		this.context = context;
		this.thirdTypes = thirdTypes;
		this.content = content;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if(waiting != null){
			waiting.dismiss();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (context != null) {
			// A failure to build or show the dialog is only logged, so the share request still
			// runs.
			try {
				waiting = DialogMag.buildDialog2(context,
						context.getString(R.string.prompt), context.getString(R.string.waiting));
				waiting.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPostExecute(Integer integer) {
		super.onPostExecute(integer);
		// Dismiss errors are swallowed so the result handling below still runs.
		try {
			if (waiting != null && waiting.isShowing()) {
				waiting.dismiss();
			}
		} catch (Exception e) {
		}
		// The Integer is unboxed here; share returns a primitive int, so the value is never null.
		if (integer == 200) {
			if (context instanceof Activity) {
				Analytic.onAnalyticEvent("detail_share_done");
				Toast.makeText(context, R.string.sharesucc, Toast.LENGTH_LONG)
						.show();
				((Activity) context).finish();

			}
		} else {
			if (context instanceof Activity) {
				Toast.makeText(context, R.string.sharefail, Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return share(mid, thirdTypes, content);
	}

	/**
	 * Returns the response status, with 0 for a null response, which onPostExecute treats as
	 * failure like any non-200 code.
	 */
	private int share(String bid, String thirdTypes, String content) {
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = Constants.SHARE;
		paras.put("mid", mid);
		paras.put("pid", Constants.PID);
		paras.put("content", content);
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("types", thirdTypes);
		// This overload takes only the URL, unlike the flagged calls in the other tasks.
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras,
				url));
		int status = 0;
		if (json != null) {
			status = json.optInt("status");
		}
		return status;
	}

}
