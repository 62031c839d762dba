package com.solralix.gd.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.example.android.bitmapfun.util.ImageResizer;
import com.solralix.gd.R;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.text.DecimalFormat;

public class Utils {

	public interface OnIntResultListener {
		public void OnIntResult(int result);
	}

	public interface TaskStatusListener {
		public void onTaskComplete(Boolean result);
	}

	/** The app's folder on external storage; every other path is a folder inside it. */
	public static String getBaseFilePath() {
		return dir(null);
	}

	public static String getCachePath() {
		return dir("cache");
	}

	public static String getResPath() {
		return dir("res");
	}

	public static String getPictempPath() {
		return dir("pictemp");
	}

	public static String getDownloadMediaPath() {
		return dir("download");
	}

	public static String getLockScreenPath() {
		return dir("lockscreen");
	}

	public static String getComposePath() {
		return dir("compose");
	}

	private static String dir(String name) {
		// Every path of the app lies under "solralix" on external storage.
		File f = new File(Environment.getExternalStorageDirectory(), "solralix");
		if (name != null)
			f = new File(f, name);
		// Each call creates the folder if missing, so callers can write into the returned path at
		// once.
		f.mkdirs();
		return f.getPath();
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, giving 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** In debug mode the id is shown before the text. */
	public static String changeText(boolean debug, String id, String text) {
		return debug ? id + " " + text : text;
	}

	public static String getFileFormatSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// e.g. 1023 gives "1023B" and 1536 gives "1.50KB". 1024 * 1024 * 1024 still fits in an
		// int.
		if (size < 1024)
			return size + "B";
		if (size < 1024 * 1024)
			return df.format(size / 1024.0) + "KB";
		if (size < 1024 * 1024 * 1024)
			return df.format(size / 1048576.0) + "MB";
		return df.format(size / 1073741824.0) + "GB";
	}

	/** Sleeps the whole time even if the thread is interrupted. */
	public static void RealSleep(long ms) {
		long end = System.currentTimeMillis() + ms;
		long left;
		// The clock is read again after each wake, so an interrupted sleep resumes for the time
		// left. The interrupt is swallowed.
		while ((left = end - System.currentTimeMillis()) > 0) {
			try {
				Thread.sleep(left);
			} catch (InterruptedException e) {
			}
		}
	}

	/** Reads the stream to its end; on an error the bytes read so far are returned. */
	public static byte[] read(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		try {
			// The stream is not closed here; the caller closes it.
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	public static Bitmap buidlBitmapFromResource(Resources res, int id) {
		return BitmapFactory.decodeResource(res, id);
	}

	/** Decodes the file scaled down by a power of two to about width x height. */
	public static Bitmap getBitmapFromFile(String path, int width, int height) {
		return ImageResizer.decodeSampledBitmapFromFile(path, width, height);
	}

	public static void initWebView(WebView wb) {
		WebSettings s = wb.getSettings();
		s.setJavaScriptEnabled(true);
		s.setDomStorageEnabled(true);
		s.setUseWideViewPort(true);
		s.setLoadWithOverviewMode(true);
		wb.setWebViewClient(new WebViewClient());
	}

	/** Adds the picture file to the system gallery: the media scanner enters it in MediaStore, which takes no file path (_data) from an app. */
	public static void addImageAsApplication(ContentResolver cr, File file) {
		// The MIME type is guessed from the file name; a name it cannot place is scanned as
		// image/jpeg.
		String mime = URLConnection.guessContentTypeFromName(file.getName());
		MediaScannerConnection.scanFile(SolraLixDragonApp.app, new String[] { file.getPath() }, new String[] { mime == null ? "image/jpeg" : mime }, null);
	}

	/** Downloads the picture off the main thread into the download folder and the gallery. */
	public static void saveImageToLocalDir(final Context context, final String url, final String suffix) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on its own thread, so the download stays off the main thread.
				InputStream in = ServerStub.getFromServer(url);
				// A null stream gives null data, and saveToGallery then reports the failure.
				saveToGallery(context, in == null ? null : read(in), suffix);
			}
		}).start();
	}

	/** Saves the splash picture now shown to the download folder and the gallery. */
	public static void saveWallPaper(Context context) {
		// The file is "11" on a pad, otherwise the splash value, followed by "_" and the PID. If
		// it cannot be read, data stays null and the failure toast shows.
		File f = new File(getResPath(), (SolraLixDragonApp.ispad ? "11" : SolraLixDragonApp.splash) + "_" + Constants.PID);
		byte[] data = null;
		try {
			FileInputStream in = new FileInputStream(f);
			data = read(in);
			in.close();
		} catch (IOException e) {
		}
		saveToGallery(context, data, "jpg");
	}

	private static void saveToGallery(final Context context, byte[] data, String suffix) {
		File file = null;
		// Null or empty data writes nothing and reports failure.
		if (data != null && data.length > 0) {
			try {
				file = new File(getDownloadMediaPath(), System.currentTimeMillis() + "." + suffix);
				FileOutputStream out = new FileOutputStream(file);
				out.write(data);
				out.close();
				addImageAsApplication(context.getContentResolver(), file);
			} catch (Exception e) {
				// Any error, including one while entering the gallery, reports failure even if the
				// file was already written.
				file = null;
			}
		}
		final String msg = file == null ? "图片下载失败!"
				: context.getString(R.string.pic_dic).replace("$var", file.getParent());
		// Posted to the main looper, since saveImageToLocalDir calls this from a background
		// thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** Writes the bitmap as a JPEG into the picture temp folder. */
	public static File saveBitmapToLocal(Bitmap bmp) {
		// Named "share_" plus the time in ms, so each call writes a new file.
		File file = new File(getPictempPath(), "share_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			// A write error gives null instead of the file.
			return null;
		}
		return file;
	}
}
