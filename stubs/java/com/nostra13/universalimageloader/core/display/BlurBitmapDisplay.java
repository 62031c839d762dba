// Small replacement for the BlurBitmapDisplay the app adds to universal-image-loader: a repeated box blur.
package com.nostra13.universalimageloader.core.display;

import android.graphics.Bitmap;

public class BlurBitmapDisplay {
	public static Bitmap boxBlurFilter(Bitmap bmp, int hRadius, int vRadius, int iterations) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] in = new int[w * h], out = new int[w * h];
		bmp.getPixels(in, 0, w, 0, 0, w, h);
		for (int i = 0; i < iterations; i++) {
			blur(in, out, w, h, hRadius);
			blur(out, in, h, w, vRadius);
		}
		return Bitmap.createBitmap(in, w, h, Bitmap.Config.ARGB_8888);
	}

	// Averages each row of in (w wide, h high) over 2r+1 pixels and writes it transposed to out.
	private static void blur(int[] in, int[] out, int w, int h, int r) {
		int d = 2 * r + 1;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int a = 0, red = 0, g = 0, b = 0;
				for (int k = -r; k <= r; k++) {
					int p = in[y * w + Math.min(Math.max(x + k, 0), w - 1)];
					a += p >>> 24;
					red += p >> 16 & 255;
					g += p >> 8 & 255;
					b += p & 255;
				}
				out[x * h + y] = a / d << 24 | red / d << 16 | g / d << 8 | b / d;
			}
		}
	}
}
