/*
 * Plays the video given by the intent's "url" extra on a full-screen surface, with title and
 * duration taken from the "video" extra. The MediaPlayer is created in surfaceCreated, prepared
 * asynchronously and started in onPrepared, which also starts playThread. playThread reads the
 * player's position and posts it to msgHandler on the main thread, and msgHandler updates the time
 * text and the seek bar. Tapping the surface toggles the two control bars, and each
 * FadeInOutHandler hides its bar ten seconds after showing it. onPause stops playback and finishes
 * the activity.
 */
package com.solralix.media;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.Analytics.AnalyticBaseActivity;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.http.Constants;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.dLog;

public class PlayerActivity extends AnalyticBaseActivity implements
		SurfaceHolder.Callback {
	private MediaPlayer player;
	SurfaceHolder surfaceHolder;
	protected SurfaceView surfaceView;
	private ViewGroup playlayout;
	private RelativeLayout playHead;
	private Button mPlay;
	private Button mPause;
	protected Button mFullscreen;
	protected Button mSmallSize;
	protected TextView currentTime;
	protected TextView totalTime;
	protected SeekBar seekBar;
	protected TextView title;
	/**
	 * One handler drives the bottom control layout and the other drives the head bar, so each bar
	 * gets its own hide timer.
	 */
	FadeInOutHandler fadeInOutHandler;
	FadeInOutHandler fadeInOutHandlerHead;
	boolean seekable = false;
	protected int targetprogress;

	String url;

	VideoFile video;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.video_play);
		// Both extras are read before any view setup, because the title, the duration and
		// setVideoSize all use video.
		video = (VideoFile) getIntent().getSerializableExtra("video");
		url = getIntent().getStringExtra("url");
		playHead = (RelativeLayout) findViewById(R.id.play_head);
		playlayout = (ViewGroup) findViewById(R.id.playlayout);
		fadeInOutHandler = new FadeInOutHandler(playlayout);
		fadeInOutHandlerHead = new FadeInOutHandler(playHead);
		surfaceView = (SurfaceView) findViewById(R.id.playvideo);
		// Registers this activity as the surface callback, so the player is created later in
		// surfaceCreated and not here.
		openSurfaceView();
		setVideoSize();
		surfaceView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Showing the bars sends 0, which starts each bar's ten second hide timer; hiding
				// them sends Integer.MAX_VALUE, which cancels any pending show or hide.
				if (playlayout.getVisibility() == View.GONE) {
					playlayout.setVisibility(View.VISIBLE);
					playHead.setVisibility(View.VISIBLE);
					fadeInOutHandler.sendEmptyMessage(0);
					fadeInOutHandlerHead.sendEmptyMessage(0);
				} else {
					playlayout.setVisibility(View.GONE);
					playHead.setVisibility(View.GONE);
					fadeInOutHandler.sendEmptyMessage(Integer.MAX_VALUE);
					fadeInOutHandlerHead.sendEmptyMessage(Integer.MAX_VALUE);
				}

			}
		});
		mPlay = (Button) findViewById(R.id.play);
		mPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPlay.setVisibility(View.GONE);
				mPause.setVisibility(View.VISIBLE);
				// Resumes the player and runs playThread's loop on a new thread, because that loop
				// ends whenever the player pauses.
				player.start();
				new Thread(playThread).start();
			}
		});
		mPause = (Button) findViewById(R.id.pause);
		mPause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPause.setVisibility(View.GONE);
				mPlay.setVisibility(View.VISIBLE);
				player.pause();
			}
		});
		mFullscreen = (Button) findViewById(R.id.full);
		mFullscreen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSmallSize.setVisibility(View.VISIBLE);
				mFullscreen.setVisibility(View.GONE);
			}
		});
		mSmallSize = (Button) findViewById(R.id.small);
		mSmallSize.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFullscreen.setVisibility(View.VISIBLE);
				mSmallSize.setVisibility(View.GONE);
			}
		});
		currentTime = (TextView) findViewById(R.id.c_time);
		totalTime = (TextView) findViewById(R.id.all_time);
		// The bar's maximum comes from parsing the formatted duration, while msgHandler sets its
		// progress in whole seconds.
		int totaltime = Constants.fromFormatedTime(video.getFormatedDuration());
		totalTime.setText(video.getFormatedDuration());
		Button backBtn = (Button) findViewById(R.id.play_back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				player.stop();
				finish();
			}
		});
		title = (TextView) findViewById(R.id.c_title);
		title.setText(video.getName());

		seekBar = (SeekBar) findViewById(R.id.player_seekbar);

		seekBar.setMax(totaltime);
		seekable = true;
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Cancels only the bottom bar's hide timer, so it stays visible while the user
				// drags.
				fadeInOutHandler.sendEmptyMessage(Integer.MAX_VALUE);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		seekBar.setEnabled(true);

	}

	/**
	 * Sets the height to the screen width and scales the width to keep the aspect ratio. For
	 * example, a 640 by 480 video on a screen width of 720 gets height 720 and width 640 × 1.5 =
	 * 960. A video height of zero gives float infinity, which the int cast turns into
	 * Integer.MAX_VALUE.
	 */
	private void setVideoSize() {
		int mVideoWidth = video.getWidth();
		int mVideoHeight = video.getHeight();
		surfaceView.getLayoutParams().height = SolraLixDragonApp.screenwidth;
		surfaceView.getLayoutParams().width = (int) (mVideoWidth * ((float) SolraLixDragonApp.screenwidth / mVideoHeight));
	}

	private void initMediaplayer() {
		try {
			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDataSource(url);
			player.setDisplay(surfaceHolder);
			// With looping on, the player keeps playing at the end, so playThread's isPlaying loop
			// does not stop there.
			player.setLooping(true);
			player.prepareAsync();
			player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
				}
			});

			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					dLog.e("mediaplayer", "error code:" + what
							+ " error extra:" + extra);
					Toast.makeText(SolraLixDragonApp.app, "播放视频失败",
							Toast.LENGTH_SHORT).show();
					// Returning false makes MediaPlayer call its completion listener after this
					// error.
					return false;
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {

				}
			});

			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					// Playback starts as soon as preparation completes, with no press of the play
					// button.
					player.start();
					startPlay();
				}
			});
		} catch (Exception e) {
			dLog.e("mediaplayer", "", e);
		}

	}

	/**
	 * Uses playThread's own start, which a Thread allows only once; the play button instead wraps
	 * it in a new Thread.
	 */
	private void startPlay() {
		playThread.start();
	}

	/**
	 * Every 100 ms posts the position in whole seconds, e.g. 12345 ms becomes 12; the loop ends as
	 * soon as the player stops playing, including on pause, and the play button runs it again.
	 */
	Thread playThread = new Thread() {

		@Override
		public void run() {
			while (player != null && player.isPlaying()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.arg1 = player.getCurrentPosition() / 1000;
				msg.what = 1;
				msgHandler.sendMessage(msg);
			}
		}
	};

	/** handle message */
	private final Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int time = msg.arg1;
				currentTime.setText(DateUtils.formatElapsedTime(time));
				// The seek bar receives the same whole seconds as the time text, for example 12
				// for a position of 12345 ms.
				seekBar.setProgress(time);
				break;
			// Case 3 closes the player screen, and case -1 shows the play-failure dialog.
			case 3:
				finish();
				break;
			case -1:
				String str = getString(R.string.play_fail);
				DialogMag.buildOKButtonDialog(PlayerActivity.this,
						getString(R.string.prompt), str);
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		if (player != null) {
			// Playback is stopped and the activity finished, so leaving the screen always ends the
			// session and does not pause it.
			player.stop();
		}
		finish();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		holder.setKeepScreenOn(true);
		// The player is built only on the first surface creation; a later creation only reattaches
		// the display to the new holder.
		if (player == null) {
			initMediaplayer();
		}
		player.setDisplay(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public void openSurfaceView() {
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Toggles one view's visibility by message code: 0 shows it and schedules 8 ten seconds later,
	 * 8 hides it, and Integer.MAX_VALUE drops any pending 0 or 8. A tap at time zero therefore
	 * hides the view at ten seconds unless a MAX_VALUE arrives first. Each 0 queues its own 8, so
	 * the earliest pending 8 hides the view.
	 */
	protected class FadeInOutHandler extends Handler {

		private View view;

		public FadeInOutHandler(View view) {
			this.view = view;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Integer.MAX_VALUE:
				removeMessages(0);
				removeMessages(8);
				break;

			case 0:
				view.setVisibility(View.VISIBLE);
				sendEmptyMessageDelayed(8, 10 * 1000);
				break;

			case 8:
				view.setVisibility(View.GONE);
				break;

			}
		}
	}
}
