/*
 * Decodes a GIF stream one image at a time into full-canvas ARGB bitmaps and hands each to the
 * FramesHandler. The expected order is setGifImage, init, readHeader, then readFrame until it
 * returns something other than 0, then free. readFrame consumes extensions, and a graphics control
 * block sets dispose, delay and trans for the next image. readImage first applies the previous
 * frame's disposal to the shared canvas, then LZW-decodes through decode and paints the result.
 * The canvas, the restore snapshot and the last frame's rectangle carry state from one frame to
 * the next.
 */
package com.solralix.gifview;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * GIF87a/89a decoder: each readFrame() decodes the next image (LZW), composes it onto the canvas
 * and appends the canvas as a GifFrame. Returns 0 for a frame, -1 at the end, 1 for a bad header.
 */
public class GifDecoder {
	private FramesHandler frames;
	private InputStream in;
	private int width, height, delay, dispose, lastDispose, trans = -1;
	/**
	 * Rectangle of the previous image, cleared when its disposal was 2.
	 */
	private int lx, ly, lw, lh;
	/**
	 * image is the shared canvas of width*height pixels; restore holds a copy taken before a frame
	 * with disposal 3.
	 */
	private int[] gct, image, restore;
	private boolean error;
	/**
	 * A sub-block length byte is at most 255, so 256 bytes always fit one sub-block.
	 */
	private final byte[] block = new byte[256];

	public GifDecoder(FramesHandler frames) {
		this.frames = frames;
	}

	public void setGifImage(InputStream is) {
		in = new BufferedInputStream(is);
	}

	public void init() {
		error = false;
		trans = -1;
		delay = 100;
		dispose = lastDispose = 0;
		restore = null;
	}

	public void readHeader() {
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			id.append((char) read());
		}
		// Only the first three signature bytes are checked; the version is accepted as is.
		if (!id.toString().startsWith("GIF")) {
			error = true;
			return;
		}
		width = readShort();
		height = readShort();
		int packed = read();
		// Skips the background color index and the aspect ratio byte.
		read();
		read();
		// Table size 2 << (packed & 7): low bits 7 give 256 entries, 0 gives 2.
		gct = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : null;
		image = new int[width * height];
	}

	public int readFrame() {
		if (error) {
			return 1;
		}
		while (true) {
			// Anything other than an image, an extension or a stray 0, including the trailer or -1
			// at end of stream, ends the frames.
			switch (read()) {
			case 0x2C:
				readImage();
				return 0;
			case 0x21:
				if (read() == 0xF9) {
					read();
					int packed = read();
					dispose = (packed >> 2) & 7;
					int d = readShort();
					// Hundredths of a second become milliseconds: 5 gives 50 ms, while 0 or 1 fall
					// back to 100 ms.
					delay = d < 2 ? 100 : d * 10;
					int t = read();
					trans = (packed & 1) != 0 ? t : -1;
				}
				// Consumes the remaining sub-blocks up to the terminator, for this and any other
				// extension.
				skipBlocks();
				break;
			case 0:
				break;
			default:
				return -1;
			}
		}
	}

	public void free() {
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
		}
		in = null;
	}

	private int read() {
		try {
			return in.read();
		} catch (IOException e) {
			return -1;
		}
	}

	private int readShort() {
		// Little-endian: the bytes 0x10, 0x01 give 272. At end of stream both reads give -1, and
		// the result is -1.
		return read() | (read() << 8);
	}

	/**
	 * Returns the block length, 0 for the terminator, or -1 when the stream ends or fails
	 * mid-block.
	 */
	private int readBlock() {
		int n = read(), off = 0;
		try {
			while (off < n) {
				int r = in.read(block, off, n - off);
				if (r < 0) {
					return -1;
				}
				off += r;
			}
		} catch (IOException e) {
			return -1;
		}
		return n;
	}

	private void skipBlocks() {
		while (readBlock() > 0) {
		}
	}

	private int[] readColorTable(int n) {
		int[] t = new int[n];
		for (int i = 0; i < n; i++) {
			t[i] = 0xff000000 | (read() << 16) | (read() << 8) | read();
		}
		return t;
	}

	private void readImage() {
		int x = readShort(), y = readShort(), w = readShort(), h = readShort(), packed = read();
		int[] ct = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : gct;
		boolean interlaced = (packed & 0x40) != 0;
		// Disposal 2 clears the previous rectangle to transparent 0, clipped to the canvas.
		if (lastDispose == 2) {
			for (int r = ly; r < Math.min(ly + lh, height); r++) {
				for (int c = lx; c < Math.min(lx + lw, width); c++) {
					image[r * width + c] = 0;
				}
			}
		} else if (lastDispose == 3 && restore != null) {
			System.arraycopy(restore, 0, image, 0, image.length);
		}
		// Snapshot taken before drawing, so that the next frame can put the canvas back.
		if (dispose == 3) {
			restore = image.clone();
		}
		byte[] px = decode(w * h);
		// Interlaced rows come in four passes: from 0 step 8, 4 step 8, 2 step 4, then 1 step 2.
		// For h=10 that is 0,8,4,2,6,1,3,5,7,9. The while loop skips passes that start past h.
		int pass = 0, inc = 8, line = 0;
		for (int i = 0; i < h; i++) {
			int r = i;
			if (interlaced) {
				while (line >= h && pass < 3) {
					pass++;
					line = 8 >> pass;
					inc = pass == 1 ? 8 : 16 >> pass;
				}
				r = line;
				line += inc;
			}
			r += y;
			for (int j = 0; j < w && r < height && x + j < width; j++) {
				int c = px[i * w + j] & 0xff;
				// Transparent and out-of-table indexes leave the canvas pixel unchanged.
				if (c != trans && ct != null && c < ct.length) {
					image[r * width + x + j] = ct[c];
				}
			}
		}
		frames.add(new GifFrame(Bitmap.createBitmap(image, width, height, Bitmap.Config.ARGB_8888), delay, frames.size()));
		// Remembers this frame's disposal and rectangle, then resets the control values so a frame
		// without a control block gets the defaults.
		lastDispose = dispose;
		lx = x;
		ly = y;
		lw = w;
		lh = h;
		dispose = 0;
		trans = -1;
		delay = 100;
	}

	private byte[] decode(int n) {
		// With minSize 2: clear is 4, end is 5, the first new code is 6, and codes start at 3
		// bits.
		int minSize = read(), clear = 1 << minSize, eoi = clear + 1, avail = clear + 2;
		int size = minSize + 1, mask = (1 << size) - 1, old = -1, first = 0;
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096], stack = new byte[4097], out = new byte[n];
		for (int c = 0; c < clear && c < 4096; c++) {
			suffix[c] = (byte) c;
		}
		int datum = 0, bits = 0, count = 0, bi = 0, top = 0, pi = 0;
		boolean ended = false;
		while (pi < n) {
			if (top == 0) {
				if (bits < size) {
					if (count == 0) {
						count = readBlock();
						// Out of data: the remaining pixels stay 0. The terminator is already
						// consumed, so skipBlocks is not run.
						if (count <= 0) {
							ended = true;
							break;
						}
						bi = 0;
					}
					datum += (block[bi++] & 0xff) << bits;
					bits += 8;
					count--;
					continue;
				}
				int code = datum & mask;
				datum >>= size;
				bits -= size;
				if (code > avail || code == eoi || code >= 4096) {
					break;
				}
				if (code == clear) {
					size = minSize + 1;
					mask = (1 << size) - 1;
					avail = clear + 2;
					old = -1;
					continue;
				}
				if (old == -1) {
					stack[top++] = suffix[code];
					old = first = code;
					continue;
				}
				int cur = code;
				// A code one past the table is the old string plus its own first byte.
				if (code == avail) {
					stack[top++] = (byte) first;
					code = old;
				}
				while (code > clear) {
					stack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;
				stack[top++] = (byte) first;
				if (avail < 4096) {
					prefix[avail] = (short) old;
					suffix[avail] = (byte) first;
					avail++;
					// When avail reaches 2^size the width grows; with size 3 and avail 8, the mask
					// becomes 7+8=15. It never grows past 12 bits.
					if ((avail & mask) == 0 && avail < 4096) {
						size++;
						mask += avail;
					}
				}
				old = cur;
			}
			out[pi++] = stack[--top];
		}
		// Moves the stream past the rest of the image data so the next block read starts
		// correctly.
		if (!ended) {
			skipBlocks();
		}
		return out;
	}
}
