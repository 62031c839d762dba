/*
 * Lets the user title a captured photo, optionally record and replay a voice note, and hand the
 * photo to a background upload service before the screen closes. onCreate starts and binds
 * UploadDeamonService and registers a receiver for an all-uploaded broadcast. The two publish
 * buttons build a PubFantangCallable on a worker thread and submit it to the bound service. When
 * that receiver later gets the uploaded files, it starts PublishTask with their mids; the task
 * posts them to the server and reports the outcome through toasts and broadcasts. The recording
 * panel and the title panel slide in and out of each other's place across the screen width.
 */
package com.solralix.gd;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.entity.XFile;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.http.task.ShareTask;
import com.solralix.gd.service.UploadDeamonService;
import com.solralix.gd.utils.Utils;
import com.solralix.gd.utils.media.StreamingMediaPlayer;
import com.solralix.service.PubFantangCallable;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class PublishPhotoActivity extends PicTakeActivity implements View.OnClickListener{
	/**
	 * Action of the broadcast that sendPublishBrocast sends after the server accepts a publish.
	 */
	public static final String PUBLISH_ACTION = "com.solralix.xingji.publish.over";
	private UploadDeamonService uploadDeamonService;
	/**
	 * Set as soon as binding is requested, so doUnbindService calls unbindService at most once per
	 * bind.
	 */
	private boolean mIsBound;
	
	private EditText title;
	private Button publish, sendButton;
	private Button record, contentVoice, cancle;
	private RelativeLayout photoTitleLayout;
	private Button backToShot;
	private RelativeLayout commentLayout;
	private StreamingMediaPlayer audioStreamer;
	
	
	private Dialog waiting;
	
	
	/**
	 * Holds the ShareTask started after a successful publish; this is the only place in this class
	 * that assigns it.
	 */
	private AsyncTask<Void, Void, Integer> task;

	
	/**
	 * uploadDeamonService stays null until onServiceConnected runs, and the publish handlers check
	 * it for null before submitting.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// This is called when the connection with the service has been
			// established, giving us the service object we can use to
			// interact with the service.  Because we have bound to a explicit
			// service that we know is running in our own process, we can
			// cast its IBinder to a concrete class and directly access it.
			uploadDeamonService = ((UploadDeamonService.LocalBinder)service).getService();
		}

		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			// Because it is running in our same process, we should never
			// see this happen.
			uploadDeamonService = null;
		}
	};

	void doBindService() {
		// Establish a connection with the service.  We use an explicit
		// class name because we want a specific service implementation that
		// we know will be running in our own process (and thus won't be
		// supporting component replacement by other applications). It is started as well, so
		// that the queued publish outlives this screen.
		startService(new Intent(this, UploadDeamonService.class));
		bindService(new Intent(this, 
		        UploadDeamonService.class), mConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	void doUnbindService() {
		if (mIsBound) {
			// Detach our existing connection.
			unbindService(mConnection);
			mIsBound = false;
		}
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.publish_photo);
		
		initViews();
		initComposeLayout();
		autoSend = false;
		
		// Priority 2 places this receiver ahead of lower-priority receivers when the action is
		// sent as an ordered broadcast, and abortBroadcast in onReceive then stops delivery to
		// them.
		IntentFilter intentFilter = new IntentFilter("com.solralix.xingji.alluploaded");
		intentFilter.setPriority(2);
		// On API 33 and later the flagged overload is used, and RECEIVER_NOT_EXPORTED keeps
		// broadcasts from other apps from reaching this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(uploadReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(uploadReceiver, intentFilter);
		}
		doBindService();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration and binding made in onCreate; the service was also started, so
		// unbinding here does not by itself stop it.
		unregisterReceiver(uploadReceiver);
		doUnbindService();
	}
	
	@SuppressWarnings("unchecked")
	private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The first file's mid becomes mids and the second's, if present, becomes mymids; any
			// further files are ignored. For example, files [a, b] give mids=a and mymids=b, while
			// a single file leaves mymids as "". The title is read from the EditText at the moment
			// the broadcast arrives.
			ArrayList<XFile> fs = (ArrayList<XFile>) intent.getSerializableExtra("files");
			if(fs != null && fs.size() > 0){
				String mids = fs.get(0).getMid(), mymids = "";
				if(fs.size() > 1){
					mymids = fs.get(1).getMid();
				}
				new PublishTask(String.valueOf(Constants.SID), title.getText().toString(), mids, mymids).executeA(new String[]{null, null});
			}
			// Runs even when the list is null or empty, so the broadcast is consumed either way.
			abortBroadcast();
		}
	};
	
	private void initViews(){
		// publicPhotoButton, shoot, micStatus, timeLeft and vu are not declared in this class, so
		// they are inherited from PicTakeActivity.
		publicPhotoButton = (Button) findViewById(R.id.comment);
		initCommentButton();
		
		shoot = (ImageView) findViewById(R.id.photo);
		
		micStatus = findViewById(R.id.mic_status);
		timeLeft = (TextView) findViewById(R.id.time_left);
		vu = (ImageView) findViewById(R.id.vu);
		title = (EditText) findViewById(R.id.title);
		
		backToShot = (Button) findViewById(R.id.back_photo);
		sendButton = (Button) findViewById(R.id.nocomment);
		sendButton.setOnClickListener(this);
		backToShot.setOnClickListener(this);
		
		commentLayout = (RelativeLayout) findViewById(R.id.comment_layout);
		photoTitleLayout = (RelativeLayout) findViewById(R.id.photo_title_layout);
		
		cancle = (Button) findViewById(R.id.cancle_publish);
		record = (Button) findViewById(R.id.record);
		publish = (Button) findViewById(R.id.publish);
		contentVoice = (Button) findViewById(R.id.content_voice);
		
		cancle.setOnClickListener(this);
		record.setOnClickListener(this);
		publish.setOnClickListener(this);
		contentVoice.setOnClickListener(this);
	}
	
	@Override
	public void onReceiveSendCast(Intent intent) {
		// A missing "state" extra defaults to -3 and is therefore handled as no network. Any other
		// state is ignored here.
		int state = intent.getIntExtra("state", -3);
		// -3: no network
		if(state == -3){
			
			if(waiting != null && waiting.isShowing()){
				waiting.dismiss();
			}
			Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onReceiveStateCast(Intent intent) {
		// With both defaults, an intent without extras resets the voice button to its play icon.
		int state = intent.getIntExtra("state", 2);
		int viewid = intent.getIntExtra("viewid", R.id.content_voice);
		
		if(viewid == R.id.content_voice){
			if(state == 2){
				contentVoice.setBackgroundResource(R.drawable.play_comment);
			}
		}
	}
	
	@Override
	public void recordOver(int during) {
		Animation animGo = new TranslateAnimation(TranslateAnimation.ABSOLUTE
				, 0, TranslateAnimation.ABSOLUTE
				, -SolraLixDragonApp.screenwidth, TranslateAnimation.RELATIVE_TO_SELF
				, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		animGo.setDuration(500);
		commentLayout.startAnimation(animGo);
		
		Animation animCome = new TranslateAnimation(TranslateAnimation.ABSOLUTE
				, SolraLixDragonApp.screenwidth, TranslateAnimation.ABSOLUTE
				, 0, TranslateAnimation.RELATIVE_TO_SELF
				, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		animCome.setDuration(500);
		photoTitleLayout.startAnimation(animCome);
		
		animCome.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				photoTitleLayout.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				commentLayout.setVisibility(View.GONE);
			}
		});
		
		contentVoice.setText(during + "\"");
	}
	
	/**
	 * Mirror of recordOver: commentLayout comes in from the left edge and is shown when the
	 * animation starts, while photoTitleLayout moves out to the right and is hidden when it ends.
	 */
	private void showRecord() {
		Animation animGo = new TranslateAnimation(TranslateAnimation.ABSOLUTE
				, -SolraLixDragonApp.screenwidth, TranslateAnimation.ABSOLUTE
				, 0, TranslateAnimation.RELATIVE_TO_SELF
				, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
		animGo.setDuration(500);
		commentLayout.startAnimation(animGo);
		
		Animation animCome = new TranslateAnimation(TranslateAnimation.ABSOLUTE
				, 0, TranslateAnimation.ABSOLUTE
				, SolraLixDragonApp.screenwidth, TranslateAnimation.RELATIVE_TO_SELF
				, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
		animCome.setDuration(500);
		photoTitleLayout.startAnimation(animCome);
		
		animCome.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				commentLayout.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				photoTitleLayout.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the back and cancel buttons simply close the screen and submit nothing.
		case R.id.back_photo:
			finish();
			break;
			
		case R.id.cancle_publish:
			finish();
			break;
		case R.id.record:
			showRecord();
			break;
		case R.id.nocomment:
			// The same upload path as the publish button below. An empty title blocks it and shows
			// a toast instead.
			if(title.getText() != null && title.getText().length() > 0){
				// The work runs on its own thread and finish() is called without waiting for it.
				// The callable goes to the started service, which is what lets it continue after
				// this screen closes.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Composition, when enabled, has to happen before resizing, so the resized
						// file includes the composed image.
						if(compose){
							makeComposeBitmap();
						}
						
						System.out.println("xFile.suffix:"+xFile.getSuffix());
						// Only paths ending in .gif skip resizing; every other file is resized in
						// place through UploadImageActivity.resizePic.
						if(!xFile.getFullPath().endsWith(".gif")){
							System.out.println("not gif");
							UploadImageActivity.resizePic(xFile);
						}
						
						System.out.println("fantang start");
						
						PubFantangCallable one = new PubFantangCallable(xFile, filename, 
								title.getText().toString());
						// If the service binding has not completed yet, the callable is built but
						// never submitted.
						if(uploadDeamonService!=null){
							uploadDeamonService.submitOne(one);
						}
					}
				}).start();
				finish();
			}else{
				Toast.makeText(this, getString(R.string.photo_title), Toast.LENGTH_SHORT).show();
			}
			break;
			
		case R.id.publish:
			if(title.getText() != null && title.getText().length() > 0){
				new Thread(new Runnable() {
					@Override
					public void run() {
						if(compose){
							makeComposeBitmap();
						}
						System.out.println("xFile.suffix:"+xFile.getSuffix());
						if(!xFile.getFullPath().endsWith(".gif")){
							System.out.println("not jpg");
							UploadImageActivity.resizePic(xFile);
						}
						
						System.out.println("fantang start");
						
						PubFantangCallable one = new PubFantangCallable(xFile, filename, 
								title.getText().toString());
						if(uploadDeamonService!=null){
							System.out.println("fantang start 99");
							
							uploadDeamonService.submitOne(one);
						}
					}
				}).start();
				finish();
			}else{
				Toast.makeText(this, getString(R.string.photo_title), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.content_voice:
			playRecord();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Toggles playback of the recorded file at the base path plus "/" plus filename, fetching the
	 * shared StreamingMediaPlayer on first use. It passes R.id.content_voice, the same view id
	 * that onReceiveStateCast checks before resetting the icon.
	 */
	private void playRecord(){
		if(audioStreamer == null){
			audioStreamer = StreamingMediaPlayer.getInstance();
		}
		if(audioStreamer.isPlaying()){
			audioStreamer.stopPlaying();
			contentVoice.setBackgroundResource(R.drawable.play_comment);
		}else{
			audioStreamer.startPlaying(Utils.getBaseFilePath() + "/" + filename, false, R.id.content_voice);
			contentVoice.setBackgroundResource(R.drawable.playing_com);
		}
	}

	/**
	 * 发表获星历史广播
	 */
	private void sendPublishBrocast(){
		Intent intent = new Intent();
		intent.setAction(PUBLISH_ACTION);
		sendBroadcast(intent);
	}
	
	
	/**
	 * Runs through the app's own AsyncTask class, which is started with executeA in the upload
	 * receiver. Its result array holds the new item id, or -1 on failure, followed by the score
	 * earned.
	 */
	public class PublishTask extends com.solralix.gd.http.AsyncTask<String, String, Integer[]> {
		private String sid;
		private String title;
		private String mids;
		private String mymids;
		
		
		private PublishTask(String sid, String title, String mids, String mymids) {
			super();
			this.mids=mids;
			this.sid = sid;
			this.title = title;
			this.mymids = mymids;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer[] result) {
			super.onPostExecute(result);
			if(waiting != null){
				waiting.dismiss();
			}
			if (result[0] != -1) {
					Toast.makeText(SolraLixDragonApp.app, R.string.publishok,
							Toast.LENGTH_LONG).show();
					
					sendPublishBrocast();
					
					if(SolraLixDragonApp.user.isHasSina()&&Constants.PID.equalsIgnoreCase("32")){
						task = new ShareTask(PublishPhotoActivity.this, result[0] + "", "1", 
								this.title + "@"+ SolraLixDragonApp.STARSINANAME+" " ,
								58)
								.execute(new Void[]{null, null});
					}else{
						finish();
					}
					if(result[1] > 0){
						SolraLixDragonApp.user.setScore(SolraLixDragonApp.user.getScore() + result[1]);
						String str = SolraLixDragonApp.app.getString(R.string.publishscore);
						str = str.replace("$var", String.valueOf(result[1]));
						Toast.makeText(SolraLixDragonApp.app, str,
								Toast.LENGTH_LONG).show();
					}
			} else {
				Toast.makeText(SolraLixDragonApp.app, R.string.publisherr,
						Toast.LENGTH_LONG).show();
			}
			Intent intent = new Intent("com.solralix.intent.publishok");
			SolraLixDragonApp.app.sendBroadcast(intent);
		}
		@Override
		protected Integer[] doInBackground(String ... urls) {

			return publish(sid, title, mids);

		}

		/**
		 * uid, token, sid, mids and mymids go in the query string, and the title alone goes in the
		 * POST body. A null response gives {-1, 0}. Status 200 gives {attachment.id,
		 * attachment.score}, so {"status":200,"attachment":{"id":57,"score":5}} yields {57, 5}.
		 * Any other status gives {-1, 0}.
		 */
		private Integer[] publish(String sid, String title, String mid) {
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = "http://api.starline.example/app/istarline/savesp.json";
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("sid", String.valueOf(sid));
			paras.put("mids", String.valueOf(mids));
			paras.put("mymids", String.valueOf(mymids));
			url = url + "?" + ServerStub.buildParams(paras);
			// Clearing the map keeps the query parameters out of the body, leaving only the title
			// there.
			paras.clear();
			String param = null;
			paras.put("title", title);
			param = ServerStub.buildParams(paras);
			JSONObject json = ServerStub.postJSON(url, param);
			int status = -1;
			int score = 0; 
			if(json != null) {
				status = json.optInt("status");
				if(status == 200){
					json = json.optJSONObject("attachment");
					// optInt returns 0 when id is absent, so a 200 response without an id produces
					// 0 rather than -1 and is treated as a success.
					status = json.optInt("id");
					score = json.optInt("score");
				}else{
					status = -1;
				}
			}
			return new Integer[]{status, score};
		}
	}
}
