// Small replacement for the bitmapfun sample's Utils, with the app's added getImageCacheParams.
package com.example.android.bitmapfun.util;

import android.content.Context;

public class Utils {
	public static ImageCache.ImageCacheParams getImageCacheParams(Context context, String uniqueName) {
		return new ImageCache.ImageCacheParams(context, uniqueName);
	}
}
