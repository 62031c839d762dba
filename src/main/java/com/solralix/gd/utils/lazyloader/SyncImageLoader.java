/*
 * Defers image loads so they can be held back while loading is locked and limited to a range of
 * positions. Each syncloadImage call starts its own thread, which waits on a shared monitor while
 * loading is locked, then posts loadImage to the Handler's thread, where the app-wide image loader
 * displays the image. unlock() resumes and wakes waiting threads, and restore() also re-enables
 * first-load mode.
 */
package com.solralix.gd.utils.lazyloader;

import android.os.Handler;
import android.widget.ImageView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.utils.dLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class SyncImageLoader {
	private Object lock = new Object();

	private boolean mAllowLoad = true;

	private boolean firstLoad = true;

	private int mStartLoadLimit = 0;
	private int mStopLoadLimit = 0;

	/**
	 * Bound to the looper of the thread that creates the loader, so displayImage runs there.
	 */
	final Handler handler = new Handler();

	public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
		if (startLoadLimit > stopLoadLimit) {
			return;
		}
		mStartLoadLimit = startLoadLimit;
		mStopLoadLimit = stopLoadLimit;
	}

	public void restore() {
		mAllowLoad = true;
		firstLoad = true;
	}

	public void lock() {
		mAllowLoad = false;
		firstLoad = false;
	}

	// Resumes loading and wakes all threads waiting in syncloadImage
	public void unlock() {
		mAllowLoad = true;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	private void loadImage(final String imageUrl, final ImageView imageView,
			final DisplayImageOptions options) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (mAllowLoad) {
					SolraLixDragonApp.imageLoader.displayImage(imageUrl, imageView, options);
					}
				}
			});
	}
	
	public void syncloadImage(final String imageUrl,
			final ImageView imageView, final int mt){
		syncloadImage(imageUrl,imageView,mt,SolraLixDragonApp.options);
	}

	public void syncloadImage(final String imageUrl,
			final ImageView imageView, final int mt,
			final DisplayImageOptions options) {
		final String mImageUrl = imageUrl;
		final ImageView mImageView = imageView;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// While loading is locked, wait until unlock() is called
				if (!mAllowLoad) {
					synchronized (lock) {
						try {
							lock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						dLog.i("onScrollStateChanged", "mt:" + mt);
					}
				}

				// firstLoad loads regardless of position; once lock() clears it, only the range
				// check below applies until restore().
				if(mAllowLoad && firstLoad) {  
					loadImage(mImageUrl, mImageView,options);
				}

				// Only load positions inside the visible range (with a margin of one)
				if(mAllowLoad && mt <= mStopLoadLimit + 1 && mt >= mStartLoadLimit - 1) {
					loadImage(mImageUrl, mImageView,options);
				}

			}
		}).start();
	}
}
