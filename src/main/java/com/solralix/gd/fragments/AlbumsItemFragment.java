/*
 * Displays one album image in a zoomable view, taking it from a local cache file when one exists
 * and otherwise downloading it. loadThumbFromNet is both the entry point and the download
 * callback. The first call starts loadBmpFromNetTask, whose listener calls it again with the
 * result; a second pass with still no bitmap shows the load-fail text. Released taps on the image
 * are forwarded to the CallActivity given to newInstance. copyfile is a standalone helper that
 * saves a file to a target path and announces it to the media scanner.
 */
package com.solralix.gd.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.data.CycleImageItem;
import com.solralix.gd.http.task.loadBmpFromNetTask;
import com.solralix.gd.utils.MediaUtils;
import com.solralix.gd.utils.Utils;
import com.solralix.widget.ImageZoomView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;

public class AlbumsItemFragment extends Fragment implements Serializable {

	private static final long serialVersionUID = -214202313856339028L;

	public interface CallActivity {
		public void onTouch();
	}

	private CycleImageItem cycleImageItem;

	public static AlbumsItemFragment newInstance(CycleImageItem cycleImageItem,
			CallActivity callActivity) {
		AlbumsItemFragment fragment = new AlbumsItemFragment();
		fragment.cycleImageItem = cycleImageItem;
		fragment.callActivity = callActivity;
		return fragment;
	}

	CallActivity callActivity;
	View v;
	ImageZoomView img;

	ProgressBar progressBar;
	TextView progressText;
	boolean viewAlive = true;
	loadBmpFromNetTask loadtask;
	String imageUrl = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		if (cycleImageItem != null) {
			imageUrl = cycleImageItem.getUrl();
		}
		v = inflater.inflate(R.layout.music_albums_item, container, false);
		progressBar = (ProgressBar) v.findViewById(R.id.progress);
		progressText = (TextView) v.findViewById(R.id.progresstxt);
		img = (ImageZoomView) v.findViewById(R.id.image);

		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		viewAlive = true;
		loadThumbFromNet(null, false, "jpg");
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void onShow() {
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	boolean loaded = false;

	/**
	 * The cache file is named by the absolute hash of imageUrl plus ".ish". When that file exists,
	 * its bitmap replaces any bmp passed in.
	 */
	void loadThumbFromNet(Bitmap bmp, boolean downloaded, String suffix) {

		img.setVisibility(View.VISIBLE);
		File mydir = new File(Utils.getPictempPath());
		if (!mydir.exists())
			mydir.mkdir();
		File file = new File(mydir.getPath() + File.separator
				+ Math.abs(imageUrl.hashCode()) + ".ish");
		if (file.exists()) {
			bmp = MediaUtils.loadLocalBitmap(file.getPath());
		}
		// Scales to fill the screen along the longer side. A 2000x1000 bitmap on a 1080-wide
		// screen becomes 1080x540, and a 1000x2000 bitmap on a 1920-high screen becomes 960x1920.
		// A java.lang.Error such as OutOfMemoryError during scaling is caught, and the unscaled
		// bitmap is shown.
		if (bmp != null) {
			try {
				if (bmp.getWidth() >= bmp.getHeight()) {
					bmp = Bitmap.createScaledBitmap(bmp,
							SolraLixDragonApp.screenwidth,
							(int) (SolraLixDragonApp.screenwidth * 1.0f
									/ bmp.getWidth() * bmp.getHeight()), true);

				} else {
					bmp = Bitmap
							.createScaledBitmap(
									bmp,
									(int) (SolraLixDragonApp.screenheight
											* 1.0f / bmp.getHeight() * bmp
											.getWidth()),
									SolraLixDragonApp.screenheight, true);

				}
			} catch (java.lang.Error e) {
			}

			loaded = true;
			if (img != null) {
				img.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Only ACTION_UP is forwarded, once per touch sequence. Returning false
						// lets the event still reach the view's own touch handling.
						if ((event.getAction() == MotionEvent.ACTION_UP)) {
							if (callActivity != null) {

								callActivity.onTouch();
							}
						}
						return false;
					}
				});
				img.setImage(bmp);
			}
		}

		// loaded stays true once set. If a downloaded pass still has no bitmap, the progress bar
		// is hidden and the fail message is shown instead of retrying.
		if (!loaded) {
			if (downloaded) {
				progressBar.setVisibility(View.INVISIBLE);
				progressText.setText(getActivity().getString(R.string.loadfail));
			} else {

				loadtask = new loadBmpFromNetTask(viewAlive, progressBar,
						progressText, getActivity(), suffix,
						new loadBmpFromNetTask.FromNetListener() {

							@Override
							public void fromNet(Movie gif, Bitmap bmp,
									boolean downloaded, String toSuffix) {
								// Checks the current viewAlive field and the activity, so a result
								// arriving after onDestroyView is dropped rather than touching a
								// dead view.
								if (viewAlive && getActivity() != null) {
									loadThumbFromNet(bmp, downloaded, toSuffix);
								}
							}
						});
				loadtask.execute(imageUrl, null);
			}
		} else {
			progressBar.setVisibility(View.GONE);
			progressText.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns silently if the source is missing or not a regular file, and only shows the
	 * already-downloaded toast if the target exists. The copy runs in 1024-byte chunks until read
	 * returns -1 at end of file. It then shows the pic_dic message with "$var" replaced by the
	 * target folder, sends a media-scan broadcast and registers the image through Utils. Any
	 * exception is swallowed, so callers get no failure signal.
	 */
	public static void copyfile(Context mContext, File fromFile, File toFile,
			Boolean rewrite) {
		if (!fromFile.exists()) {
			return;
		}

		if (!fromFile.isFile()) {
			return;
		}
		if (!toFile.getParentFile().exists()) {
			toFile.getParentFile().mkdirs();
		}
		if (toFile.exists() ) {
			Toast.makeText(mContext, mContext.getString(R.string.downloaded),
					Toast.LENGTH_SHORT).show();
			return; // 避免反复保存
		}

		try {

			FileInputStream fosfrom = new FileInputStream(fromFile);
			FileOutputStream fosto = new FileOutputStream(toFile);

			byte bt[] = new byte[1024];
			int c;
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c); // 将内容写到新文件当中
			}
			fosfrom.close();
			fosto.close();
			String dirName = SolraLixDragonApp.app
					.getString(R.string.pic_dic);
			Toast.makeText(mContext,
					dirName.replace("$var", toFile.getParent()),
					Toast.LENGTH_SHORT).show();
			SolraLixDragonApp.app.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
			Utils.addImageAsApplication(mContext.getContentResolver(), toFile);

		} catch (Exception e) {

		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing viewAlive makes a pending download callback ignore its result. The displayed
		// bitmap is then recycled and must not be drawn again.
		viewAlive = false;
		if (img != null && img.getImage() != null) {
			img.getImage().recycle();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
