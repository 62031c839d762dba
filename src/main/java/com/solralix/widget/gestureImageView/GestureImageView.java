/*
 * Moves and scales the drawable through one Matrix that is set as the image matrix: one finger
 * translates it with each move, and two fingers scale it about their midpoint. mX, mY and mDist
 * keep the previous pointer position and spacing between events. Whenever mLayout is false, onDraw
 * centres the drawable at scale 1 and then sets mLayout to true, so later draws keep the user's
 * matrix.
 */
package com.solralix.widget.gestureImageView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image the user drags with one finger and scales with two, within the min and max scale.
 * setLayout(false) puts the next image back in the centre at scale 1.
 */
public class GestureImageView extends ImageView {
	private final Matrix mMatrix = new Matrix();
	private boolean mLayout;
	/**
	 * Both limits default to 1, so pinching changes nothing until setMinScale or setMaxScale widen
	 * the range.
	 */
	private float mMinScale = 1, mMaxScale = 1, mScale = 1, mX, mY, mDist;

	public GestureImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public void setLayout(boolean layout) {
		mLayout = layout;
	}

	public void setMinScale(float minScale) {
		mMinScale = minScale;
	}

	public void setMaxScale(float maxScale) {
		mMaxScale = maxScale;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!mLayout && getDrawable() != null && getWidth() > 0) {
			mLayout = true;
			mScale = 1;
			// Replaces the whole matrix, dropping any earlier drag or zoom.
			mMatrix.setTranslate((getWidth() - getDrawable().getIntrinsicWidth()) / 2f,
					(getHeight() - getDrawable().getIntrinsicHeight()) / 2f);
			setImageMatrix(mMatrix);
		}
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			mDist = spacing(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Keeps the remaining finger as the anchor, so the next one-finger move does not jump.
			int i = event.getActionIndex() == 0 ? 1 : 0;
			mX = event.getX(i);
			mY = event.getY(i);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				float dist = spacing(event);
				if (mDist > 10 && dist > 10) {
					// f is the step to apply now, clamped so the total stays in range: at scale 2
					// with a max of 3, spacing going from 100 to 200px gives f = 1.5.
					float f = Math.max(mMinScale, Math.min(mMaxScale, mScale * dist / mDist)) / mScale;
					mMatrix.postScale(f, f, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
					mScale *= f;
				}
				mDist = dist;
			} else {
				// With one finger, translates by the change since the last event, with no bounds.
				mMatrix.postTranslate(event.getX() - mX, event.getY() - mY);
			}
			setImageMatrix(mMatrix);
			break;
		}
		mX = event.getX();
		mY = event.getY();
		return true;
	}

	private float spacing(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}
