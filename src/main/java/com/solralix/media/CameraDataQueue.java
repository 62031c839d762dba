/*
 * Buffers up to three camera frames with timestamps between a producer calling addFrame and a
 * consumer calling getVideoData, both synchronized on frameQ. Frames are accepted only while the
 * read flag is set. A full queue drops the new frame and counts it.
 */
package com.solralix.media;

import java.util.LinkedList;

public class CameraDataQueue {

	private LinkedList<VideoData> frameQ;
    private int dropped;
    private static final int MAX_FRAMEQ_SIZE = 3;
    private boolean m_video_reading = false;
    public class VideoData {
		public byte[] data;
		public long pts;
		public long duration;
	}
    public CameraDataQueue() {
		frameQ = new LinkedList<VideoData>();
		dropped = 0;
	}
    
    public void clearQ() {
		synchronized(frameQ) {
			frameQ.clear();
		}
	}

	private void add(byte[] frame, long pts) {
		VideoData vd = new VideoData();
		vd.data = frame;
		vd.pts = pts;
		frameQ.add(vd);
	}
	
	public final void addFrame(byte[] frame, long pts) {
		if(!m_video_reading)// not reading yet, ignore the frame
			return;
		synchronized(frameQ) {
			// A full queue discards the incoming frame, not an older one.
			if(frameQ.size() == MAX_FRAMEQ_SIZE) {
				dropped++;
				return;
			} else if(frameQ.size() == MAX_FRAMEQ_SIZE - 1) {
				add(frame, pts);
				frameQ.notify();
				return;
			} else {
				add(frame, pts);
				return;
			}
		}
	}
	
    public void setReadFlag(boolean b){
    	m_video_reading = b;
    }
    public void start(){
    	m_video_reading = true;
    }
    public VideoData getVideoData() {
		VideoData vd = null;
		synchronized(frameQ) {
		// Two queued frames are needed so the head's duration can come from the next pts, for
		// example 1000 and 1066 give 66; the later frame stays queued as the next reference.
		if(frameQ.size() >= 2) {
			vd = frameQ.removeFirst();
			// duration is the gap to the next frame's timestamp
			vd.duration = frameQ.get(0).pts - vd.pts;
		} else if(frameQ.size() == 1 && !m_video_reading) {
			// After reading stops, a lone leftover frame is released with a fixed duration of 67;
			// while reading continues it waits for a successor and null is returned.
			vd = frameQ.removeFirst();
			vd.duration = 67;
		}
		}
		return vd;
	}
	
}
