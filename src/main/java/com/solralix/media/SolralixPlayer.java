/*
 * Drives a native media player from Java: a static initializer loads one of two native libraries,
 * and the single shared instance runs an opener thread, a reader thread and separate audio and
 * video playback threads around the native calls declared at the end. init must run before playUrl
 * or any state change, because it creates the shared PlayState. createPlayTrack must run before
 * playback starts, because startPlay and the audio thread use audioTrack. PlayInit opens the URL
 * and starts ReadSource, which caches data, starts or wakes the playback threads and carries out
 * seeks. Progress and completion are posted to the handler given to setMessageHandler.
 */
package com.solralix.media;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.solralix.gd.SolraLixDragonApp;

public class SolralixPlayer  {
	static {
		try {
			if (SolraLixDragonApp.CpuArmVer == 7) {
				System.loadLibrary("ishehuiv7");				
			}else {
				System.loadLibrary("ishehuiv6");	
			}
		} catch (Exception e) {
			
		}
	}
	public static final int PLAYTYPE_NONE = 0;
	public static final int PLAYTYPE_FULLSCREEN = 1;
	public static final int PLAYTYPE_VIEW = 2;

	/**
	 * Codes sent as Message.what to the UI handler. arg1 carries the timepoint for
	 * PLAYMSG_UPDATE_TIME and the native open result for PLAYMSG_OPEN_FAIL, and is 0 for the
	 * others. PLAYMSG_RETRY is only posted to selfMsgHandler.
	 */
	public static final int PLAYMSG_OPEN_FAIL = -1;
	public static final int PLAYMSG_OPEN_SUCCESS = 0;
	public static final int PLAYMSG_UPDATE_TIME = 1;
	public static final int PLAYMSG_UPDATE_DOWNLOAD = 2;
	public static final int PLAYMSG_OVER = 3;
	public static final int PLAYMSG_RETRY = 4;
	public static final int PLAYMSG_CACHING = 5;
	public static final int PLAYMSG_PLAYING = 6;
	public static final int PLAYMSG_PLAY = 7;
    
	
	/**
	 * Single shared instance, created on the first GetPlayer call.
	 */
	private static SolralixPlayer player = null;
	private Handler UIMsgHandler;
	private Dialog dialog;
	
	String mUrl;
	int mWidth;
	int mHeight;
	int mDownPts;
	/**
	 * Last timepoint reported to the UI; VideoPlay compares against it so UPDATE_TIME is sent only
	 * when the value changes.
	 */
	int mPts;
	int mDuration;
	/**
	 * Failed opens for the current URL. playUrl resets it, and PlayInit reads it to decide between
	 * retrying and reporting failure.
	 */
	static int failCount;
	int mPlayType;
	
	/**
	 * Each playback thread sets its flag while holding the player's lock, so whichever thread ends
	 * second sees both set and calls finishPlay.
	 */
	boolean mbaudiodone;
	boolean mbvideodone;
	/**
	 * Set by stop. It makes both playback threads exit after the reader has joined, and it makes
	 * the reader end in READINTERRUPT rather than READOVER.
	 */
	boolean mbInterrupt;
	private com.solralix.media.SolralixPlayer.PlayState mbPlaystate;
	AudioTrack audioTrack;
	AudioPlay audioTh;
	ReadSource readTh;
	VideoPlay videoTh;

	/**
	 * The three read states are numbered above the rest, so VideoPlay can test >=
	 * PLAYSTATE_READINTERRUPT to mean reading was interrupted, stopped or finished.
	 */
	public final int PLAYSTATE_PREPARE = 0;
	public final int PLAYSTATE_OPENING = 1;
	public final int PLAYSTATE_CACHING = 2;
	public final int PLAYSTATE_PLAY = 3;
	public final int PLAYSTATE_PAUSE = 4;
	public final int PLAYSTATE_READINTERRUPT = 15;
	public final int PLAYSTATE_STOPREAD = 16;
	public final int PLAYSTATE_READOVER = 17;

	/**
	 * Milliseconds spent inside android_read_source, summed across every read phase.
	 */
	long downloadTime = 0;

	boolean isLocalfile = false;


	/**
	 * State shared by all threads and replaced by each init call.
	 */
	public class PlayState 
	{
		public int mPlaystate = PLAYSTATE_PREPARE;
		public int getPlaystate() {
			return mPlaystate;
		}
		public void setPlaystate(int playstate) {
			// once reading is stopped, only the final read states may replace it
			if(mPlaystate == PLAYSTATE_STOPREAD && playstate!=PLAYSTATE_READOVER && playstate != PLAYSTATE_READINTERRUPT)
				return;
			mPlaystate = playstate;
		}		
	}

	/**
	 * Reader state machine. CACHE reads with type 0, starts playback and moves to READ. READ reads
	 * with type 1, calls startPlay again and moves to WAIT. WAIT polls every 500 ms and returns to
	 * READ when the native side asks for a cache. WIATSEEK pauses, seeks and resumes. The loop
	 * ends on STOPREAD or a nonzero read result.
	 */
	public class ReadSource extends Thread 
	{
		public final int READSTATE_CACHE = 0;
		public final int READSTATE_READ = 1;
		public final int READSTATE_WAIT = 2;
		public final int READSTATE_WIATSEEK = 3;
		private int readstate = READSTATE_CACHE;	
		private int readret = 0;
		long st;
		long delta;
		protected int targetpts;
		/**
		 * Runs on the caller's thread while run may be blocked in a native read;
		 * android_seek_signal notifies the native side, and run performs the seek on its next
		 * pass.
		 */
		public void waitForSeek(int target)
		{
			readstate = READSTATE_WIATSEEK;
			targetpts = target;
			android_seek_signal();			
		}
		/**
		 * Returns to the cache phase after a seek and clears seekingFlag, so the read states stop
		 * discarding their results.
		 */
		public void afterSeek()
		{
			readstate = READSTATE_CACHE;
			seekingFlag = false;
		}
		
		public void run() 
		{
			mDownPts = 0;
			
			try {
			while (mbPlaystate.getPlaystate() != PLAYSTATE_STOPREAD && readret==0) {
				switch(readstate)
				{
				case READSTATE_CACHE:
					sendPlayMsg(PLAYMSG_CACHING, 0);
					android_set_read_type(0);
					st = System.currentTimeMillis();
					// Nonzero ends the loop unless a seek is pending.
					readret = android_read_source();
					delta = System.currentTimeMillis() - st;
					downloadTime += delta;
					// A pending seek (seekingFlag, set through setSeeking) skips the state change,
					// so readstate keeps the WIATSEEK value written by waitForSeek. readret is
					// cleared so the loop continues even if the read returned nonzero.
					if(seekingFlag){
						readret = 0;
						break;
					}
					// The first call creates the playback threads. Later calls resume or wake them
					// after a cache.
					startPlay();
					readstate = READSTATE_READ;
					sendPlayMsg(PLAYMSG_PLAYING, 0);
					break;
				case READSTATE_READ:
					android_set_read_type(1);
					st = System.currentTimeMillis();
					readret = android_read_source();
					delta = System.currentTimeMillis() - st;
					downloadTime += delta;
					if(seekingFlag){
						readret = 0;
						break;
					}
					startPlay();
					readstate = READSTATE_WAIT;
					break;
				case READSTATE_WAIT:
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(seekingFlag){
						readret = 0;
						break;
					}
					// A nonzero result means more data is wanted, so reading resumes.
					if(android_is_need_cache()!=0)
						readstate = READSTATE_READ;
					break;
				case READSTATE_WIATSEEK:
					// pausePlay returns -1 when the playback threads don't exist yet; in that case
					// the seek goes ahead without waiting.
					int pauseret = pausePlay();
					// wait until both playback threads are parked before seeking
					while(pauseret == 0 && (!audioTh.isPause()||!videoTh.isPause())){
						try {
							Thread.sleep(25);
						} catch (Exception e) {
							
						}
					}
					// Runs only after both threads are parked, so neither thread consumes frames
					// while the seek happens.
					android_seek_frame(targetpts);
					resumePlay();
					readTh.afterSeek();
					break;
				
				}
			}
			// PlayState accepts these two states even after STOPREAD, so the final state is always
			// recorded.
			if (mbInterrupt)
				mbPlaystate.setPlaystate(PLAYSTATE_READINTERRUPT);
			else
				mbPlaystate.setPlaystate(PLAYSTATE_READOVER);
			}catch (Exception e) {
				if (mbInterrupt)
					mbPlaystate.setPlaystate(PLAYSTATE_READINTERRUPT);
				else
					mbPlaystate.setPlaystate(PLAYSTATE_READOVER);
			}
		}		
	}	 
    /**
     * Set through setSeeking and cleared by afterSeek on the reader thread.
     */
    protected boolean seekingFlag;
	
	public boolean isSeeking() {
		return seekingFlag;
	}
	public void setSeeking() {
		this.seekingFlag = true;
	}
	/**
	 * Pulls audio through android_play_audio. CACHE and PAUSE block on audiolocker until a notify
	 * or an interrupt. WAIT_QUIT keeps playing until the end conditions hold.
	 */
	public class AudioPlay extends Thread 
	{		
		public final int AUDIOSTATE_PLAY = 1;
		public final int AUDIOSTATE_CACHE = 2;
		public final int AUDIOSTATE_PAUSE = 3;		
		public final int AUDIOSTATE_WAIT_QUIT = 4;
		private int audiostate = AUDIOSTATE_PLAY;
		private Object audiolocker = new Object();
		private boolean running = true;
		private boolean pauseflag = false;
		
		public boolean isPause() {
			return pauseflag;
		}
		/**
		 * WAIT_QUIT is final because setState ignores later changes. The interrupt breaks any
		 * wait, so the loop goes back to draining audio.
		 */
		public void notifyQuit() {
			setState(AUDIOSTATE_WAIT_QUIT);
			interrupt();
		}
		public void notifylocker() {
			if (audiostate == AUDIOSTATE_CACHE) {
				setState(AUDIOSTATE_PLAY);
				synchronized (audiolocker) {
					audiolocker.notify();
				}
			}
		}
		/**
		 * Acts only while the track is playing. If the thread was blocked in CACHE, the interrupt
		 * moves it into the PAUSE wait, where pauseflag becomes true; the seek loop in ReadSource
		 * waits for that flag.
		 */
		public void pause() {
			if(audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
			{
				boolean wasCaching = audiostate == AUDIOSTATE_CACHE;
				audioTrack.pause();
				setState(AUDIOSTATE_PAUSE);				
				if (wasCaching)
					interrupt();
			}
		}

		/**
		 * The interrupt ends the PAUSE wait, and the loop returns to PLAY.
		 */
		public void resumePlay() {
			if (audiostate == AUDIOSTATE_PAUSE) {
				setState(AUDIOSTATE_PLAY);
				audioTrack.play();
				interrupt();
				pauseflag = false;				
			}
		}
		/**
		 * Woken by notifylocker or by an interrupt. The exception is swallowed so the loop simply
		 * reads the state again.
		 */
		private void holdThread() {
			synchronized (audiolocker) {
				try {
					audiolocker.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Entering CACHE runs playToCache on this thread. If the native side needs a cache, that
		 * call pauses this thread, so the state ends up PAUSE rather than CACHE.
		 */
		private void setState(int state) {
			if (audiostate == AUDIOSTATE_WAIT_QUIT) {
				return;
			}
			audiostate = state;
			if (state == AUDIOSTATE_CACHE) {
				playToCache();
			}
		}

		public void run() {
			int frmleft;
			android_start_timeline();
			while (running) {
				switch (audiostate) {
				case AUDIOSTATE_PLAY:
				case AUDIOSTATE_WAIT_QUIT:
					frmleft = android_play_audio();
					// At 1, playback stops for good if stop was called or reading is over.
					// Otherwise it tries to cache.
					if (1 == frmleft) {
						if (mbInterrupt
								|| (mbPlaystate.getPlaystate() == PLAYSTATE_READOVER)) {
							try {
								readTh.join();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							running = false;
						} else
							setState(AUDIOSTATE_CACHE);
					}
					break;
				case AUDIOSTATE_CACHE:
					holdThread();
					break;
				case AUDIOSTATE_PAUSE:
					pauseflag = true;
					holdThread();
					pauseflag = false;
					break;
				}
				if (mbInterrupt) {
					try {
						readTh.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					running = false;
				}
			}
			// The track is stopped and released before the done flag is set, so finishPlay never
			// runs while audio is still in use.
			audioTrack.stop();
			audioTrack.release();
			synchronized (SolralixPlayer.this) {
				mbaudiodone = true;
				if (mbvideodone) {
					finishPlay();
				}
			}
		}
	}


	/**
	 * INIT decodes one frame, then moves to PLAY. PLAY polls every 25 ms: it posts the timepoint,
	 * draws when the check returns 1, and decodes ahead while more than one frame is buffered.
	 * Otherwise it exits if reading is done, or caches if not.
	 */
	public class VideoPlay extends Thread 
	{		
		public final int VIDEOSTATE_INIT = 0;
		public final int VIDEOSTATE_PLAY = 1;
		public final int VIDEOSTATE_CACHE = 2;
		public final int VIDEOSTATE_PAUSE = 3;
		private int videostate = VIDEOSTATE_INIT;
		private Object videolocker = new Object();
		private boolean running = true;
		private int framepts = 0;
		private boolean pauseflag = false;
		public boolean isPause() {
			return pauseflag;
		}
		
		/**
		 * Forcing PLAY after an interrupt lets the loop decode the remaining frames until it
		 * reaches the end-of-read branch.
		 */
		public void notifyQuit() {
			videostate = VIDEOSTATE_PLAY;
			interrupt();
		}
		
		/**
		 * Waking into INIT decodes a fresh frame before drawing resumes.
		 */
		public void notifylocker() {
			if (videostate == VIDEOSTATE_CACHE) {
				synchronized (videolocker) {
					videostate = VIDEOSTATE_INIT;
					videolocker.notify();
				}
			}
		}

		/**
		 * Unlike the audio side, this sets PAUSE whatever the current state is.
		 */
		public void pause() {
			if (videostate == VIDEOSTATE_CACHE) {
				interrupt();
			}
			videostate = VIDEOSTATE_PAUSE;
		}

		/**
		 * Back to INIT, so a frame is decoded first; the interrupt ends the PAUSE wait.
		 */
		public void resumePlay() {
			if (videostate == VIDEOSTATE_PAUSE) {
				videostate = VIDEOSTATE_INIT;
				interrupt();
			}
		}

		private void holdThread() {
			synchronized (videolocker) {
				try {
					videolocker.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		public void run() {
			android_start_timeline();
			while (running) {
				switch (videostate) {
				case VIDEOSTATE_INIT:
					android_video_decode();
					videostate = VIDEOSTATE_PLAY;
					break;
				case VIDEOSTATE_PLAY:
					int ret = android_video_check();
					framepts = android_get_timepoint();
					if (mPts != framepts) {
						mPts = framepts;
						sendPlayMsg(PLAYMSG_UPDATE_TIME, mPts);
					}
					if (1 == ret)
						android_update_surfaceview();
					// With one frame or none left, STOPREAD, READOVER and READINTERRUPT all end
					// the thread after the reader joins. Otherwise playToCache decides whether to
					// pause for more data.
					if (android_get_video_framenum() > 1)
						android_video_decode();
					else if (mbPlaystate.getPlaystate() >= PLAYSTATE_READINTERRUPT) {
						try {
							readTh.join();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						running = false;
					} else {
						playToCache();
					}
					try {
						Thread.sleep(25);
					} catch (Exception e) {
					}
					break;
				case VIDEOSTATE_CACHE:
					holdThread();
					break;
				case VIDEOSTATE_PAUSE:
					pauseflag = true;
					holdThread();
					pauseflag = false;
					break;
				}
				if (mbInterrupt) {
					try {
						readTh.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					running = false;
				}
			}			
			synchronized (SolralixPlayer.this) {
				mbvideodone = true;
				if (mbaudiodone) {
					finishPlay();
				}
			}
		}
	}
	
    public SolralixPlayer() {
    	
	}

    /**
     * Not synchronized; the first call creates the instance.
     */
    public static SolralixPlayer GetPlayer()
    {
        if (player == null) {
            player = new SolralixPlayer();
        }
        return player;
    }

    /**
     * Also true right after init, because PlayState starts in PREPARE. init must have run first.
     */
    public boolean hasFinished() {
    	return (mbaudiodone&&mbvideodone)||mbPlaystate.getPlaystate()==PLAYSTATE_PREPARE;
    }
    
    public void setPlayType(int type)
    {
    	mPlayType = type;
    }
	
	/**
	 * Resets the done and interrupt flags and creates a fresh PlayState; the thread references are
	 * cleared separately by finishPlay.
	 */
	public void init(int duration, int width, int height)
	{
		mDuration = duration;
		mbInterrupt = false;
		mbaudiodone = false;
		mbvideodone = false;		
		mbPlaystate = new PlayState();
		mWidth = width;
		mHeight = height;		
	}
	
	/**
	 * A channel value of 1 selects mono, and any other value selects stereo. The buffer is the
	 * platform minimum for 16-bit PCM at the given rate, in stream mode.
	 */
	public void createPlayTrack(int samplerate, int channel)
	{
		int streamType = AudioManager.STREAM_MUSIC;
		int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		if (channel == 1) {
			channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		}
		int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		int bufferSizeInBytes = audioTrack.getMinBufferSize(samplerate,
				channelConfig, audioFormat);
		audioTrack = new AudioTrack(streamType, samplerate, channelConfig,
				audioFormat, bufferSizeInBytes, AudioTrack.MODE_STREAM);
	}
	
	/**
	 * CACHING is set before the reader starts, so startPlay's resume branch can match once the
	 * threads exist.
	 */
	public void startDownload()
	{
		mbPlaystate.setPlaystate(PLAYSTATE_CACHING);
		readTh = new ReadSource();
		readTh.start();
		downloadTime = 0;
	}
	
	/**
	 * Two paths. The first call finds no threads while the state is CACHING, so it creates them
	 * and the state stays CACHING. The next startPlay, from READ, then finds the threads and
	 * CACHING, so it resumes the native side and sets PLAY. After playToCache the same resume
	 * branch applies.
	 */
	public void startPlay()
	{
		if (audioTh != null && mbPlaystate.getPlaystate() == PLAYSTATE_CACHING) {
			android_play_resume();
			mbPlaystate.setPlaystate(PLAYSTATE_PLAY);
			audioTh.resumePlay();			
			videoTh.resumePlay();
		} else {
			if(audioTh == null)
			{					
				if (audioTrack.STATE_INITIALIZED == audioTrack.getState()) {
					audioTrack.play();
				}				
				audioTh = new AudioPlay();
				// Priority 8 is above Thread.NORM_PRIORITY (5).
				audioTh.setPriority(8);
				audioTh.start();
			}
			else
				audioTh.notifylocker();
			
			if(videoTh == null)
			{
				videoTh = new VideoPlay();
				videoTh.start();
			}
			else
				videoTh.notifylocker();
			
		} 
	}
	
	/**
	 * Writes the whole array; in stream mode the write blocks until the track has accepted the
	 * data.
	 */
	public void audioPlay(byte[] data)
	{
		audioTrack.write(data, 0, data.length);			
	}
	
	/**
	 * Called from both playback threads. It acts only when the native side needs a cache, and it
	 * sets CACHING so the reader's next startPlay takes the resume branch.
	 */
	public void playToCache()
	{
		if(android_is_need_cache()!=0){
			android_play_pause();
			mbPlaystate.setPlaystate(PLAYSTATE_CACHING);
			audioTh.pause();
			videoTh.pause();
			android_set_read_type(0);		
		}
	}
	
	/**
	 * Remembers the earlier state only on the first pause, so a repeated pause doesn't make
	 * resumePlay restore PAUSE.
	 */
	public int pausePlay() {
		if (audioTh!=null && videoTh!=null){
			if (mbPlaystate.getPlaystate() != PLAYSTATE_PAUSE)
				stateBeforePause = mbPlaystate.getPlaystate();
			mbPlaystate.setPlaystate(PLAYSTATE_PAUSE);
			audioTh.pause();
			videoTh.pause();
			android_play_pause();
			return 0;
		}
		return -1;
	}
	int stateBeforePause = PLAYSTATE_PLAY;
	public boolean  isPaused() {
		return mbPlaystate.getPlaystate()==PLAYSTATE_PAUSE;
	}

	/**
	 * Restores the state recorded by pausePlay, which defaults to PLAY.
	 */
	public void resumePlay() {
		if (audioTh != null && videoTh != null){
			mbPlaystate.setPlaystate(stateBeforePause);
			audioTh.resumePlay();
			videoTh.resumePlay();
			android_play_resume();
		}
	}
	
	public void OnSeek(int target)
	{
		if (readTh != null) {
			readTh.waitForSeek(target);
		}
	}
	
	/**
	 * STOPREAD ends the reader loop and makes PlayState reject every state except the two final
	 * read states. The network signal and interrupts release blocked calls, and both playback
	 * threads switch to quit mode.
	 */
	public void playOver() {
		mbPlaystate.setPlaystate(PLAYSTATE_STOPREAD);
		android_network_interrupt_signal();
		if(readTh!=null)
			readTh.interrupt();
		if(audioTh!=null)
			audioTh.notifyQuit();
		if(videoTh!=null)
			videoTh.notifyQuit();
	}
	
	/**
	 * Does nothing before playback has begun or after it has fully finished (state PREPARE).
	 */
	public void stop() {
		if (mbPlaystate.getPlaystate()>PLAYSTATE_PREPARE) {
			mbInterrupt = true;
			playOver();
		}
	}
	
	/**
	 * Called once by the second playback thread to end, or by PlayInit when interrupted during
	 * open. Clearing the references makes the next startPlay create new threads.
	 */
	public void finishPlay()
	{
		android_play_end();
		audioTh = null;
		videoTh = null;
		readTh= null;			
		mbPlaystate.setPlaystate(PLAYSTATE_PREPARE);
		sendPlayMsg(PLAYMSG_OVER, 0);
	}

	public void setMessageHandler(Handler Handler) {
		UIMsgHandler = Handler;
	}

	/**
	 * Messages are dropped when no handler has been set.
	 */
	private void sendPlayMsg(int msgwhat, int arg) {
		if (UIMsgHandler != null) {
			Message msg = new Message();
			msg.what = msgwhat;
			msg.arg1 = arg;
			UIMsgHandler.sendMessage(msg);
		}
	}
	
	public void toggleVideoSize()
	{
		android_change_videosize();
	}
	
	public boolean isLocalfile() {
		return isLocalfile;
	}
	private static Context context;
	
	public static void setContext(Context context) 
	{
		SolralixPlayer.context = context;
	}
	
	/**
	 * Opening runs off the caller's thread; init must have run first.
	 */
	public void playUrl(String url){
		mUrl = url;
		failCount = 0;
		
		new PlayInit().start();
		
	}
	
	public class PlayInit extends Thread{

		@Override
		public void run() {
			mbPlaystate.setPlaystate(PLAYSTATE_OPENING);
			int ret = android_play_init(mUrl, mWidth, mHeight);
			// An interrupt during open still ends through finishPlay, so the UI receives
			// PLAYMSG_OVER.
			if (mbInterrupt) {
				finishPlay();
			}else {		
				int opentime = android_get_opentime();;
				if (0 <= ret) {
					if (opentime/100 > 100) {
					}
					android_change_videosize();
					startDownload();
				} else {
					// Traced: failures one and two post a retry, and the third failure sends
					// PLAYMSG_OPEN_FAIL with the native result.
					failCount++;
					mbPlaystate.setPlaystate(PLAYSTATE_PREPARE);
					if (mbInterrupt) {
						finishPlay();
					}else {
						// retry opening up to three times before reporting failure
						if (failCount < 3) {
							Message msg = new Message();
							msg.what = PLAYMSG_RETRY;
							selfMsgHandler.sendMessage(msg);
						}else {
							sendPlayMsg(PLAYMSG_OPEN_FAIL, ret);
						}
					}
				}
			}
		
		
		}
		
	}
	
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that creates the
	 * player, so retries start PlayInit from that thread. That thread must have a Looper.
	 */
	private final Handler selfMsgHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PLAYMSG_RETRY:
				new PlayInit().start();
				break;

			default:
				break;
			}
		}
		
		
		
	};


	/**
	 * Native entry points from the library loaded in the static block. Only these return values
	 * carry meaning here: nonnegative from android_play_init means success, nonzero from
	 * android_read_source ends reading, nonzero from android_is_need_cache requests a cache, and
	 * android_play_audio and android_video_check are tested against 1.
	 */
	public native int android_play_init(String url,int width, int height);

	public native void android_play_end();

	public native void android_video_decode();

	public native int android_get_video_framenum();

	public native void android_set_holder(SurfaceHolder sh) ;

	public native void android_update_surfaceview() ;

	public native int android_get_timepoint() ;

	public native void android_change_videosize() ;

	public native void android_reset_videosize(int i, int j) ;

	public native void android_update_video(Canvas canvas) ;

	public native int android_play_audio() ;

	public native int android_read_source() ;

	public native void android_network_interrupt_init() ;

	public native void android_network_interrupt_signal() ;

	public native int android_video_check() ;

	public native int android_get_download() ;

	public native int android_get_totaldownload() ;

	public native int android_get_downloadpts() ;

	public native int android_get_opentime() ;

	public native int android_is_need_cache() ;

	public native void android_play_pause() ;

	public native void android_play_resume();

	public native void android_set_read_type(int type);;

	public native int android_seek_frame(int pts);

	public native void android_seek_signal() ;

	public native void android_start_timeline() ;

}
