/*
 * Base screen for hold-to-record voice input. Pressing a comment button starts the shared
 * StreamingMediaPlayer recording to a .3ga file named after the press time, and a CountDownHandler
 * ticks each second and broadcasts the last seconds. Releasing the button, or the countdown
 * ending, stops recording and hands off to subclass hooks such as genNewComment, genNewChat or
 * recordOver. A play-state receiver stays registered from onCreate to onDestroy; an upload-result
 * receiver and a mic-status receiver stay registered from onResume to onPause. The view fields
 * (comment, publicPhotoButton, micStatus, vu, timeLeft) are used without null checks in most
 * places, so subclasses must assign them before the matching init method runs or a broadcast
 * arrives.
 */
package com.solralix.gd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.example.android.bitmapfun.util.Utils;
import com.solralix.gd.Analytics.AnalyticBaseFragmentActivity;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.utils.media.StreamingMediaPlayer;
import com.solralix.service.FileUploadService;

import java.io.File;

public abstract class VoiceBaseActivity extends AnalyticBaseFragmentActivity{
	
	/**
	 * 图片加载工具
	 */
	protected ImageFetcher mImageFetcher;
	/**
	 * 录制的录音文件名称
	 */
	protected String filename;
	/**
	 * 播放器
	 */
	public StreamingMediaPlayer smp;
	/**
	 * 评论类型为评论动态
	 */
	public static final int TYPE_COMMENT = 1;
	/**
	 * 评论类型为意见反馈
	 */
	public static final int TYPE_FEEDBACK = 2;
	/**
	 * 评论类型为明星聊天
	 */
	public static final int TYPE_CHAT = 3;
	
	public Button publicPhotoButton;
	public TextView commentHead;
	public EditText commentText;
	public TextView sendButton;
	
	public ImageView vu;
	public TextView timeLeft;
	
	public boolean isShowNew;
	public TextView showSelected;
	public View selectedView;
	public TextView newsContent;
	
	public ImageButton comment;
	boolean commentVoice = false;
	public View clearView;
	public View footer;
	public View micStatus;
	/**
	 * Level frames chosen by the "vu" extra of a mic-status broadcast modulo 16, so a value of 18
	 * shows the third frame, m3.
	 */
	public int[] micvuids = {R.drawable.m1,R.drawable.m2,R.drawable.m3,R.drawable.m4,
							 R.drawable.m5,R.drawable.m6,R.drawable.m7,R.drawable.m8,
							 R.drawable.m9,R.drawable.m10,R.drawable.m11,R.drawable.m12,
							 R.drawable.m13,R.drawable.m14,R.drawable.m15,R.drawable.m16};
	public TextView commentUpcount;
	
	/**
	 * Replaced by a new CountDownHandler on every press; the release branch cancels its pending
	 * tick with removeMessages(0).
	 */
	public Handler timeHandler;
	
	protected void initImageFetcher(int picSize){
		 mImageFetcher = new ImageFetcher(SolraLixDragonApp.app, picSize);
	        mImageFetcher.setLoadingImage(R.drawable.loadingimage);
	        mImageFetcher.addImageCache(getSupportFragmentManager(),
	                Utils.getImageCacheParams(SolraLixDragonApp.app, "thumbs"));
	}

	/**
	 * When false, the countdown reaching zero only stops recording and sends nothing.
	 */
	protected boolean autoSend = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Singleton player shared across screens; onDestroy stops its playback.
		smp= StreamingMediaPlayer.getInstance();
		// Registered until onDestroy, so subclasses get play-state updates through
		// onReceiveStateCast even while paused.
		registerReceiver(audioStateReceiver, new IntentFilter("playstate"));
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Unregistered in onPause, so upload results and mic updates reach the screen only while
		// it is resumed; the register and unregister calls must stay paired or unregisterReceiver
		// throws.
		registerReceiver(sendAudioReceiver, new IntentFilter(FileUploadService.action));
		registerReceiver(micStatusReceiver,  new IntentFilter("updatemicstatus"));
		if (mImageFetcher!=null) {
			mImageFetcher.setExitTasksEarly(false);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Hides the recording overlay, because the mic-status broadcasts that would clear it are
		// no longer received after the unregister below.
		if (micStatus!=null) {
			micStatus.setVisibility(View.GONE);
		}
		unregisterReceiver(sendAudioReceiver);
		unregisterReceiver(micStatusReceiver);
		if (mImageFetcher!=null) {
			// Unblocks any paused loader work before telling it to exit early, then writes the
			// cache out.
			mImageFetcher.setPauseWork(false);
			mImageFetcher.setExitTasksEarly(true);
	        mImageFetcher.flushCache();
		}
	}

    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Marks the file from the most recent press for deletion, built from the same base path as
		// the recording.
		File f=new File(com.solralix.gd.utils.Utils.getBaseFilePath()+"/"+filename);
		f.deleteOnExit();
		unregisterReceiver(audioStateReceiver);
		StreamingMediaPlayer.getInstance().stopPlaying();
	}

	private BroadcastReceiver sendAudioReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onReceiveSendCast(intent);
		}
		
	};
	
	private BroadcastReceiver audioStateReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onReceiveStateCast(intent);
		}
	};
	
	private  BroadcastReceiver micStatusReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A false or missing "work" extra hides the overlay and clears the seconds text.
			boolean work=intent.getBooleanExtra("work", false);
			if (work) {
				micStatus.setVisibility(View.VISIBLE);
				// The default of 99 leaves the seconds text unchanged when no count is sent; the
				// countdown only sends values 9 down to 1.
				int left=intent.getIntExtra("left", 99);
				int vui=intent.getIntExtra("vu", 0);
				Log.d("audio", "value:"+vui);
				if (left<10) {
					timeLeft.setText(String.valueOf(left));
				}
				vu.setImageResource(micvuids[vui%micvuids.length]);
			}else {
				micStatus.setVisibility(View.GONE);
				timeLeft.setText("");
			}
		}
	};
	
	/**
	 * Called with each broadcast on FileUploadService.action while resumed; upLoadRecordFile
	 * starts that service.
	 */
	public abstract void onReceiveSendCast(Intent intent);
	
	/**
	 * Called with each "playstate" broadcast between onCreate and onDestroy.
	 */
	public abstract void onReceiveStateCast(Intent intent);
	
	/**
	 * Counts one tick per second from 60 while recording. The first message is sent at once, so
	 * about 59 seconds pass before max reaches 0. It broadcasts the remaining seconds 9 down to 1.
	 * At 0 it stops recording and sends the recording as a comment or chat only if autoSend is set
	 * and, for the typed button, the user is registered.
	 */
	private class CountDownHandler extends Handler{
		private int max=60;
		private int type=TYPE_COMMENT;
		private boolean checkRegist=false;
		CountDownHandler(){}
		CountDownHandler(int type){
			this.type=type;
			this.checkRegist=true;
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			max--;
			if (max>0&&max<10) {
				Intent intent=new Intent("updatemicstatus");
				intent.putExtra("work", true);
				intent.putExtra("left", max);
				sendBroadcast(intent);
			}else if (max==0) {
				smp.stopRecording();
				// Clears any queued tick (what 0, as with new Message() and
				// sendEmptyMessageDelayed(0, ...)) so no stray tick can drive max below zero and
				// keep rescheduling.
				removeMessages(0);
				// With checkRegist set, an unregistered user (getHasRegist() == 0) gets no
				// auto-send, matching the release branch of the typed button; the plain
				// constructor skips this check.
				if (autoSend&&!(checkRegist&&SolraLixDragonApp.user.getHasRegist()==0)) {
					if (type==TYPE_CHAT) {
						genNewChat();
					}else {
						genNewComment(isShowNew);
					}
				}
				return;
			}
			sendEmptyMessageDelayed(0, 1000);
		}
	}
	/**
	 * 长按录音
	 * @param type 评论类型：{@link #TYPE_COMMENT}评论动态，{@link #TYPE_CHAT}明星聊天
	 */
	public void initCommentButton(final int type){
		comment.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The press time in milliseconds serves as both the start time and the file name,
				// so a press at value T records to T.3ga under the base path.
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					LoginHelper.touchLogin(VoiceBaseActivity.this);
					commentTime=System.currentTimeMillis();
					filename=String.valueOf(commentTime)+".3ga";
					smp.startRecording(com.solralix.gd.utils.Utils.getBaseFilePath()+"/"+filename);
					timeHandler= new CountDownHandler(type);
					// The first tick runs immediately and then reschedules itself every second.
					timeHandler.sendMessage(new Message());
				}else if (event.getAction()==MotionEvent.ACTION_UP) {
					// Release acts only if recording is still running; once the countdown has
					// stopped it, nothing more happens here.
					if (smp.isRecording()) {
						smp.stopRecording();
						timeHandler.removeMessages(0);
						// Unregistered users can record but never send.
						if (SolraLixDragonApp.user.getHasRegist()==0) {
							return false;
						}
						// A hold of 2000 ms or less is rejected with a toast and the file name is
						// dropped; a 2500 ms hold goes on to genNewComment or genNewChat,
						// depending on type.
						if (System.currentTimeMillis()-commentTime<=2000) {
							Toast.makeText(VoiceBaseActivity.this, R.string.comment_long, Toast.LENGTH_SHORT).show();
								filename=null;
						}else {
							if (type==TYPE_COMMENT) {
								genNewComment(isShowNew);
							}else if (type ==TYPE_CHAT) {
								genNewChat();
							}
						}
					}
				}
				return false;
			}
		});
	}
	public abstract void  genNewComment(boolean isNewest);
	public abstract void genNewChat();
	public void initCommentButton(){
		// Same press-and-hold flow for the photo-comment button, but it swaps the button's
		// background and label while held and reports the outcome through recordOver instead of
		// sending directly.
		publicPhotoButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
						publicPhotoButton.setBackgroundResource(R.drawable.comment_btn_down);
						publicPhotoButton.setText(getString(R.string.stop_touch_com));
						commentTime=System.currentTimeMillis();
						filename=String.valueOf(commentTime)+".3ga";
						smp.startRecording(com.solralix.gd.utils.Utils.getBaseFilePath()+"/"+filename);
						// Plain constructor: TYPE_COMMENT without the registration check, so a
						// timeout with autoSend set calls genNewComment(isShowNew).
						timeHandler= new CountDownHandler();
						timeHandler.sendMessage(new Message());
				}else if (event.getAction() ==MotionEvent.ACTION_UP) {
					publicPhotoButton.setText(getString(R.string.touch_com));
					publicPhotoButton.setBackgroundResource(R.drawable.comment_btn);
					if (smp.isRecording()) {
						smp.stopRecording();
						timeHandler.removeMessages(0);
						if (System.currentTimeMillis()-commentTime<=2000) {
							Toast.makeText(VoiceBaseActivity.this, R.string.comment_long, Toast.LENGTH_SHORT).show();
						}else {
							// Elapsed milliseconds are truncated to whole seconds, so a 3900 ms
							// hold reports 3.
							recordOver((int) ((System.currentTimeMillis()-commentTime)/1000));
						}
					}else {
						// Not recording here means the countdown already stopped it; recordOver
						// still gets the full hold time, e.g. 65 if released after 65000 ms.
						recordOver((int) ((System.currentTimeMillis()-commentTime)/1000));
					}
				}
				return false;
			}
		});
	}
	/**
	 * Start time of the current press in epoch milliseconds; it is also the base of filename.
	 */
	long commentTime;
	/**
	 * 回调函数，录音结束后调用，可以对录音之后的结果进行处理
	 * @param during 录音文件时长，单位秒
	 */
	protected void recordOver(int during) {
		
	}
	
	/**
	 * Starts FileUploadService with the latest recording, passed as a music-type XFile in the
	 * "file" extra; a null filename makes the path end in "/null".
	 */
	protected void upLoadRecordFile(){
		Intent intent= new Intent(this, FileUploadService.class);
		XFile xf=new XFile();
		xf.setFullPath(com.solralix.gd.utils.Utils.getBaseFilePath()+"/"+filename);
		intent.putExtra("file", xf);
		xf.setType(XFile.FILETYPE_MUSIC);
		startService(intent);
	}
	
	public  static final String VERTIFY_ACTION="com.solralix.xingji.vertify.finish";
	public static int commentMid;
	
	/**
	 * Broadcasts VERTIFY_ACTION with the star id under "spid" and the delete flag under "flag".
	 */
	public void  sendVertifyBoardCast(boolean del,String starId) {
		Intent intent=new Intent();
		intent.putExtra("spid", starId);
		intent.putExtra("flag", del);
		intent.setAction(VERTIFY_ACTION);
		sendBroadcast(intent);
	}
	
}
