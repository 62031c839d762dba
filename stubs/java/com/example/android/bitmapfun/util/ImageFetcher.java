// Small replacement for the bitmapfun sample's ImageFetcher: hands each load on to Picasso, which fetches, sizes and caches.
package com.example.android.bitmapfun.util;

import java.util.concurrent.ExecutorService;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ImageFetcher {
	private final Picasso mPicasso;
	private final int mWidth, mHeight;
	private int mLoadingImage;

	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		mPicasso = Picasso.with(context);
		mWidth = imageWidth;
		mHeight = imageHeight;
	}

	public ImageFetcher(Context context, int imageSize) {
		this(context, imageSize, imageSize);
	}

	public void setLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	/**
	 * Empty here; in the bitmapfun sample this sets up the image cache, while this stub leaves
	 * caching to Picasso.
	 */
	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
	}

	public void loadImage(String data, ImageView imageView) {
		RequestCreator request = mPicasso.load(data == null || data.length() == 0 ? null : data).tag(this);
		if (mLoadingImage != 0) {
			request.placeholder(mLoadingImage);
		}
		if (mWidth > 0) {
			request.resize(mWidth, mHeight).centerInside().onlyScaleDown();
		}
		request.into(imageView);
	}

	public void loadImage(String data, ImageView imageView, ExecutorService executor) {
		loadImage(data, imageView);
	}

	public void setPauseWork(boolean pauseWork) {
		if (pauseWork) {
			mPicasso.pauseTag(this);
		} else {
			mPicasso.resumeTag(this);
		}
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		if (exitTasksEarly) {
			mPicasso.cancelTag(this);
		}
	}

	public void flushCache() {
	}

	public void closeCache() {
	}

	public void clearCache() {
	}
}
