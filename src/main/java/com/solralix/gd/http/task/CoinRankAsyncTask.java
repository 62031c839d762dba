/*
 * Loads one page of the coin rank list from the richers endpoint in the background and returns it
 * to a CoinRankCallback together with the loadMore flag, so the caller can tell a first load from
 * a next page. A waiting dialog appears only for load-more requests and is dismissed when the
 * result arrives.
 */
package com.solralix.gd.http.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.entity.CoinRankEntity;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.DialogMag;

import java.util.HashMap;

import org.json.JSONObject;

public class CoinRankAsyncTask extends AsyncTask<Void, Void, CoinRankEntity> {

	private boolean loadMore;
	private String start;
	public static final String DEFAULT_SIZE="30";
	private Context mContext;
	private CoinRankCallback callback;
	private Dialog waiting;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The context is cast to Activity, so callers must pass an Activity; the dialog is skipped
		// for a first load, for a finishing activity, or when SolraLixDragonApp.isDialogShow is
		// already set.
		if(mContext!=null && !((Activity)mContext).isFinishing() 
				&& loadMore  &&!SolraLixDragonApp.isDialogShow){
			waiting=DialogMag.buildDialog2(mContext, mContext.getString(R.string.prompt), mContext.getString(R.string.waiting));
			waiting.show();
			waiting.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Clears the shared flag however the dialog closes, including by the user.
					SolraLixDragonApp.isDialogShow=false;
				}
			});
		}
	}

	@Override
	protected void onPostExecute(CoinRankEntity result) {
		super.onPostExecute(result);
		// Dismisses only a dialog this task created that is still showing.
		if(mContext!=null && !((Activity)mContext).isFinishing() && waiting!=null&&waiting.isShowing()){
			waiting.dismiss();
			SolraLixDragonApp.isDialogShow=false;
		}
		if(callback!=null){
			// Called on every outcome, including a failed request.
			callback.postCoinRank(result, loadMore);
		}
	}

	/**
	 * 
	 * @param loadMore  是否是加载更多
	 * @param start 偏移量
	 */
	public CoinRankAsyncTask(String start,CoinRankCallback callback,
			boolean loadMore,Context context) {
		this.start=start;
		this.callback=callback;
		this.loadMore=loadMore;
		mContext=context;
	}
	
	private CoinRankEntity getCoinRankTop(){
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = "http://api.fanclub.example/api/user/richers.json";
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("appid", Constants.PID);
		paras.put("sid", Constants.SID);
		// start is sent as given; each page asks for DEFAULT_SIZE entries.
		paras.put("start", start);
		paras.put("size", DEFAULT_SIZE);
		paras.put("pmtfs", "300-250");
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url),true,false);
		// An entity is always returned; with no reply it stays unfilled, so callers get an empty
		// object rather than null.
		CoinRankEntity entity=new CoinRankEntity();
		if (json != null) {
			JSONObject jsonContent = json.optJSONObject("attachment");
			entity.fillThis(jsonContent);
		}
		return entity;
	}

	@Override
	protected CoinRankEntity doInBackground(Void... params) {
		return getCoinRankTop();
	}

	public interface CoinRankCallback{
		public void postCoinRank(CoinRankEntity entity, boolean loadMore);
	}
}
