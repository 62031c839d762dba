/*
 * Loads one page of the top-followers ranking into a FansEntity and delivers it to a FansCallback,
 * twice for the first page. When start is "0", doInBackground first makes a request with the flags
 * (false, true) and publishes that result through onProgressUpdate. It then repeats the same URL
 * with (true, false), and that result arrives through onPostExecute. A waiting dialog appears only
 * for load-more pages and is tied to the global SolraLixDragonApp.isDialogShow flag.
 */
package com.solralix.gd.http.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.entity.FansEntity;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.DialogMag;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The progress type is FansEntity so that an early first-page result can reach the callback before
 * the final one.
 */
public class FansTopTask extends AsyncTask<Void, FansEntity, FansEntity>{
	private String start;
	private FansCallback callback;
	private boolean loadMore;
	private Context mContext;
	/**
	 * Page size sent as "size" on every request.
	 */
	public static final String DEFAULT_SIZE = "30";
	private Dialog waiting;
	
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// mContext is cast to Activity, so it must be one. The dialog is shown only for loadMore
		// and only while the shared isDialogShow flag is false.
		if (mContext!=null&&!((Activity)mContext).isFinishing()&&loadMore&&!SolraLixDragonApp.isDialogShow) {
			waiting = DialogMag.buildDialog2(mContext, mContext.getString(R.string.prompt),mContext.getString(R.string.waiting));
			waiting.show();
			// Clears the shared flag however the dialog closes, not only through onPostExecute.
			waiting.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface arg0) {
					SolraLixDragonApp.isDialogShow=false;
				}
			});
		}
	}
	@Override
	protected void onPostExecute(FansEntity result) {
		super.onPostExecute(result);
		// When the activity is finishing the dialog is left alone, but the callback below still
		// runs.
		if (mContext!=null&&! ((Activity)mContext).isFinishing()&&waiting!=null&&waiting.isShowing()) {
			waiting.dismiss();
			SolraLixDragonApp.isDialogShow=false;
		}
		// callback must be non-null; result is never null because getFansTop always returns a new
		// entity.
		callback.postFans(result, loadMore);
	}
	public interface FansCallback{
		public void postFans(FansEntity fans, boolean loadMore);
	}
	
	public FansTopTask(String start, FansCallback callback, boolean loadMore,Context mContext){
		this.start = start;
		this.callback = callback;
		this.loadMore = loadMore;
		this.mContext=mContext;
	}

	@Override
	protected FansEntity doInBackground(Void... params) {
		
		return getFansTop();
	}
	@Override
	protected void onProgressUpdate(FansEntity... values) {
		super.onProgressUpdate(values);
		// The early first-page entity is reported with the same loadMore flag as the final one, so
		// the callback sees the page twice.
		callback.postFans(values[0], loadMore);
	}
	private FansEntity getFansTop(){
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = "http://apiv3.ixingji.com/ixingji/ifollow/followtops.json";

		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("appid", Constants.PID);
		paras.put("sid", Constants.SID);
		paras.put("start", start);
		paras.put("size", DEFAULT_SIZE);
		// "pmtfs" is added only for the first, non-load-more load.
		if(!loadMore)
			paras.put("pmtfs", "300-550");

		// The URL is built once, so both requests below carry identical parameters.
		url = ServerStub.buildURL(paras, url);
		// start must not be null; only the exact string "0" triggers the extra early request.
		if(start.equals("0")){
			JSONObject jsonFile = ServerStub.JSONRequest(url, false, true);
			if(jsonFile!=null){
				FansEntity fansFile = new FansEntity();
				jsonFile = jsonFile.optJSONObject("attachment");
				// The early result is published only when the response has an "attachment" object.
				if(jsonFile!=null){
					fansFile.fillThis(jsonFile);
					publishProgress(fansFile);
				}
			}
		}
		JSONObject json = ServerStub.JSONRequest(url, true, false);

		// Without a response an empty FansEntity is returned rather than null.
		FansEntity fansEntity = new FansEntity();
		if(json!=null){
			JSONObject jsonContent =	json.optJSONObject("attachment");
			fansEntity.fillThis(jsonContent);
		}

		return fansEntity;
	}
}
