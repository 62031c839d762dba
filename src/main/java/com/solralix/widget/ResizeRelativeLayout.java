/*
 * Passes each size change of the layout, after RelativeLayout has handled it, to one listener;
 * with no listener set, the change is only handled by the superclass.
 */
package com.solralix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that reports its size changes (e.g. when the soft keyboard opens).
 */
public class ResizeRelativeLayout extends RelativeLayout {
	private OnResizeListener mListener;

	public ResizeRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces any earlier listener; passing null stops the reports.
	 */
	public void setOnSizeChangeListener(OnResizeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			mListener.onSizeChanged(w, h, oldw, oldh);
		}
	}

	public interface OnResizeListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}
}
