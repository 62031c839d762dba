/*
 * Base screen for regional app boards. It owns the apps list and fills it first from a local JSON
 * file and then, unless opened with the "from_board" extra, from the server, calling the update()
 * hook after each fill so subclasses can refresh their views. It also handles the double
 * back-press quit and holds SwitchAppTask, which asks the server to switch apps behind a loading
 * dialog and opens BoardActivity on success.
 */
package com.solralix.gd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.solralix.gd.data.MainAppData;
import com.solralix.gd.entity.AppInfo;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.http.task.UpdateAppListTask;
import com.solralix.gd.utils.DialogMag;
import com.solralix.local.AppConfig;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class InternationalMainBoardActivity extends BaseMainActivity{
	public List<AppInfo> apps=new ArrayList<AppInfo>();
	Dialog dialog;
	/**
	 * Set in onCreate from the "from_board" extra; when true, the server refresh is skipped.
	 */
	public boolean fromBoard = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fromBoard = getIntent().getBooleanExtra("from_board", false);
	}
	/**
	 * Subclasses call this after super.onCreate so that fromBoard is already read. A null local
	 * result leaves the list untouched and skips update(), but the server refresh still runs.
	 */
	public void readLocalAppList(String path){
		JSONObject json=ServerStub.JSONLocalRequest(SolraLixDragonApp.app, getUrl(), path);
		if (json!=null) {
			MainAppData data=new MainAppData();
			data.parseNoType(json);
			apps.addAll(data.getAllList());
			update();
		}
		if (!fromBoard)
			updateServerAppList();
	}
	
	private String getUrl() {
		HashMap<String,String>paras=new HashMap<String,String>();
		return ServerStub.buildSpecialURL(paras,Constants.CHECK_UPDATE_APPS);
	}
	
	UpdateAppListTask mTask;
	public void updateServerAppList(){
		mTask=new UpdateAppListTask(new UpdateAppListTask.AppListListener() {
			
			@Override
			public void onError() {
				
				
			}
			
			@Override
			public void onPostAppData(MainAppData appData) {
				// An empty server list keeps whatever the local file supplied; only a non-empty
				// one replaces it.
				if (appData.getAllList().size()>0) {
					apps.clear();
					apps.addAll(appData.getAllList());
					update();
				}
			}
		});
		mTask.executeA(new Void[]{null,null});
	}
	
	/**
	 * Hook for subclasses to refresh their views; it does nothing here.
	 */
	public void update() {
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a loading dialog that is still showing so it is not left attached to the
		// destroyed window.
		if (dialog!=null) {
			dialog.dismiss();
			dialog=null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs the quit logic only when the fragment back stack is empty; otherwise the
		// default handling pops the stack.
		if (keyCode==KeyEvent.KEYCODE_BACK&&getSupportFragmentManager().getBackStackEntryCount()==0) {
			buildQuitDialog(this, System.currentTimeMillis());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Static, so the time of the last back press is shared by every caller.
	 */
	private static long time;
	public static void buildQuitDialog(Context context,long nowTime){
			// Two presses within 3000 ms quit: a press at 10000 stores the time and shows a toast,
			// a press at 12500 (gap 2500) quits, and a press at 14000 (gap 4000) instead stores
			// 14000 and shows the toast again.
			if(nowTime-time<=3000){
				// Quitting starts QuitActivity with CLEAR_TOP and the "quit" extra, then finishes
				// the caller, which therefore has to be an Activity for the cast.
				Intent intent=new Intent(context, QuitActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("quit", true);
				context.startActivity(intent);
				((Activity) context).finish();
				SolraLixDragonApp.updateApp(SolraLixDragonApp.metedataPid);
			}else{
				time=nowTime;
				Toast.makeText(context, R.string.try_again, Toast.LENGTH_LONG).show();
			}
			
		}
	class SwitchAppTask extends AsyncTask<Void, Void, Boolean>{
		private  AppInfo appInfo;
		public SwitchAppTask(AppInfo appInfo) {
			this.appInfo=appInfo;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (dialog!=null) {
				dialog.dismiss();
				dialog=null;
			}
			// A false result shows an error toast and stays on this board; true opens
			// BoardActivity and closes this board.
			if (!result) {
				Toast.makeText(SolraLixDragonApp.app, R.string.get_appdate_error,Toast.LENGTH_SHORT).show();
			}else{
				if (null!=InternationalMainBoardActivity.this){
					Intent intent = new Intent(
							InternationalMainBoardActivity.this,
							BoardActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reuses a dialog that is already held and builds one only when none exists.
			if (dialog==null) dialog=DialogMag.buildDialog2
					(InternationalMainBoardActivity.this, SolraLixDragonApp.app.getString(R.string.prompt), SolraLixDragonApp.app.getString(R.string.loading));
			dialog.show();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			HashMap<String,String>pParameters=new HashMap<String,String>();
			String url=Constants.APP_SWITCH_URL;
			pParameters.put("uid", SolraLixDragonApp.myuserid);
			pParameters.put("token", SolraLixDragonApp.token);
			pParameters.put("sid", AppConfig.getLastSid());
			pParameters.put("tosid", String.valueOf(appInfo.getSid()));
			pParameters.put("appid", AppConfig.getLastAppId());
			pParameters.put("toappid", String.valueOf(appInfo.getPid()));
			pParameters.put("type", String.valueOf(SolraLixDragonApp.user.getLoginType()));
			JSONObject json=ServerStub.JSONRequest(ServerStub.buildMainURL(pParameters, url), false);
			if (json!=null) {
				// Counts as success only when a response exists and its status equals REQUESTOK;
				// the target pid is then recorded as the current app.
				if (json.optInt("status")==Constants.REQUESTOK) {
					SolraLixDragonApp.updateApp(String.valueOf(appInfo.getPid()));
					return true;
				}else {
					return false;
				}
			}else
				return false;
		}
	}
}
