/*
 * Records camera preview frames and audio into a file through native codec functions, with
 * optional effect, ending and logo data read from app assets. openCodec configures the native side
 * and creates the video, audio and FLV contexts. startRecord starts a CameraDataQueue and an
 * EncodeThread and sets state 1, after which onPreviewFrame pushes rate-limited frames into the
 * queue. Each pass of the encode loop takes a queued frame for video encoding and calls the audio
 * encoder, until stopRecord clears its flag; recordDone then releases the codecs and notifies the
 * listener. openCodec should run before startRecord, since it sets mframeDuration, which throttles
 * frames.
 */
package com.solralix.media;

import android.content.res.AssetManager;
import android.hardware.Camera;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.entity.Effect;
import com.solralix.gd.utils.MediaUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SolralixRecorder extends AbstractRecorder
		implements Camera.PreviewCallback {
	/**
	 * Whether this is null, and whether it is still reading, decides if the encode loop may end
	 * when audio encoding returns -2.
	 */
	private AudioRecordThread audioTh;
	private EncodeThread encodeTh;
	int mVideoFrameRate = 15;
	private CameraDataQueue cameraDataQueue = null;
	

	static {
		// Chooses the native library build by CPU architecture: version 7 loads the v7 build, and
		// any other value loads the v6 build.
		try {
			if (SolraLixDragonApp.CpuArmVer == 7) {
				System.loadLibrary("ishehuiv7");
			} else {
				System.loadLibrary("ishehuiv6");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 1 means recording (isRecording) and 12 is what isInterrupted checks. stopRecord sets 2, and
	 * the encode thread sets 0 when it finishes.
	 */
	int mLiveState;

	private AssetManager assets;

	Preview mPreview;
	
    public native int android_create_local_file(String fname);

	public native int android_create_audio_context(int sample_rate,
			int channels);

	public native int android_create_video_context(int width, int height,
			int outWidth, int outHeight);

	public native void android_register_codecs(int log_level);

	public native void android_unregister_codecs();

	public native int android_set_audioeff_data(byte[] data, int len);

	public native int android_set_videoeff_data(byte[] data, int len);

	public native void android_set_start_time(long start_time);

	public native int android_create_flv_context();

	public native int android_release_audio_context();

	public native void android_release_video_context();

	public native void android_release_flv_context();

	public native void android_clear_cache();

	public native int android_set_upload_method(OutputStream os);

	public native int android_write_flv_data(int length);

	public native int android_upload_flv_data(int length);

	public native int android_effect_init(int effectid, int target_w,
			int target_h);
	
	public native int android_encode_video(byte[] data, long pts);

	public native int android_encode_audio();
	
	public native int android_get_bytes_uploaded();
	
	public native int android_get_bytes_total();
	
	public native void android_set_device_datasize(int size);
	
	public native void android_set_uyvy_flag();
	
	public native long android_get_duration();
	
	public native int android_set_logo_data(byte[] data);
	
	public native void android_toggle_audio();

	public native int android_set_ending_data(byte[] data, int len);

	private long mframeDuration;
	private long mthisFrameTime;
	public native void android_pcm_queue(byte[] data);
	public native void android_set_pixel_format(int fmt);
	
	
	/**
	 * On ARMv6 devices output drops to 240x180 at 4 frames per second. LePhone devices record
	 * audio at 8000 Hz unless an effect later sets it to 44100. storage is captured once here for
	 * isWritable.
	 */
	public SolralixRecorder(AssetManager asmgr,Preview preview) {
		if (SolraLixDragonApp.CpuArmVer == 6) {
			target_w = 240;
			target_h = 180;
			mVideoFrameRate = 4;
		}
		if(SolraLixDragonApp.isLePhone) mAudioSampleRate = 8000;
		storage = getSdStorage();
		assets = asmgr;
		mPreview = preview;
	}
	
	/**
	 * Returns the growth in the native uploaded-byte count since the previous call, shifted right
	 * by 10. Example: 5120 new bytes give 5. A drop in the counter gives 0 instead of a negative
	 * value.
	 */
	public int getWriteSpeed(){
		int uploadedBytes = android_get_bytes_uploaded();
		int uploadIncrement = (uploadedBytes - lastUploadBytes ) >> 10;
		if(uploadIncrement < 0)  uploadIncrement = 0;
		lastUploadBytes = uploadedBytes;
		return uploadIncrement;
	}

	int mAudioSampleRate = 11025;
	int mAudioChannels = 1;
	public void setState(int state) {
		mLiveState = state;
	}

	public boolean isRecording() {
		return mLiveState == 1;
	}

	public boolean isInterrupted() {
		return mLiveState == 12;
	}

	/**
	 * The queue exists and is started before state becomes 1, so onPreviewFrame, which checks
	 * isRecording, never reaches a null queue.
	 */
	public void startRecord() {
		cameraDataQueue = new CameraDataQueue();
		android_set_start_time(System.currentTimeMillis());
		cameraDataQueue.start();
		encodeTh = new EncodeThread();
		encodeTh.start();
		mLiveState = 1;
	}

	/**
	 * Setting state 2 first stops onPreviewFrame from queueing more frames. The encode thread ends
	 * on its next loop check and runs recordDone itself.
	 */
	public void stopRecord() {
		mLiveState = 2;
		cameraDataQueue.setReadFlag(false);
		if(audioTh != null)
			audioTh.stop();
		if(encodeTh!=null)
			encodeTh.stopEncode();
	}

	private long mlastFrameTime = 0 ;
	int target_w = 320;
	int target_h = 240;
	
	/**
	 * The native output file is created as soon as the path is set.
	 */
	public void setFilepath(String filepath) {
		super.setFilepath(filepath);
		
        android_create_local_file(filepath);
	}

	/**
	 * Releases the audio, video and FLV contexts, then unregisters the codecs that openCodec
	 * registered.
	 */
	public void closeCodec() {
		android_release_audio_context();
		android_release_video_context();
		android_release_flv_context();
		android_unregister_codecs();
	}

	private int readAsset(String fn, byte[] effectdata) {
		int len = 0;
		int ret = 0;
		try {
			InputStream is = assets.open(fn);
			while(true)
			{
				// Each read asks for up to 1024 bytes at offset len, limited to the room left
				// in the buffer, and reading stops once the buffer is full. Its size comes from the
				// asset's declared size, or 4096 for the logo. On IOException the bytes read so
				// far are still returned.
				int room = Math.min(1024, effectdata.length - len);
				if(room <= 0)
					break;
				ret = is.read(effectdata, len, room);
				if(ret == -1)
					break;
				len += ret;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return len;
	}

	/**
	 * Video and ending assets are skipped when absent, and each buffer is sized from the asset's
	 * declared size. The audio asset forces 44100 Hz mono. This applies because openCodec calls
	 * this before creating the audio context.
	 */
	public void setEffectData(Effect effectNow) {
		byte[] effectdata ;
		byte[] audiodata;
		int realsize = 0;

		Effect.EffectAsset effAsset = effectNow.getVideoAsset();
		if (effAsset != null) {
			effectdata = new byte[effAsset.size];
			realsize = readAsset(effAsset.name, effectdata);

			android_set_videoeff_data(effectdata, realsize);
		}

		effAsset = effectNow.getAudioAsset();
		audiodata = new byte[effAsset.size];
		realsize = readAsset(effAsset.name, audiodata);
		android_set_audioeff_data(audiodata, realsize);

		mAudioSampleRate = 44100;
		mAudioChannels = 1;
		
		effAsset = effectNow.getEndingAsset();
		if (effAsset != null) {
			byte[] endingdata = new byte[effAsset.size];
			realsize = readAsset(effAsset.name, endingdata);
			
			android_set_ending_data(endingdata, realsize);
		}
	}
	
	
	public void openCodec(Effect effectNow) {
		int ret;
		// preview format 20: UYVY frames
		if(mPreview.getPreviewFormat() == 20)
		{
			android_set_uyvy_flag();
		}
		// Runs before the effect data is supplied, and an id of -1 skips setEffectData entirely.
		android_effect_init(effectNow.getEffID(), target_w, target_h);
		if(effectNow.getEffID() != -1)
		{
			setEffectData(effectNow);
		}
		byte[] logodata = new byte[4096];
		readAsset("logo",logodata);
		android_set_logo_data(logodata);
		android_register_codecs(0);
		
		if(SolraLixDragonApp.isMeizu)
		{
			// native pixel format id used on Meizu devices
			android_set_pixel_format(25);
		}

		// Integer arithmetic gives a 75% minimum gap between queued frames. Example: at 15 fps,
		// 1000/15 = 66, 66*3 = 198, 198/4 = 49 ms. At 4 fps the gap is 187 ms.
		mframeDuration = 1000/mVideoFrameRate*3/4;
		ret = android_create_video_context(mPreview.getmPreviewSize().width,mPreview.getmPreviewSize().height, target_w, target_h);
		// Each context is created only if the previous one succeeded. A negative result returns
		// silently, leaving later contexts uncreated.
		if (ret < 0) {
			return;
		}
		ret = android_create_audio_context(mAudioSampleRate, mAudioChannels);
		if (ret < 0) {
			return;
		}
		ret = android_create_flv_context();
		if (ret < 0) {
			return;
		}
	}

	/**
	 * Called from the encode thread after its loop ends. It flushes the native cache, frees the
	 * codecs, then notifies the listener.
	 */
	public void recordDone() {
		android_clear_cache();
		closeCodec();
		if (listener != null)
			listener.over();
	}

	/**
	 * The first frame of a recording is queued at once. After that a frame is queued only when at
	 * least mframeDuration ms have passed since the last queued one, so at 15 fps no more than
	 * about 20 frames a second enter the queue.
	 */
	public void onPreviewFrame(byte[] data, Camera camera) {
		if(data == null) return;
		
		if (isRecording()) {
			if(mlastFrameTime == 0)
			{
				mlastFrameTime = System.currentTimeMillis();
				cameraDataQueue.addFrame(data, mlastFrameTime);
			}
			mthisFrameTime = System.currentTimeMillis();
			if(mthisFrameTime - mlastFrameTime >= mframeDuration)
			{
				mlastFrameTime = mthisFrameTime;
				cameraDataQueue.addFrame(data, mthisFrameTime);
			}
		}
	}

	/**
	 * Runs on its own thread. Each pass encodes at most one queued frame, then attempts audio
	 * encoding, so video and audio are encoded in turn.
	 */
	public class EncodeThread extends Thread {
		boolean encoding = true;
		int ret;

		public void run() {
			while (encoding) {
				CameraDataQueue.VideoData vdieoFrame = cameraDataQueue.getVideoData();
				if (vdieoFrame != null) {
					android_encode_video(vdieoFrame.data, vdieoFrame.pts);
				}
				ret = android_encode_audio();
				// -2 from audio encoding ends the loop only when there is no audio thread or it
				// has stopped reading. Otherwise the loop keeps running.
				if (ret == -2) {
					if (audioTh == null)
						break;
					if(!audioTh.isReading())
						break;
				}
			}
			mLiveState = 0;
			recordDone();
		}

		public void stopEncode() {
			encoding = false;
		}
	}
	
	/**
	 * Example: storage 1,000,000 minus 650,000 bytes written leaves 350,000, which exceeds
	 * 300,000, so recording may continue.
	 */
	public boolean isWritable(){
		if(!MediaUtils.isSDCardAvailable()){
			return false;
		}
		if(storage - android_get_bytes_total() > 300*1000){
			return true;
		}
		return false;
	}

	public void toggleAudio() {
		android_toggle_audio();
	}
	
	int lastUploadBytes = 0;
	int count = 0;
	long storage;

	@Override
	public void setFormatedDuration(String dur) {
		
	}

	@Override
	public String getFormatedDuration() {
		// Formats the native duration, which is in milliseconds, through MediaUtils.
		return MediaUtils.formatDurationFromMs(android_get_duration());
	}

	@Override
	public long getDurationMs() {
		return android_get_duration();
	}
}
