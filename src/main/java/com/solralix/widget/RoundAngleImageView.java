/*
 * Clips all image drawing to a rounded rectangle that onSizeChanged rebuilds for each new size, so
 * onDraw only applies the stored path.
 */
package com.solralix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose corners are rounded (8dp).
 */
public class RoundAngleImageView extends ImageView {
	private final Path mPath = new Path();
	/**
	 * 8dp in pixels: at density 2 the corner radius is 16px.
	 */
	private final float mRadius = 8 * getResources().getDisplayMetrics().density;

	public RoundAngleImageView(Context context) {
		super(context);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Reset first, since addRoundRect appends a contour and the old outline would otherwise
		// stay in the clip.
		mPath.reset();
		mPath.addRoundRect(new RectF(0, 0, w, h), mRadius, mRadius, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Clipping before super.onDraw bounds everything the ImageView draws.
		canvas.clipPath(mPath);
		super.onDraw(canvas);
	}
}
