/*
 * Full-screen alarm screen that wakes the device, shows over the lock screen, plays a ring tone
 * and closes itself after 30 seconds, on a fling, on a dismiss tap or on a snooze tap. The
 * AlarmEntity arrives as the "alarm_entity" extra together with "preview" and "background" flags,
 * which decide whether dismissing returns to BoardActivity. Snoozing moves the alarm date forward
 * by its delay and schedules it again through AlarmUtils. The MediaPlayer created in startPlay is
 * stopped and released in onDestroy.
 */
package com.solralix.gd;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.gd.Analytics.AnalyticBaseActivity;
import com.solralix.gd.entity.AlarmEntity;
import com.solralix.gd.utils.AlarmUtils;
import com.solralix.gd.utils.NetUtil;
import com.solralix.gd.utils.TimeUtil;
import com.solralix.local.SplashSp;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class AlarmActivity extends AnalyticBaseActivity{

	AlarmEntity alarmEntity;
	MediaPlayer play;
	ImageView imageView;
	Drawable drawable;
	TextView timeView,alarmTitle,delayTime;
	boolean preview,background;
	View startApp,delayStart;
	final int LEFT = 1,RIGHT = 0;
	GestureDetector gestureDetector;
	/**
	 * Copied from the entity in onCreate; a non-empty local path here is played instead of the
	 * bundled default ring.
	 */
	String ringPath;
	Handler handler;
	{
		ringPath=null;
		// Any message closes the activity; onCreate posts one after 30 seconds so an unanswered
		// alarm stops, and onDestroy then releases the player.
		handler=new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				finish();
			};
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = getWindow();  
		// These flags let the alarm appear over the lock screen, dismiss a non-secure keyguard,
		// and turn the screen on and keep it on while the activity shows.
		win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD   
		            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);  
		win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON  
		                           | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The intent must carry "alarm_entity"; it is read without a fallback.
		alarmEntity = (AlarmEntity) getIntent().getSerializableExtra("alarm_entity");
		preview = getIntent().getBooleanExtra("preview", false);
		background = getIntent().getBooleanExtra("background", false);
		ringPath = alarmEntity.getRingPath();
		setContentView(R.layout.alarm_preivew);
		findViews();
		gestureDetector=new GestureDetector(this, onGestureListener);
		startPlay();
		handler.sendEmptyMessageDelayed(0, 30*1000);
	}

	private void findViews() {
		imageView = (ImageView)findViewById(R.id.alarm_background);
		timeView = (TextView)findViewById(R.id.current_time);
		alarmTitle = (TextView)findViewById(R.id.alarm_title);
		startApp = findViewById(R.id.start_app);
		delayStart = findViewById(R.id.delay_start);
		delayTime = (TextView)findViewById(R.id.delay_time);
		setValues();
	}

	private void setValues() {
		String timeStr = TimeUtil.getTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
		// Positions 0 to 10 of the formatted string hold the date and the space, so substring(11)
		// keeps only the five-character HH:mm part, e.g. 07:30.
		timeView.setText(timeStr.substring(11));
		// Text size scales with screen width from a 480 px baseline: 140 px at 480 wide, 210 px at
		// 720 wide.
		timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (SolraLixDragonApp.screenwidth/480f)*140);
		// Refreshes the clock once, one second later; it does not repeat.
		timeView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				String timeStr = TimeUtil.getTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
				timeView.setText(timeStr.substring(11));
			}
		}, 1000);
		alarmTitle.setText(alarmEntity.getTitle());
		// The delay is stored in milliseconds; e.g. 300000 / 1000 / 60 gives 5, followed by the
		// minute label.
		delayTime.setText(alarmEntity.getDelay()/1000/60+SolraLixDragonApp.app.getString(R.string.alarm_minute));
		setBackground();
		// With no delay the snooze control is hidden.
		if(alarmEntity.getDelay()==0){
			delayStart.setVisibility(View.GONE);
		}
		
		startApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a real alarm that fired while the app was in the background opens
				// BoardActivity; a preview or a foreground alarm just closes.
				if(!preview && background){
					Intent intent = new Intent(AlarmActivity.this,BoardActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				finish();
			}
		});
        
       delayStart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The new trigger time is the stored date plus the delay, so a 300000 ms delay
				// fires again 5 minutes after the original trigger time, not after the tap.
				alarmEntity.setDate(alarmEntity.getDate()+alarmEntity.getDelay());
				AlarmUtils.setAlarm(SolraLixDragonApp.app, alarmEntity);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stop();
	}


	private void setBackground() {
		Picasso.with(SolraLixDragonApp.app).load(SplashSp.getSplash())
		.placeholder(R.drawable.phone)
		.into(imageView);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY) {
			float x = e2.getX() - e1.getX();
			float y = e2.getY() - e1.getY();
			// A fling of more than 50 px along either axis closes the screen.
			if (Math.abs(x) > 50) { 
				doResult();
			}
			if (Math.abs(y) > 50) {
				doResult();
			}
			return true;
		}
	};
	
	public void doResult() {
		finish();
	}
	
	private  boolean hasStreamMusicUrl(){
		return !TextUtils.isEmpty(alarmEntity.getRingPath())
				&& alarmEntity.getRingPath().startsWith("http://");
	}
	
	/**
	 * Streams an http ring only on Wi-Fi, starting it once prepareAsync completes and without
	 * looping. Otherwise playback is prepared synchronously and loops: the bundled
	 * default_ring.mp3 when the path is empty or is an http URL without Wi-Fi, else the local
	 * path.
	 */
	public void startPlay() {// 开始播放音乐
		play = new MediaPlayer();
		if (NetUtil.isWifi(SolraLixDragonApp.app)
				&& hasStreamMusicUrl()) {
			try {
				play.setDataSource(alarmEntity.getRingPath());
				play.prepareAsync();
				play.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
					}
				});

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				if (TextUtils.isEmpty(ringPath) || hasStreamMusicUrl()) {
					AssetFileDescriptor fileDescriptor = getAssets()
							.openFd("default_ring.mp3");
					// The asset lives inside the APK, so it is played through its descriptor with
					// start offset and length to cover just this file.
					play.setDataSource(fileDescriptor.getFileDescriptor(),
							fileDescriptor.getStartOffset(),
							fileDescriptor.getLength());
				} else {
					play.setDataSource(ringPath);
				}
				play.prepare();
				play.start();
				play.setLooping(true);// 循环播放
			} catch (IOException e) {
				e.printStackTrace();
				try {
					// After an IOException from the chosen source, reset returns the player to
					// idle so the bundled default can be set as a new data source.
					play.reset();
					AssetFileDescriptor fallbackDescriptor = getAssets()
							.openFd("default_ring.mp3");
					play.setDataSource(fallbackDescriptor.getFileDescriptor(),
							fallbackDescriptor.getStartOffset(),
							fallbackDescriptor.getLength());
					play.prepare();
					play.start();
					play.setLooping(true);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Skips a null player; after release the player must not be used again.
	 */
	public void stop() {
		if (play != null) {
			if (play.isPlaying()) {
				play.stop();
			}
			play.release();
		}
	}
}
