package com.solralix.gd.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Offline copies of server replies in the cache folder, and cached pictures in the picture temp
 * folder, both named by the URL's hash as the downloaders name them.
 */
public class OfflineUtil {

	private static File cacheFile(String url) {
		// The hash without its sign must match the names the downloaders give. Changing it strands
		// the files already saved.
		return new File(Utils.getCachePath(), String.valueOf(Math.abs(url.hashCode())));
	}

	public static synchronized void saveFile(String url, byte[] data) {
		try {
			// A write error is only logged; the caller is not told.
			FileOutputStream out = new FileOutputStream(cacheFile(url));
			out.write(data);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The saved reply, or null when there is none; never one half written (saveFile shares the lock). */
	public static synchronized byte[] loadFile(String url) {
		try {
			FileInputStream in = new FileInputStream(cacheFile(url));
			byte[] data = Utils.read(in);
			in.close();
			return data;
		} catch (IOException e) {
			// A missing file also ends here, since FileNotFoundException is an IOException, and
			// gives null.
			return null;
		}
	}

	public static String makeCacheBitmapPath(String url) {
		// Same hash as the reply files, but in the picture folder with ".ish".
		return Utils.getPictempPath() + File.separator + Math.abs(url.hashCode()) + ".ish";
	}

	public static void saveBitmapDirect(Bitmap bmp, String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Names of the files in the folder, or null when it cannot be listed. */
	public static String[] getFileNamesInDir(String dir) {
		return new File(dir).list();
	}

	public static void clearCache() {
		delete(new File(Utils.getCachePath()));
		delete(new File(Utils.getPictempPath()));
	}

	private static void delete(File dir) {
		File[] files = dir.listFiles();
		// Only files directly inside are removed. Subfolders that are not empty stay, since delete
		// fails on them.
		if (files != null)
			for (File f : files)
				f.delete();
	}
}
