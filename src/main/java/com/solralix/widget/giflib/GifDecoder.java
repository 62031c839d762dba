package com.solralix.widget.giflib;

import android.graphics.Bitmap;

import com.solralix.gifview.FramesHandler;

import java.io.InputStream;

/**
 * Whole-file GIF decoding for GIFView, done by com.solralix.gifview.GifDecoder; the frames are
 * published once all are read. Missing frames give null and a 100 ms delay.
 */
public class GifDecoder {
	private volatile FramesHandler frames = new FramesHandler();

	public void read(InputStream is) {
		// Decodes into a new handler, then swaps it in. Readers never see a half-read list, and
		// volatile makes the swap visible to them.
		FramesHandler f = new FramesHandler();
		com.solralix.gifview.GifDecoder d = new com.solralix.gifview.GifDecoder(f);
		d.setGifImage(is);
		d.init();
		d.readHeader();
		// Keeps reading while readFrame returns 0.
		while (d.readFrame() == 0) {
		}
		d.free();
		frames = f;
	}

	public int getFrameCount() {
		return frames.size();
	}

	public Bitmap getFrame(int n) {
		// A local copy, so the size check and the get use the same list.
		FramesHandler f = frames;
		return n < f.size() ? f.get(n).getImage() : null;
	}

	public int getDelay(int n) {
		FramesHandler f = frames;
		return n < f.size() ? f.get(n).delay : 100;
	}

	public void free() {
		frames.clear();
	}
}
