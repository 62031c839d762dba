/*
 * Loads a page of Day data for a guid and passes it, with the reload flag, to a GetDaysCallBack. A
 * waiting dialog is shown in onPreExecute only when reload is false and is dismissed in
 * onPostExecute. The request sends the user's credentials, SID, start and a DEFAULT_SIZE of 5
 * along with several format fields, and the reply is parsed into a new Day.
 */
package com.solralix.gd.http.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.entity.Day;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.DialogMag;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取首页数据
 */ 
public class GetHomeDaysTask extends AsyncTask<Void, Void, Day>{

	public static final String DEFAULT_SIZE = "5";

	private Dialog waiting;
	private String start;
	private boolean reload;
	private String guid;
	private GetDaysCallBack callback;
		
	private Context context;
	public GetHomeDaysTask(Context context,String guid,String start, boolean reload,GetDaysCallBack getDaysCallBack){
		this.start = start;
		this.reload = reload;
		this.guid = guid;
		this.callback = getDaysCallBack;
		this.context = context;
	}
	
	@Override
	protected void onPostExecute(Day rslt) {
		super.onPostExecute(rslt);
		// The cast requires context to be an Activity; the dialog is not dismissed once that
		// Activity is finishing, and waiting is null on reload runs.
		if(!((Activity) context).isFinishing() && waiting!=null && waiting.isShowing()){
			waiting.dismiss();
		}
		if(rslt!=null){
			callback.getDays(rslt,reload);
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(!reload){
			// Only first loads block with this dialog; reloads keep the current screen
			// interactive.
			waiting = DialogMag.buildDialog2(context, context.getString(R.string.prompt), context.getString(R.string.waiting));
			waiting.show();
		}
		
	}
	
	@Override
	protected Day doInBackground(Void... arg0) {
		return getDay(start,guid);
	} 
	
		
	private Day getDay(String start,String guid){
		HashMap<String, String> paras;
		paras = new HashMap<String, String>();		
		String url = "http://apiv3.ixingji.com/ixingji/starline/getdayps.json";
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("sid", Constants.SID);
		paras.put("start", start);
		paras.put("size", DEFAULT_SIZE);
		paras.put("pmtfs", "300-250,300-150,400-200");
		paras.put("mmtfs", "400-200");
		paras.put("vmtfs", "300-250,300-150,400-200");
		paras.put("psize", "1");
		paras.put("guid", guid);
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true,false);
		Day temp = new Day();
		// parseJSON is called even when the request returned null, so what a failed load yields
		// depends on Day.
		temp.parseJSON(json);
		return temp;
	}

	
	/**
	 * 
	 * @Description:回调
	 */
	public interface GetDaysCallBack{
		void getDays(Day rslt,boolean reload);
	}
}
