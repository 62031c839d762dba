/*
 * Captures 16-bit PCM from the microphone and passes each chunk to a SolralixRecorder from a
 * background thread. init must run before start, because it builds both the AudioRecord and the
 * reader thread. stop clears the loop flag and joins that thread, which stops and releases the
 * AudioRecord itself, so each init supports a single start.
 */
package com.solralix.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioRecordThread {
	private AudioRecord     m_in_rec;
	private int             m_in_buf_size;
	private byte []         m_in_bytes;
	private boolean 		m_reading;
	private ReadThread     readTh;
	private SolralixRecorder 	recorder;
	
	private boolean            mbStopped;
	
	private int framesize = 2048;
	
	public void start() {
		mbStopped = false;
		m_in_rec.stop();
		m_in_rec.startRecording();
		m_reading = true;
		readTh.start();
	}
	
	public void init(SolralixRecorder nowrecorder, int sampleRate, int channels) {
		recorder = nowrecorder;
		
		int chancap = channels == 2 ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO;
        m_in_buf_size = AudioRecord.getMinBufferSize(sampleRate, chancap, AudioFormat.ENCODING_PCM_16BIT);
        // Reads are capped at the minimum buffer size so every read fits m_in_bytes; a minimum of
        // 1792 bytes gives 1792-byte reads instead of 2048.
        if( framesize > m_in_buf_size )
            framesize = m_in_buf_size;
        
        m_in_bytes = new byte [m_in_buf_size];
        try {
			// The device buffer is ten times the minimum size; if the arguments are rejected,
			// m_in_rec stays null.
			m_in_rec = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, chancap,  AudioFormat.ENCODING_PCM_16BIT, m_in_buf_size*10);
		} catch (IllegalArgumentException e) {
			
		}
        readTh = new ReadThread();
	}
	
	  public class ReadThread extends Thread {
	        public void run() {
	        	long start_time;
	        	try {
	        		start_time = System.currentTimeMillis();
	        		recorder.android_set_start_time(start_time);

	        		recorder.android_set_device_datasize(framesize);

	        		// Each pass refills the same array with up to framesize bytes and queues it on
	        		// the recorder, until stop clears m_reading.
	        		while( m_reading ) {
	        			m_in_rec.read(m_in_bytes, 0, framesize);
	        			
	        			recorder.android_pcm_queue(m_in_bytes);
	        		}
	        		
	        		// The device is stopped and released on this thread after the loop ends, so
	        		// the join in stop returns only once it is released.
	        		m_in_rec.stop();
	        		m_in_rec.release();
	        		
	        		m_in_rec = null;
	        		m_in_bytes = null;
	        	
				} catch (Exception e) {
					e.printStackTrace();
				}
	        	
	        }
	    }
	  
	  
	  public void stop(){
		  	m_reading = false;
			try{
				readTh.join();
			} catch (Exception e) {
				
			}
			// Set after the join, so isReading stays true until the reader thread has finished.
			mbStopped = true;
	  }
	  
	  public boolean isReading(){
		  return !mbStopped;
	  }
}
