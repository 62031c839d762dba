/*
 * Sends either a delete-group or a quit-group request on a background thread, shows a success or
 * failed toast, and then tells an optional callback whether it worked. doInBackground picks the
 * request from actionType. Both requests send the static uid and token from SolraLixDragonApp plus
 * ftid, and both return the server's "status" or -1 when no JSON came back. onPostExecute counts
 * only status 200 as success.
 */
package com.solralix.gd.http.task;

import android.app.Activity;
import android.widget.Toast;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.http.DialogAsyncTask;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

/** 群主删除群 或普通成员退出 */
public class DelOrQuitGroupTask extends DialogAsyncTask<Void, Void, Integer>{

	/**群主删除动作*/
	public static final int DEL_ACTION = 0;
	/**普通成员退出动作*/
	public static final int QUIT_ACTION = 1;

	private DelOrQuitGroupCallback callback;

	private String ftid;
	/**动作类型*/
	private int actionType;

	public interface DelOrQuitGroupCallback{
		public void postOpertion(boolean isSuccess);
	}

	public DelOrQuitGroupTask(String ftid, int actionType, DelOrQuitGroupCallback callback, Activity activity){
		super(activity);
		this.ftid = ftid;
		this.actionType = actionType;
		this.callback = callback;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// Any actionType other than DEL_ACTION (0) goes to quitGroup, so an unexpected value such
		// as 5 sends a quit request.
		return actionType==DEL_ACTION ? delGroup():quitGroup();
	}

	/**
	 * delGroup and quitGroup differ only in the endpoint path; the parameters and result handling
	 * are identical.
	 */
	private int delGroup(){
		String url = "http://apiv3.ixingji.com/ixingji/iftuan/delftuan.json";

		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("ftid", ftid);

		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true, false);
		// -1 marks a missing response; optInt yields 0 when the JSON has no "status", and both end
		// up as failure in onPostExecute.
		return json!=null?json.optInt("status"):-1;
	}

	private int quitGroup(){
		String url = "http://apiv3.ixingji.com/ixingji/iftuan/quitftuan.json";

		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("ftid", ftid);

		JSONObject json= ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true, false);
		return json!=null?json.optInt("status"):-1;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);

		// result is never null here because both request methods return a primitive int, so
		// unboxing it cannot throw.
		if(result==200){
			Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.success), Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.failed), Toast.LENGTH_LONG).show();
		}
		
		// The toast is shown even without a callback; the callback only learns success or failure,
		// not the raw status.
		if(callback!=null){
			callback.postOpertion(result==200);
		}
	}
}
