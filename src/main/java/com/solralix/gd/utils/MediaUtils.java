package com.solralix.gd.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.solralix.gd.SolraLixDragonApp;

import java.io.File;

/**
 * Media helpers: local picture decoding at a bounded size, durations, the SD card.
 */
public class MediaUtils {

	public static boolean isSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** "m:ss" for a duration in milliseconds. */
	public static String formatDurationFromMs(long ms) {
		long s = ms / 1000;
		// e.g. 125000 ms gives "2:05". Minutes are not folded into hours, so 3700000 ms gives
		// "61:40".
		return s / 60 + ":" + (s % 60 < 10 ? "0" : "") + s % 60;
	}

	/** Decodes a local picture no larger than about maxWidth x maxHeight. */
	public static Bitmap generateLocalImgThumbnail(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		// This first pass reads only the size; no pixels are decoded.
		BitmapFactory.decodeFile(path, o);
		o.inSampleSize = 1;
		// Doubles the sample while halving once more would still reach the limit. E.g. 4000 x 3000
		// with limits 1000 stops at 4 and decodes 1000 x 750. An unreadable file leaves sizes at
		// -1, so the loop ends at once.
		while (o.outWidth / (o.inSampleSize * 2) >= maxWidth || o.outHeight / (o.inSampleSize * 2) >= maxHeight)
			o.inSampleSize *= 2;
		o.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, o);
	}

	public static Bitmap generateLocalImgThumbnail(String path) {
		// A square limit of a third of the screen width.
		return generateLocalImgThumbnail(path, SolraLixDragonApp.screenwidth / 3, SolraLixDragonApp.screenwidth / 3);
	}

	public static Bitmap getBitmapFromFile(File file, int maxWidth, int maxHeight) {
		return generateLocalImgThumbnail(file.getPath(), maxWidth, maxHeight);
	}

	public static Bitmap loadLocalBitmap(String path) {
		return generateLocalImgThumbnail(path, SolraLixDragonApp.screenwidth, SolraLixDragonApp.screenheight);
	}
}
