/*
 * A view filled from the left in orange to the last animated fraction of its width.
 */
package com.solralix.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar that grows from empty to the given share (0..1) of its width.
 */
public class AnimationView extends View {
	private final Paint mPaint = new Paint();
	private float mProgress;

	public AnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xffff6600);
	}

	public void updateProgress(float progress) {
		// Each call starts again from 0 and runs for 800 ms. On a 400-pixel view, 0.5 grows to
		// 200.
		ValueAnimator animator = ValueAnimator.ofFloat(0, progress);
		animator.setDuration(800);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mProgress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The bar width is getWidth() scaled by the current animated value.
		canvas.drawRect(0, 0, getWidth() * mProgress, getHeight(), mPaint);
	}
}
