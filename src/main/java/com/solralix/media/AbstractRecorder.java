/*
 * Abstract base for recorders: it stores the output file path and a completion listener, declares
 * the recording, codec, audio and duration operations that subclasses supply, and reports free
 * space on external storage.
 */
package com.solralix.media;

import android.os.Environment;
import android.os.StatFs;

import com.solralix.gd.entity.Effect;

import java.io.File;

public abstract class AbstractRecorder{
	
	private String filepath;
	
	protected SolralixRecorderListener listener;
	public static final int RESULT_SHOOT_ERROR = 22;
	
	public interface SolralixRecorderListener{
		public void over();
	}
	
	public void setListener(SolralixRecorderListener listen) {
		this.listener = listen;
	}
	

	public abstract void startRecord();
	
	public abstract void stopRecord();
	
	public abstract boolean isRecording();
	
	public abstract boolean isInterrupted();
	
	public abstract boolean isWritable();
	
	public abstract void setFormatedDuration(String duration);
	
	public abstract String getFormatedDuration();

	public abstract void toggleAudio();
	
	public String getFilepath(){
		return filepath;
	}
	
	public void setFilepath(String path) {
		this.filepath = path;
	}
	
	public abstract void openCodec(Effect eff);
	
	/**
	 * Subclasses that track a duration override this; the base value is 0.
	 */
	public long getDurationMs(){
		return 0;
	}

    public long getSdStorage(){
    	
        String path = Environment.getExternalStorageDirectory().getPath();
        File file = new File(path);
        StatFs stat = new StatFs(file.getPath());
        // Free bytes are the block size times the available blocks minus four, and the long cast
        // keeps the product in long arithmetic: 4096-byte blocks with 100 free give 4096*96 =
        // 393216, while fewer than four free blocks give a negative result.
        return  (stat.getBlockSize() * ((long)stat.getAvailableBlocks()-4));
    }
}
