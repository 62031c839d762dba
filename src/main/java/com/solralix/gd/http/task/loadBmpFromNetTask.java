/*
 * Downloads one URL to a file in the picture temp directory on a background thread and reports
 * progress text to an optional TextView while the body streams in. doInBackground opens the
 * connection through HttpClients, copies the body to disk and judges success by comparing the
 * bytes read with the declared length. onProgressUpdate and onPostExecute then run on the UI
 * thread with that result. On success only the listener is called; on failure only the optional
 * progress views change, showing the load-failure text. The viewAlive flag, fixed at construction,
 * lets a caller skip all result handling once the download ends.
 */
package com.solralix.gd.http.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.HttpClients;
import com.solralix.gd.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class loadBmpFromNetTask extends AsyncTask<String, String, Boolean> {

	public interface FromNetListener {

		public void fromNet(Movie movie, Bitmap bmp, boolean sucess, String suffix);

	}
	static final String LOGTAG = "downimg";
	

	Bitmap bmp = null;
	Movie movie = null;
	private ProgressBar progressBar;
	private TextView progressText;
	private FromNetListener fromNetListener;
	private Context context;
	private boolean viewAlive;
	public String suffix;

	public loadBmpFromNetTask(boolean viewAlive, ProgressBar progressBar,
			TextView progressText, Context context, String suffix,
			FromNetListener fromNetListener) {
		super();
		this.viewAlive = viewAlive;
		this.progressBar = progressBar;
		this.progressText = progressText;
		this.context = context;
		this.fromNetListener = fromNetListener;
		this.suffix = suffix;
	}

	/**
	 * Short form for callers without progress views: progress updates are dropped because
	 * progressText is null, a failed result shows nothing because progressBar is null, and the
	 * suffix handed to the listener is "gif".
	 */
	public loadBmpFromNetTask(Context context,
			FromNetListener fromNetListener) {
		super();
		this.viewAlive = true;
		this.progressBar = null;
		this.progressText = null;
		this.context = context;
		this.fromNetListener = fromNetListener;
		this.suffix = new String("gif");
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if(viewAlive)
		{
			try {

				if (result) {

					// Reached only when doInBackground returned true; the listener receives the
					// suffix given at construction.
					fromNetListener.fromNet(movie, bmp, true, suffix);

				} else {
					// Failure text is shown only when a progress bar was supplied, and
					// progressText is then expected to be non-null as well.
					if (progressBar != null) {
						progressBar.setVisibility(View.INVISIBLE);
						progressText.setText(SolraLixDragonApp.app
								.getString(R.string.loadfail));
					}
				}
			} catch (Exception e) {
			}
		}
		
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		if (progressText != null) {
			progressText.setText(values[0]);
		}

	}

	@Override
	protected Boolean doInBackground(String... paths) {
		// Only the first path is used; it is both the request URL and the source of the cache file
		// name.
		String path = paths[0];
		HttpClients mHc = new HttpClients(path, context);
		mHc.openConnection();
		mHc.postRequest(null);
		int responseCode = mHc.getResponseCode();
		if (responseCode != HttpURLConnection.HTTP_OK) {
			System.out.println("thumb responseCode :" + responseCode);
			return false;
		}
		int c_len = 0;
		// A declared length of 0 is treated as unknown: progress then shows the waiting text
		// instead of a percentage.
		int t_len = mHc.getDownloadLength();
		InputStream is = null;
		FileOutputStream fos = null;
		File file = null;
		try {
			is = mHc.getInputStream();
			if (is != null) {

				File mydir = new File(Utils.getPictempPath());
				if (!mydir.exists()) {
					mydir.mkdir();
				}
				// The name is the absolute value of the URL's hash code, so the same URL maps to,
				// and overwrites, the same file on every download.
				file = new File(mydir.getPath() + File.separator
						+ Math.abs(path.hashCode()) + ".ish");
				if (!file.exists()) {
					file.createNewFile();
				}
				fos = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				int len = 0;
				while ((len = is.read(buf)) != -1) {
					fos.write(buf, 0, len);
					c_len += len;

					if (t_len != 0) {
						// Percent is computed with integer division from the bytes so far: 4096 of
						// 16384 bytes gives "25%".
						publishProgress(String.valueOf(c_len * 100 / t_len)
								+ "%");
					}
					else {
						publishProgress(SolraLixDragonApp.app
								.getString(R.string.waiting));
					}
				}

				fos.close();
				mHc.closeInputStream(is);

			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// An IOException mid-stream leaves c_len below t_len, so the partial file is deleted and
		// false returned; when t_len is 0 this comparison passes whatever was read.
		if (c_len < t_len) {
			if (file != null) {
				file.delete();
			}
			return false;
		} else {
			return true;
		}
	}
}
