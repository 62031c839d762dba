/*
 * Bound service that plays one audio source at a time through a single MediaPlayer and announces
 * state changes by broadcast. Clients get the instance through MyBinder.getService and call
 * startPlaying, pausePlaying, resumePlaying and stopPlaying. Each PLAYSTATE_ACTION broadcast
 * carries a "state" (START, STOP or PAUSE) and the caller's "viewid". When progress is enabled, a
 * Timer sends UPDATEPROGRESS_ACTION with the current position every second. A null mediaPlayer
 * means nothing is loaded; completion, stopping and failure all release the player and set the
 * field back to null.
 */
package com.solralix.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.solralix.gd.SolraLixDragonApp;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class BindMusicService extends Service {

	/**
	 * Action strings for the broadcasts; START, STOP and PAUSE are the values of their "state"
	 * extra.
	 */
	public static final String PLAYSTATE_ACTION = "playstate";

	public static final String UPDATEPROGRESS_ACTION = "updateprogress";
	public static final String UPDATEMICSTATUS = "updatemicstatus";

	public static final int START = 1;
	public static final int STOP = 2;
	public static final int PAUSE = 3;

	private MediaPlayer mediaPlayer;


	/**
	 * A cancelled Timer cannot schedule again, so startPlaying creates a fresh one whenever
	 * progress is enabled.
	 */
	Timer mTimer = new Timer();
	TimerTask mTimerTask;

	private final IBinder binder = new MyBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Toast.makeText(this, "show media player", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Toast.makeText(this, "stop media player", Toast.LENGTH_SHORT);
		mTimer.cancel();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public class MyBinder extends Binder {
		public BindMusicService getService() {
			return BindMusicService.this;
		}
	}

	/**
	 * Returns true whenever a player exists, including one that is paused or still preparing; it
	 * does not ask MediaPlayer.isPlaying.
	 */
	public boolean isPlaying() {
		if (mediaPlayer != null) {
			return true;
		} else {
			return false;
		}
	}

	public void startPlaying(final String mFileName, boolean enableProgress, final int viewid) {
		// The previous player is stopped and released here; a paused or preparing one is released.
		stopPlaying();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mediaPlayer) {

							// On completion the timer stops, the finished player is released and
							// the field is cleared. STOP is broadcast with the viewid captured
							// when playback started.
							mTimer.cancel();
							mediaPlayer.release();
							BindMusicService.this.mediaPlayer = null;
							Intent intent = new Intent(PLAYSTATE_ACTION);
							intent.putExtra("state", STOP);
							intent.putExtra("viewid", viewid);
							SolraLixDragonApp.app.sendBroadcast(intent);
						}
					});
			// playback can only start once the asynchronous prepare has finished
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer player) {
					player.start();
				}
			});
			mediaPlayer.setDataSource(mFileName);
			// prepareAsync returns at once, so the START broadcast below goes out before any audio
			// plays.
			mediaPlayer.prepareAsync();
			if (enableProgress) {
				// The old timer is cancelled and replaced, because scheduling on a cancelled Timer
				// throws IllegalStateException. The task runs immediately and then every 1000 ms.
				mTimer.cancel();
				mTimer = new Timer();
				mTimerTask = new ProgressTask();
				mTimer.schedule(mTimerTask, 0, 1000);
			}
			Intent intent = new Intent(PLAYSTATE_ACTION);
			intent.putExtra("state", START);
			intent.putExtra("viewid", viewid);
			SolraLixDragonApp.app.sendBroadcast(intent);
		} catch (IOException e) {
			Log.e("player", "setDataSource failed", e);
			mediaPlayer.release();
			mediaPlayer = null;
			Intent intent = new Intent(PLAYSTATE_ACTION);
			intent.putExtra("state", STOP);
			intent.putExtra("viewid", viewid);
			SolraLixDragonApp.app.sendBroadcast(intent);
		}

	}

	/**
	 * Acts only while audio is actually playing, so a paused or preparing player is left alone.
	 * Unlike the no-argument overload, it broadcasts STOP for the given viewid.
	 */
	public void stopPlaying(int viewid) {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			// 停止计时
			mTimer.cancel();
			mTimer.purge();

			mediaPlayer.release();
			mediaPlayer = null;
			Intent intent = new Intent(PLAYSTATE_ACTION);
			intent.putExtra("state", STOP);
			intent.putExtra("viewid", viewid);
			SolraLixDragonApp.app.sendBroadcast(intent);
		}
	}

	/**
	 * Silent stop with no broadcast; startPlaying uses it before loading a new source.
	 */
	public void stopPlaying() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			// 停止计时
			mTimer.cancel();
			mTimer.purge();
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			Log.d("player", "stop");
		}
	}

	/**
	 * Pausing keeps the player and the progress timer, so progress broadcasts continue during the
	 * pause with the same position.
	 */
	public void pausePlaying(int viewid) {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			Intent intent = new Intent(PLAYSTATE_ACTION);
			intent.putExtra("state", PAUSE);
			intent.putExtra("viewid", viewid);
			SolraLixDragonApp.app.sendBroadcast(intent);
		}
	}

	/**
	 * Only checks that a player exists before starting it again and broadcasting START.
	 */
	public void resumePlaying(int viewid) {
		if (mediaPlayer != null) {
			mediaPlayer.start();
			Intent intent = new Intent(PLAYSTATE_ACTION);
			intent.putExtra("state", START);
			intent.putExtra("viewid", viewid);
			SolraLixDragonApp.app.sendBroadcast(intent);
		}
	}

	private class ProgressTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer's own thread. getCurrentPosition gives the position in
			// milliseconds.
			if (mediaPlayer != null) {
				int progress = mediaPlayer.getCurrentPosition();
				Intent intent = new Intent(UPDATEPROGRESS_ACTION);
				intent.putExtra("progress", progress);
				SolraLixDragonApp.app.sendBroadcast(intent);

			}
		}

	}

}
