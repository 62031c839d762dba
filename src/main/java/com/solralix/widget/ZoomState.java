/*
 * Keeps a zoom of 1 to 8 and a pan centre clamped to 0..1, and turns them into source and
 * destination rects for drawing a bitmap into a view. The setters only mark the state as changed;
 * observers hear of it only when the caller runs notifyObservers. calculateDrawRect reuses both
 * rects, so callers read them after that call and before the next one.
 */
package com.solralix.widget;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import java.util.Observable;

/**
 * Zoom level and pan centre (0..1 of the bitmap) shared by a view and its touch listener; it
 * works out which part of the bitmap is drawn where, and tells its observers when it changes.
 */
public class ZoomState extends Observable {
	/**
	 * An mAspectQuotient of 0 means not yet computed; calculateDrawRect fills it on first use.
	 */
	private float mZoom = 1, mPanX = 0.5f, mPanY = 0.5f, mAspectQuotient;
	private boolean mZoomable = true;
	private final Rect mSrcRect = new Rect(), mDstRect = new Rect();

	public float getZoom() {
		return mZoom;
	}

	public void setZoom(float zoom) {
		if (mZoomable) {
			// Clamped to 1..8: a pinch that asks for 10 gives 8.
			mZoom = Math.max(1, Math.min(zoom, 8));
			setChanged();
		}
	}

	public float getPanX() {
		return mPanX;
	}

	public float getPanY() {
		return mPanY;
	}

	public void setPan(float panX, float panY) {
		if (mZoomable) {
			mPanX = Math.max(0, Math.min(panX, 1));
			mPanY = Math.max(0, Math.min(panY, 1));
			setChanged();
		}
	}

	/**
	 * Resets to the whole image centred; unlike the setters, it does not call setChanged.
	 */
	public void disableZoom() {
		mZoomable = false;
		mZoom = 1;
		mPanX = mPanY = 0.5f;
	}

	public void calculateAspectQuotient(View view, Bitmap bitmap) {
		if (bitmap != null && view.getWidth() > 0 && view.getHeight() > 0) {
			// Bitmap aspect over view aspect: a 200x100 bitmap in a 100x100 view gives 2. The
			// value is left as it was while the view has no size.
			mAspectQuotient = (float) bitmap.getWidth() / bitmap.getHeight() * view.getHeight() / view.getWidth();
		}
	}

	public void calculateDrawRect(View view, Bitmap bitmap) {
		int vw = view.getWidth(), vh = view.getHeight(), bw = bitmap.getWidth(), bh = bitmap.getHeight();
		if (mAspectQuotient == 0) {
			calculateAspectQuotient(view, bitmap);
		}
		// In that example, with zoom 1, zx = 1·100/200 = 0.5 and zy = 0.5·100/100 = 0.5, so the
		// scale is uniform and the wider side fits the view.
		float zx = Math.min(mZoom, mZoom * mAspectQuotient) * vw / bw;
		float zy = Math.min(mZoom, mZoom / mAspectQuotient) * vh / bh;
		// The source rect is centred on the pan point and spans the view in bitmap pixels: in the
		// example, top = 50 − 100 = −50 and bottom = 150.
		mSrcRect.left = (int) (mPanX * bw - vw / (zx * 2));
		mSrcRect.top = (int) (mPanY * bh - vh / (zy * 2));
		mSrcRect.right = (int) (mSrcRect.left + vw / zx);
		mSrcRect.bottom = (int) (mSrcRect.top + vh / zy);
		mDstRect.set(0, 0, vw, vh);
		// Source overhang outside the bitmap is cut off and the destination shrinks by the same
		// amount in view pixels: the 50-pixel overhang at top and bottom becomes 25 view pixels
		// each, so the image lands in 25..75.
		if (mSrcRect.left < 0) {
			mDstRect.left += -mSrcRect.left * zx;
			mSrcRect.left = 0;
		}
		if (mSrcRect.right > bw) {
			mDstRect.right -= (mSrcRect.right - bw) * zx;
			mSrcRect.right = bw;
		}
		if (mSrcRect.top < 0) {
			mDstRect.top += -mSrcRect.top * zy;
			mSrcRect.top = 0;
		}
		if (mSrcRect.bottom > bh) {
			mDstRect.bottom -= (mSrcRect.bottom - bh) * zy;
			mSrcRect.bottom = bh;
		}
	}

	public Rect getSrcRect() {
		return mSrcRect;
	}

	public Rect getDstRect() {
		return mDstRect;
	}
}
