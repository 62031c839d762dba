/*
 * A process-wide singleton holding at most one MediaPlayer and one MediaRecorder. Playback and
 * recording each get a Timer that runs on its own thread. Each timer task compares the current
 * field with the object it was made for, so a task that outlives its player or recorder sends
 * nothing. Stopping releases the object, cancels its timer and broadcasts the stop.
 */
package com.solralix.gd.utils.media;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.service.BindMusicService;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The one voice player and recorder. It broadcasts as BindMusicService does: play state with the
 * view id, the position every second when asked, and the mic level while recording.
 */
public class StreamingMediaPlayer {

	private static StreamingMediaPlayer instance;

	private MediaPlayer player;
	private MediaRecorder recorder;
	private boolean preparing;
	/**
	 * Every state broadcast carries the viewid given to the latest startPlaying.
	 */
	private int viewid;
	private Timer progressTimer, micTimer;

	public static synchronized StreamingMediaPlayer getInstance() {
		if (instance == null)
			instance = new StreamingMediaPlayer();
		return instance;
	}

	/** Plays a file or URL, stopping what plays now; progress turns on the position broadcasts. */
	public void startPlaying(String url, boolean progress, int viewid) {
		// The old player is released and its STOP is sent with the old viewid before the new
		// viewid is stored.
		stopPlaying();
		this.viewid = viewid;
		final MediaPlayer mp = new MediaPlayer();
		player = mp;
		// Set before prepareAsync, so pause, resume and the progress task leave the player alone
		// until onPrepared clears it.
		preparing = true;
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer p) {
				stopPlaying();
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer p, int what, int extra) {
				stopPlaying();
				return true;
			}
		});
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer p) {
				preparing = false;
				mp.start();
			}
		});
		try {
			mp.setDataSource(url);
			mp.prepareAsync();
		} catch (Exception e) {
			// A throwing setDataSource or prepareAsync releases the new player and sends STOP,
			// with no START and no timer after it.
			stopPlaying();
			return;
		}
		sendState(BindMusicService.START);
		if (progress)
			progressTimer = schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						// This check skips ticks after a newer start or a stop, because cancelling
						// a Timer does not halt a run already under way.
						if (player == mp && !preparing) {
							Intent intent = new Intent(BindMusicService.UPDATEPROGRESS_ACTION);
							intent.putExtra("progress", mp.getCurrentPosition());
							SolraLixDragonApp.app.sendBroadcast(intent);
						}
					} catch (IllegalStateException e) {
						// released meanwhile
					}
				}
			}, 1000);
	}

	public void stopPlaying() {
		if (player != null) {
			if (progressTimer != null)
				progressTimer.cancel();
			progressTimer = null;
			player.release();
			player = null;
			preparing = false;
			sendState(BindMusicService.STOP);
		}
	}

	public void pausePlaying(int viewid) {
		if (player != null && !preparing && player.isPlaying()) {
			player.pause();
			sendState(BindMusicService.PAUSE);
		}
	}

	public void resumePlaying(int viewid) {
		if (player != null && !preparing) {
			player.start();
			sendState(BindMusicService.START);
		}
	}

	/** True from the start of playback to its end, also while paused. */
	public boolean isPlaying() {
		return player != null && !preparing;
	}

	public boolean isPreparing() {
		return preparing;
	}

	/** Records the mic as AMR into path and broadcasts its level (0-15) five times a second. */
	public void startRecording(String path) {
		stopRecording();
		final MediaRecorder mr = new MediaRecorder();
		try {
			mr.setAudioSource(MediaRecorder.AudioSource.MIC);
			mr.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mr.setOutputFile(path);
			mr.prepare();
			mr.start();
		} catch (Exception e) {
			e.printStackTrace();
			mr.release();
			return;
		}
		// Assigned only after start succeeds, so a failed setup leaves isRecording false and
		// stopRecording with nothing to do.
		recorder = mr;
		micTimer = schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					// getMaxAmplitude (0 to 32767) is scaled to 0-15 by integer division; for
					// example 16384 * 16 / 32768 = 8.
					if (recorder == mr)
						sendMic(true, mr.getMaxAmplitude() * 16 / 32768);
				} catch (IllegalStateException e) {
					// released meanwhile
				}
			}
		}, 200);
	}

	public void stopRecording() {
		if (recorder != null) {
			// stop can throw, for instance right after start, and the catch lets release and the
			// final mic broadcast still run.
			micTimer.cancel();
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
			sendMic(false, 0);
		}
	}

	public boolean isRecording() {
		return recorder != null;
	}

	private Timer schedule(TimerTask task, long period) {
		Timer timer = new Timer();
		// A delay of 0 fires the first tick at once, and the Timer's thread lives until it is
		// cancelled.
		timer.schedule(task, 0, period);
		return timer;
	}

	private void sendState(int state) {
		Intent intent = new Intent(BindMusicService.PLAYSTATE_ACTION);
		intent.putExtra("state", state);
		intent.putExtra("viewid", viewid);
		SolraLixDragonApp.app.sendBroadcast(intent);
	}

	private void sendMic(boolean work, int vu) {
		Intent intent = new Intent(BindMusicService.UPDATEMICSTATUS);
		intent.putExtra("work", work);
		intent.putExtra("vu", vu);
		SolraLixDragonApp.app.sendBroadcast(intent);
	}
}
