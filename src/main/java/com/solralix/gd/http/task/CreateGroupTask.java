/*
 * Creates a group or updates an existing one in the background, choosing the endpoint by whether
 * an ftid was supplied. It reports the outcome as a Boolean to CreateGroupCallback, after showing
 * any message that ErrorCode maps to the reply status.
 */
package com.solralix.gd.http.task;

import android.app.Activity;
import android.widget.Toast;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.emoji.ParseMsgUtil;
import com.solralix.gd.http.DialogAsyncTask;
import com.solralix.gd.http.ErrorCode;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 添加或更新粉团
 *
 */
public class CreateGroupTask extends DialogAsyncTask<Void, Void, Integer> {
	
	private String name;
	private String card;
	private String descrp;
	private String back;
	/**
	 * -1 marks create mode; only the update constructor replaces it.
	 */
	private String ftid = "-1";
	private CreateGroupCallback callback;

	/**
	 * 更新粉团
	 * @param name
	 * @param card
	 * @param descrp
	 * @param back
	 * @param ftid
	 * @param callback
	 * @param activity
	 */
	public CreateGroupTask(String name, String card, String descrp, String back, 
			String ftid, CreateGroupCallback callback, Activity activity) {
		super(activity);
		this.name = name;
		this.card = card;
		this.descrp = descrp;
		this.back = back;
		this.ftid = ftid;
		this.callback = callback;
	}

	/**
	 * 添加粉团
	 * @param name
	 * @param card
	 * @param descrp
	 * @param back
	 * @param callback
	 * @param activity
	 */
	public CreateGroupTask(String name, String card, String descrp, String back,
			CreateGroupCallback callback, Activity activity) {
		super(activity);
		this.name = name;
		this.card = card;
		this.descrp = descrp;
		this.back = back;
		this.callback = callback;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// An ftid of -1 passed to the update constructor also routes to create.
		if (ftid.equals("-1")) {
			return createGroupRequest();
		}else {
			return modifyGroupRequest();
		}
	}
	
	private Integer modifyGroupRequest() {
		String url = "http://api.fanclub.example/api/iftuan/updateftuan.json";
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		// The text fields go through ParseMsgUtil.convertToString; back is sent as is.
		paras.put("name", ParseMsgUtil.convertToString(name));
		paras.put("card", ParseMsgUtil.convertToString(card));
		paras.put("descrp", ParseMsgUtil.convertToString(descrp));
		// back is sent only when non-empty, so an update without a new value leaves that parameter
		// out.
		if (back != null && !back.equals("")) {
			paras.put("back", back);
		}
		paras.put("ftid", ftid);
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url),true,false);
		// Null means no reply; a reply without a status yields 0 from optInt.
		if (json == null) {
			return null;
		}
		return json.optInt("status");
	}

	private Integer createGroupRequest() {
		String url = "http://api.fanclub.example/api/iftuan/addftuan.json";
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("name", ParseMsgUtil.convertToString(name));
		paras.put("card", ParseMsgUtil.convertToString(card));
		paras.put("descrp", ParseMsgUtil.convertToString(descrp));
		if (back != null && !back.equals("")) {
			paras.put("back", back);
		}		
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url),true,false);
		if (json == null) {
			return null;
		}
		return json.optInt("status");
	}
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// With no reply nothing happens: no toast and no callback.
		if (result != null) {
			// matchResultMsg runs before every resultMap lookup; a status with no entry shows no
			// toast.
			ErrorCode.matchResultMsg();
			if (ErrorCode.resultMap.get(result) != null) {
				Toast.makeText(SolraLixDragonApp.app, ErrorCode.resultMap.get(result), Toast.LENGTH_LONG).show();
			}
			// Only status 200 counts as success; every other status, including 0, reports false.
			if (result == 200) {
				callback.postCreateGroup(true);
			}else {
				callback.postCreateGroup(false);
			}
		}
	}

	public interface CreateGroupCallback{
		public void postCreateGroup(Boolean sucess);
	}
}
