// Small replacement for universal-image-loader 1.9.5's RoundedBitmapDisplayer (shadows the jar's), with the app's circle members.
package com.nostra13.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class RoundedBitmapDisplayer implements BitmapDisplayer {
	private final int cornerRadius;
	private final boolean circle;

	public RoundedBitmapDisplayer(int cornerRadiusPixels, boolean circle) {
		this.cornerRadius = cornerRadiusPixels;
		this.circle = circle;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		// This stub draws a new bitmap and passes it to setImageBitmap for any ImageAware, while
		// the library's displayer sets a RoundedDrawable and rejects targets other than
		// ImageViewAware.
		imageAware.setImageBitmap(circle ? getRoundedCornerBitmap(bitmap) : round(bitmap, bitmap.getWidth(), bitmap.getHeight(), cornerRadius));
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		return round(bitmap, size, size, size / 2f);
	}

	// Draws the bitmap's centre into a new w x h bitmap with corners of radius r.
	private static Bitmap round(Bitmap bitmap, int w, int h, float r) {
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix m = new Matrix();
		m.setTranslate((w - bitmap.getWidth()) / 2f, (h - bitmap.getHeight()) / 2f);
		shader.setLocalMatrix(m);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		new Canvas(out).drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
		return out;
	}
}
