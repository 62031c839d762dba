package com.solralix.gd.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.solralix.gd.SolraLixDragonApp;

/**
 * Round head pictures and picture scaling for image views.
 */
public class SolralixBitmapDisplayer {

	/** The centre of the bitmap cut to a circle. */
	public static Bitmap getRoundedCornerBitmap(Bitmap source) {
		return RoundedBitmapDisplayer.getRoundedCornerBitmap(source);
	}

	/** The drawable resource as a round placeholder. */
	public static Drawable getPlaceDrawable(int resId) {
		// The resource must be a bitmap; other drawable kinds fail this cast.
		Bitmap bmp = ((BitmapDrawable) SolraLixDragonApp.app.getResources().getDrawable(resId)).getBitmap();
		return new BitmapDrawable(SolraLixDragonApp.app.getResources(), getRoundedCornerBitmap(bmp));
	}

	/** Scales a picture of picWidth x picHeight to the view's width, at most maxHeight high. */
	public static void setImageViewMartix(ImageView view, int maxHeight, int width, int picWidth, int picHeight) {
		// A zero size would divide by zero below, so the view is left as it is.
		if (picWidth <= 0 || picHeight <= 0)
			return;
		// The smaller factor keeps both limits. E.g. width 300, maxHeight 400, picture 600 x 1200
		// gives 0.333, which draws it 200 x 400 and shifts it (300 - 200) / 2 = 50 right.
		float scale = Math.min((float) width / picWidth, (float) maxHeight / picHeight);
		Matrix m = new Matrix();
		m.setScale(scale, scale);
		m.postTranslate((width - picWidth * scale) / 2, 0);
		view.setScaleType(ImageView.ScaleType.MATRIX);
		view.setImageMatrix(m);
	}
}
