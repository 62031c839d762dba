// Small replacement for the bitmapfun sample's ImageCache: only the parameters remain; Picasso keeps the cache.
package com.example.android.bitmapfun.util;

import android.content.Context;

public class ImageCache {
	public static class ImageCacheParams {
		/**
		 * Both arguments are ignored here, unlike the sample, which makes a disk cache folder from
		 * them.
		 */
		public ImageCacheParams(Context context, String uniqueName) {
		}
	}
}
