/*
 * Loads the user's groups and, outside the main page, the hot groups in two passes, reporting each
 * pass to a GetHotGroupListen. The first pass calls the fetch helpers with fromServer false and
 * tryLocal true and publishes that result as progress with finished false. The second pass calls
 * them with fromServer true and delivers its result from onPostExecute with finished true. Index 0
 * of each list holds my groups, and index 1, present only when isMain is false, holds hot groups.
 * The "rest" field is written by getMyGroups during the background work and read by both callbacks
 * on the UI thread.
 */
package com.solralix.gd.http.task;

import android.util.Log;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.entity.FtuanConversationsEntity;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.dLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GetHotMyGroupTask extends
AsyncTask<Void, List<FtuanConversationsEntity>, List<FtuanConversationsEntity>>{
	private int start;
	private GetHotGroupListen groupListen;
	/**
	 * Taken from the "rest" value of the last my-groups response that had an attachment; it stays
	 * 0 if none did.
	 */
	private int rest;	
	private static final String DEFAULT_SIZE = "20";
	private boolean isMain = true;//区别是主页的列表还是我的部落
	
	/**
	 * @param start 起始位置（从0开始）
	 * @param groupListen 
	 * 	参见{@link GetHotGroupListen}
	 * @param isMain 
	 */
	public GetHotMyGroupTask(GetHotGroupListen groupListen,int start,boolean isMain) {
		super();
		this.groupListen = groupListen;
		this.start = start;
		this.isMain = isMain;
	}

	@Override
	protected List<FtuanConversationsEntity> doInBackground(Void... params) {
		List<FtuanConversationsEntity> ftuans = new ArrayList<FtuanConversationsEntity>();
		//获取热门和我的本地数据
		ftuans.add(getMyGroups(false,true));
		if (!isMain) {
			ftuans.add(getHotGroups(false,true));
		}
		publishProgress(ftuans);
		// The check short-circuits: when the first call returns non-null, the hot-groups call is
		// skipped. If either is non-null the list is rebuilt with fresh calls, so its elements can
		// still be null.
		if(getMyGroups(true,false)!=null||getHotGroups(true,false)!=null){
			ftuans = new ArrayList<FtuanConversationsEntity>();
			ftuans.add(getMyGroups(true,false));
			if (!isMain) {
				ftuans.add(getHotGroups(true,false));
			}
		}else {
			// Null makes onPostExecute skip the listener, so the first-pass progress result is the
			// last one the listener sees.
			ftuans = null;
		}
		
		return ftuans;
	}
	
	@Override
	protected void onPostExecute(List<FtuanConversationsEntity> result) {
		super.onPostExecute(result);
		if (result != null) {
			groupListen.onPostHotGroupList(result,rest,true);
		}
	}
	@Override
	protected void onProgressUpdate(List<FtuanConversationsEntity>... values) {
		super.onProgressUpdate(values);
		// values[0] is the list published above, which is created at the start and so is never
		// null, though its elements may be null.
		if (values[0] != null) {
			groupListen.onPostHotGroupList(values[0], rest, false);
		}
	}
	
	private FtuanConversationsEntity getHotGroups(boolean fromServer,boolean tryLocal) {
		String url = Constants.GETHOTFTUANS;
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("start", String.valueOf(start));
		paras.put("size", DEFAULT_SIZE);
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url),fromServer,tryLocal);
		FtuanConversationsEntity ftcEntity = null;
		if (json == null) {
			Log.e("json_parse_log", "hot group json is null!");
		}else {
			ftcEntity = new FtuanConversationsEntity();
			ftcEntity.fillHotGroup(json.optJSONObject("attachment"));
		}
		return ftcEntity;
	}

	private FtuanConversationsEntity getMyGroups(boolean fromServer,boolean tryLocal) {
		FtuanConversationsEntity ftcEntity = null;
		String url = Constants.MYFTUANS;
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		// On the main page the followed-groups URL is built with buildSpecialURL; otherwise
		// MYFTUANS goes through buildURL. Neither path sends start or size.
		if (isMain) {
			url = Constants.ALL_MYFOLLOW_FTUAN;
			url = ServerStub.buildSpecialURL(paras, url);
		}else {
			url = ServerStub.buildURL(paras, url);
		}
		
		JSONObject json  = ServerStub.JSONRequest(url,fromServer,tryLocal);
		if (json == null) {
			dLog.e("json_parse_log", "get myftuans json is null!");
		}else {
			JSONObject jsonObject = json.optJSONObject("attachment");
			if (jsonObject!=null) {
				rest = jsonObject.optInt("rest");
				ftcEntity = new FtuanConversationsEntity();
				ftcEntity.fillMyGroup(jsonObject);
			}
		}
		return ftcEntity;
	}


	public interface GetHotGroupListen {
		public void onPostHotGroupList(List<FtuanConversationsEntity> hotGroups,
				int rest, boolean finished);
	}
}
