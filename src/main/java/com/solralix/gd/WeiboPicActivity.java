/*
 * Shows one image full screen. The URL from the "image_url" extra is either a local file path or
 * an http URL looked up through the offline bitmap cache path. When no bitmap can be read,
 * loadBmpFromNetTask downloads the image in the background and shows a percentage in the progress
 * text. It then calls loadThumbFromNet again with downloaded set, so a second miss shows the
 * load-failure text instead of starting another download. Tapping the shown image closes the
 * activity.
 */
package com.solralix.gd;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solralix.gd.Analytics.AnalyticBaseActivity;
import com.solralix.gd.http.HttpClients;
import com.solralix.gd.utils.MediaUtils;
import com.solralix.gd.utils.OfflineUtil;
import com.solralix.gd.utils.Utils;
import com.solralix.widget.ZoomState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class WeiboPicActivity extends AnalyticBaseActivity {
	
	ImageView img;
	ProgressBar progressBar;
	TextView progressText;
	loadBmpFromNetTask loadtask;
	/**
	 * onPostExecute touches the views only while this is true.
	 */
	boolean viewAlive=true;
	ZoomState mZoomState;
	boolean fromLocal=false;
	private String imageUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		imageUrl=getIntent().getStringExtra("image_url");
		setContentView(R.layout.weibo_pic);

		progressBar = (ProgressBar) findViewById(R.id.progress);
		progressText = (TextView) findViewById(R.id.progresstxt);
		img = (ImageView) findViewById(R.id.image);
		loadThumbFromNet(null, false,imageUrl);
	}
	
	/**
	 * A non-null bmp is drawn directly without reading storage; downloaded records whether a
	 * network fetch has already run for this image.
	 */
	void loadThumbFromNet(Bitmap bmp, boolean downloaded,String thumbUrl) {
		Log.i("weibo", "t1 url:"+thumbUrl);
		// Remote URLs are read from the local bitmap cache; anything else is a local file path
		String url=null;
		if (!thumbUrl.startsWith("http")) {
			url = thumbUrl;
			fromLocal = true;
		} else {
			url = OfflineUtil.makeCacheBitmapPath(thumbUrl);
			fromLocal = false;
		}
		Log.i("weibo", "t2 url:"+url);
		boolean loaded = false;
		mZoomState = new ZoomState();
		if (bmp == null) {
			if (fromLocal) {
				bmp = MediaUtils.generateLocalImgThumbnail(url,SolraLixDragonApp.screenwidth, SolraLixDragonApp.screenheight);
			} else {
				bmp = MediaUtils.loadLocalBitmap(url);
			}

		}

		if (bmp != null) {
			// Scales to fit the screen while keeping the aspect ratio: wide or square images fill
			// the width, and tall ones fill the height. Example: 800x600 on a 480-wide screen
			// becomes 480x360, and 600x1200 on an 800-high screen becomes 400x800. An Error thrown
			// while scaling leaves the unscaled bitmap in place.
			try {
				if (bmp.getWidth() >= bmp.getHeight())
					bmp = Bitmap.createScaledBitmap(bmp, SolraLixDragonApp.screenwidth,(int) (1.0f * (SolraLixDragonApp.screenwidth) / bmp.getWidth() * bmp.getHeight()), true);
				else
					bmp = Bitmap.createScaledBitmap(bmp,(int) (1.0f * (SolraLixDragonApp.screenheight) / bmp.getHeight() * bmp.getWidth()), SolraLixDragonApp.screenheight, true);
			} catch (Error e) {

			}

			if (img != null) {
				img.setImageBitmap(bmp);
				img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				img.setVisibility(View.VISIBLE);
				loaded = true;
			}
		}

		// Without the downloaded check, an image that still cannot be read after a download would
		// start another download each time.
		if (!loaded) {
			if (downloaded) {
				progressBar.setVisibility(View.INVISIBLE);
				progressText.setText(getString(R.string.loadfail));
			} else {
				loadtask = new loadBmpFromNetTask(thumbUrl);
				loadtask.execute(thumbUrl, null);
			}

		} else {
			progressBar.setVisibility(View.GONE);
			progressText.setVisibility(View.GONE);
		}

	}
	
	public class loadBmpFromNetTask extends AsyncTask<String, String, Boolean> {
		static final String LOGTAG = "downimg";

		Bitmap bmp = null;

		String url;

		loadBmpFromNetTask(String url) {
			this.url = url;
		}

		@Override
		protected void onPostExecute(Boolean r) {
			super.onPostExecute(r);
			// A successful download goes back through loadThumbFromNet with downloaded true; a
			// failure shows the load-failure text directly.
			if (viewAlive) {
				if (r) {
					Log.i("weibo", "t3 url:"+url);
					loadThumbFromNet(bmp, true,url);
				} else {
					progressBar.setVisibility(View.INVISIBLE);
					progressText.setText(getString(R.string.loadfail));
				}
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			progressText.setText(values[0]);
		}

		@Override
		protected Boolean doInBackground(String... param) {
			String url = param[0];
			HttpClients mHc = new HttpClients(url, WeiboPicActivity.this);
			mHc.openConnection();
			mHc.postRequest(null);

			int responseCode = mHc.getResponseCode();
			// Any status other than 200 ends the task with false, which shows the failure text.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				System.out.println("thumb responseCode :" + responseCode);

				return false;
			} else {
				int total = mHc.getDownloadLength();
				int got = 0;
				InputStream input;
				File file = null;
				try {
					input = mHc.getInputStream();
					if (input != null) {

						File mydir = new File(Utils.getPictempPath());
						if (!mydir.exists())
							mydir.mkdir();
						
						// The name is the absolute hash of the URL plus ".ish", so the same URL
						// always maps to the same file, and FileOutputStream overwrites any
						// earlier contents.
						file = new File(mydir.getPath() + File.separator + Math.abs(url.hashCode()) + ".ish");

						if (!file.exists())
							file.createNewFile();
						
						Log.i("weibo", "t4 url:"+file.getPath());
						
						FileOutputStream fos = new FileOutputStream(file);
						byte[] buffer = new byte[8 * 1024];
						int len = 0;
						while ((len = input.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
							got += len;
							// The percentage uses integer math on bytes so far: 4096 of 16384
							// bytes publishes "25%".
							publishProgress(String.valueOf(got * 100 / total)	+ "%");
						}
						fos.close();
						mHc.closeInputStream(input);
					}

				} catch (IOException e) {
					e.printStackTrace();
				}

				// An incomplete download is discarded
				if (got < total) {
					// got stays below total when the stream ends early or an IOException stops the
					// copy loop.
					if (file != null)
						file.delete();
					return false;
				}

			}

			return true;
		}
	}
	
	
}
