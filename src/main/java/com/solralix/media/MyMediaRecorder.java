/*
 * Records camera video and audio to the file at getFilepath through the platform MediaRecorder,
 * and stops by itself when storage runs out. startRecord calls initializeVideo, which unlocks the
 * camera, configures the recorder from the static settings, then prepares and starts it. Only when
 * that succeeds is isRecording set and startCheckSd launched. That polling thread checks
 * isWritable once a second and posts to a handler thread that calls stopRecord. stopRecord
 * releases the recorder, notifies the listener and clears isRecording, which ends the polling loop
 * and quits the handler thread.
 */
package com.solralix.media;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;

import com.solralix.gd.entity.Effect;
import com.solralix.gd.utils.MediaUtils;
import com.solralix.gd.utils.dLog;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MyMediaRecorder extends AbstractRecorder implements MediaRecorder.OnErrorListener,
	MediaRecorder.OnInfoListener {

	private static final String TAG = "rec";
	/**
	 * These settings are public statics shared by every instance and read at each setup, so
	 * changing one affects the next start of any recorder.
	 */
	public static int VIDEOSOURCE = MediaRecorder.VideoSource.CAMERA;
	public static int AUDIOSOURCE = MediaRecorder.AudioSource.MIC;
	public static int OUTPUTFORMAT = MediaRecorder.OutputFormat.THREE_GPP;
	public static int AUDIOENCODER = MediaRecorder.AudioEncoder.AMR_NB;
	public static int VIDEOENCODER = MediaRecorder.VideoEncoder.DEFAULT;
	public static int VIDEOFRAMERATE = 15;
	public static int VSIZEW = 320;
	public static int VSIZEH = 240;
	public static int MAXDURATION = 0;
	public static int MAXFILESIZE = 0;
	/**
	 * These two flags gate the limit calls in initializeVideo; with the values shown, only
	 * setMaxDuration runs.
	 */
	public static int supportMaxDuration = 1;// 1 u can use
												// mMediaRecorder.setMaxDuration
	public static int supportMaxFileSize = 0;// 1 u can use
												// mMediaRecorder.setMaxFileSize
	public static int VIDEOENCODEBITRATE = 400000;
	public static int AUDIOENCODEBITRATE = 30000;
	private MediaRecorder mMediaRecorder = null;
	private static final int mVideoEncoder = MediaRecorder.VideoEncoder.H264;
	/**
	 * Tells releaseMediaRecorder whether to call stop before reset; isInterrupted returns it.
	 */
	boolean mMediaRecorderRecording = false;
	private SurfaceHolder mSurfaceHolder = null;
	
	private Camera camera;
	/**
	 * Set only after a successful setup, and it keeps the storage polling loop running.
	 */
	private boolean isRecording;
	public MyMediaRecorder(SurfaceHolder mSurfaceHolder,Camera camera) {
		this.mSurfaceHolder = mSurfaceHolder;
		this.camera = camera;
	}

	public boolean initializeVideo() {
		boolean isSuccess = false;

		if (null == mSurfaceHolder) {
			return isSuccess;
		}
		// Set before prepare, so a release after a failed setup still tries stop, and that stop's
		// exception is only logged.
		mMediaRecorderRecording = true;
		// The first setup creates the recorder; later ones reset the existing recorder to its idle
		// state.
		if (mMediaRecorder == null) {
			mMediaRecorder = new MediaRecorder();
		} else
			mMediaRecorder.reset();
		// The camera must be unlocked before setCamera can use it; the RuntimeException path below
		// locks it again.
		camera.unlock();
		mMediaRecorder.setCamera(camera);
		// MediaRecorder needs its sources before setOutputFormat, and encoders, bit rates, frame
		// rate and size after it, so this order must hold.
		mMediaRecorder.setVideoSource(VIDEOSOURCE);
		mMediaRecorder.setAudioSource(AUDIOSOURCE);
		mMediaRecorder.setOutputFormat(OUTPUTFORMAT);
		dLog.d("recorder", Build.VERSION.SDK_INT+"");
		// The bit rate follows the height: 240 gives 400000, 480 gives 800000, 540 gives 1000000
		// and 720 gives 1200000, while any other height sets none.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){			
			if (VSIZEH == 240) {
				mMediaRecorder.setVideoEncodingBitRate(400000);
			} else if (VSIZEH == 480) {
				mMediaRecorder.setVideoEncodingBitRate(800000);
			} else if (VSIZEH == 540) {
				mMediaRecorder.setVideoEncodingBitRate(1000000);
			} else if (VSIZEH == 720) {
				mMediaRecorder.setVideoEncodingBitRate(1200000);
			}
			mMediaRecorder.setAudioEncodingBitRate(AUDIOENCODEBITRATE);
		}
		mMediaRecorder.setAudioEncoder(AUDIOENCODER);
		mMediaRecorder.setVideoFrameRate(VIDEOFRAMERATE);
		/** nexus s 不支持这种分辨率，强行设置为640*480 */
		if (Build.MODEL.equalsIgnoreCase("Nexus S")) {
			mMediaRecorder.setVideoSize(640, 480);
		} else {
			mMediaRecorder.setVideoSize(VSIZEW, VSIZEH);
		}
		// One manufacturer gets the fixed H264 encoder, and every other device gets VIDEOENCODER.
		if (Build.MANUFACTURER.equalsIgnoreCase("meizu")) {
			mMediaRecorder.setVideoEncoder(mVideoEncoder);
		} else {
			mMediaRecorder.setVideoEncoder(VIDEOENCODER);// 默认

		}
		
		mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
		// A limit of zero disables that limit in MediaRecorder.
		if (supportMaxDuration == 1)
			mMediaRecorder.setMaxDuration(0);
		if (supportMaxFileSize == 1)
			mMediaRecorder.setMaxFileSize(0L);

		try {
			// "rw" creates the file if it is absent, and the recorder writes through its
			// descriptor.
			RandomAccessFile fileIndex = new RandomAccessFile(getFilepath(), "rw");
			FileDescriptor fd = fileIndex.getFD();
			mMediaRecorder.setOutputFile(fd);
			mMediaRecorder.setOnInfoListener(this);
			mMediaRecorder.setOnErrorListener(this);
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			isSuccess = true;// 标识录音是否成功
		} catch (IOException exception) {
			releaseMediaRecorder();
			exception.printStackTrace();
			return isSuccess;
		} catch (RuntimeException exception) {
			releaseMediaRecorder();
			camera.lock();
			exception.printStackTrace();
			return isSuccess;
		}
		return isSuccess;
	}

	/**
	 * A second call does nothing, because the recorder is set to null after release.
	 */
	public void releaseMediaRecorder() {
		if (mMediaRecorder != null) {
			if (mMediaRecorderRecording) {
				try {
					mMediaRecorder.setOnErrorListener(null);
					mMediaRecorder.setOnInfoListener(null);
					// stop throws if nothing was recorded, so it is caught and release still goes
					// ahead.
					mMediaRecorder.stop();
				} catch (RuntimeException e) {
					dLog.e(TAG, "stop fail: " + e.getMessage());
				}
				mMediaRecorderRecording = false;
			}
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}

	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		
	}

	@Override
	public void openCodec(Effect effectNow) {
		
	}

	@Override
	public void stopRecord() {
		// The recorder is released before the listener hears over(), and isRecording is cleared
		// last, which ends the polling loop.
		releaseMediaRecorder();
		if(listener!=null){
			listener.over();
		}

		isRecording = false;
	}

	@Override
	public boolean isRecording() {
		return isRecording;
	}

	@Override
	public boolean isInterrupted() {
		return mMediaRecorderRecording;
	}

	@Override
	public void startRecord() {
		// When setup fails, isRecording stays false and no storage polling starts.
		if (!initializeVideo()) {
			return;
		}
		isRecording = true;
		startCheckSd();
	}
	@Override
	public void toggleAudio() {
		
	}
	@Override
	public boolean isWritable() {
		// With the card present but getSdStorage at 250000, this returns false and the recording
		// stops.
		return MediaUtils.isSDCardAvailable()&&getSdStorage()>300000L;
	}
	String duration;
	@Override
	public String getFormatedDuration() {
		return duration;
	}
	@Override
	public void setFormatedDuration(String dur) {
		this.duration = dur;
	}
	
	/**
	 * The polling thread may post several messages before the handler runs, but the isRecording
	 * check lets only the first one call stopRecord.
	 */
	private void startCheckSd(){
		final HandlerThread ht = new HandlerThread("");
		ht.start();
		final Handler handler = new Handler(ht.getLooper()){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(isRecording){
					stopRecord();
				}
			}
		};
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				while(isRecording){
					if(!isWritable()){
						handler.sendEmptyMessage(0);
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				ht.quit();
			}
		}).start();
	}
	
}
