/*
 * Routes every launch of the app to a screen based on intent extras. Account setup runs first. A
 * "fromother" launch of type 1 goes to BoardActivity. A notification launch goes to the screen for
 * the notice type through NotifyTool, then a background request reports the notice id. Otherwise
 * the board opens unless "quit" is set. onStart reads "quit" again and finishes this activity when
 * it is true.
 */
package com.solralix.gd;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.solralix.gd.Analytics.AnalyticBaseActivity;
import com.solralix.gd.entity.Notice;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.NotifyTool;
import com.umeng.analytics.MobclickAgent;

public class QuitActivity extends AnalyticBaseActivity {

	final static String LOGTAG = "quit";
	
	Thread umengTh = new Thread(new Runnable() {
		
		@Override
		public void run() {
			MobclickAgent.updateOnlineConfig(QuitActivity.this);
			MobclickAgent.onError(QuitActivity.this);
		}
	});
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去标题
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//取消横屏
		setContentView(R.layout.main);
		
		
		Intent ii = getIntent();
		
		// When "quit" is true, onCreate only skips opening the board, and onStart does the
		// finishing.
		boolean quit = ii.getBooleanExtra("quit", false);
		boolean notify = ii.getBooleanExtra("fromnotify", false);
		
		// Account setup sits before every branch, so it also runs for the early return of the
		// "fromother" path.
		if(SolraLixDragonApp.fortest){
			SolraLixDragonApp.initAccountForTest();
		}else{
			SolraLixDragonApp.initAccount();
		}
		
		boolean fromOtherApp = ii.getBooleanExtra("fromother", false);
		
		if(fromOtherApp){
			// Only type 1 is handled here: CLEAR_TOP removes activities above an existing board,
			// and the return skips the notice branch. Any other type, including a missing extra
			// (0), falls through.
			int fromType = ii.getIntExtra("fromother_type", 0);
			switch (fromType) {
			case 1:
				Intent i = new Intent(SolraLixDragonApp.app,BoardActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				return;
			default:
				break;
			}
			
		}
		
		if(notify){
			// Each notice type maps to one NotifyTool screen, and COMMENT, TANGZHU_ZHIWU and the
			// song types all open the message screen.
			final Notice notice = (Notice) ii.getSerializableExtra("notice");
			if(notice.getType() == Notice.COMMENT){			// 互动
				NotifyTool.gotoMessage(this);
			}else if(notice.getType() == Notice.FOLLOW){	// 用户切本通知
				NotifyTool.gotoUserHome(this, notice);
			}else if(notice.getType() == Notice.MESSAGE){	// 私聊
				NotifyTool.gotoChat(this);
			}else if(notice.getType()==Notice.TANGZHU_ZHIWU){ //  活动
				NotifyTool.gotoMessage(this);
			}else if(notice.getType()==Notice.TANGZHU_TASK){ //  任务
				NotifyTool.gotoTask(this);
			}else if(notice.getType()==Notice.STARPOINT){
				NotifyTool.gotoContent(this, notice.getStartPoint());
			}else if(notice.getType()==Notice.TUANMEMBER){
				NotifyTool.gotoTuanMemberNotify(this, notice);
			}else if(notice.getType()==Notice.TUANMESSAGE){
				NotifyTool.gotoTuanChat(this, notice);
			}else if(notice.getType()==Notice.GIFT){
				NotifyTool.gotoGift(this);
			}else{
				if(notice.getType() == Notice.SONGASKED 
						|| notice.getType() == Notice.SONGASKEDPUBLISHED  
						|| notice.getType() == Notice.SONGRANK  
						|| notice.getType() == Notice.SONGMADEL  
						|| notice.getType() == Notice.SONGNEWRECOMMEND
						|| notice.getType() == Notice.SONGOTHERRECOMMEND
						|| notice.getType() == Notice.SONGRECOMMENDLOW
						){
					NotifyTool.gotoMessage(this);
				}else{
					// Any type not listed above falls back to the board.
					NotifyTool.gotoBoard(this);
				}
				
			}
			// The request runs on a new thread because network calls are not allowed on Android's
			// main thread. It sends uid, token and the notice id as query parameters, and its
			// result is not read.
			new Thread(new Runnable() {
				
				public void run() {
					ServerStub.JSONRequest("http://api.starline.example/imessage/active.json" + "?uid=" + SolraLixDragonApp.myuserid+"&token="+SolraLixDragonApp.token+"&id=" + notice.getId(), true, false);
				}
			}).start();
		}else{
			// A plain launch sends the location and then opens the board on top of this activity.
			if(!quit){
				SolraLixDragonApp.sendLocation(this);
				Intent intent = new Intent(this, BoardActivity.class);
				startActivity(intent);
			}
			
		}
		
		Log.d("uncaughtException", LOGTAG + " start");
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// For example, a launch with quit=true sets up the layout and account in onCreate, opens
		// nothing, and is closed here.
		boolean quit = getIntent().getBooleanExtra("quit", false);
		if(quit){
			finish();
			return;
		}	
	}
}
