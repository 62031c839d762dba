/*
 * Turns touches on a view into pan and zoom changes of a ZoomState, and counts a touch that never
 * moved far as a tap. mX, mY and mDist carry the last position and finger spacing from one event
 * to the next. setZoomState must be called before the first touch, because most events call into
 * the state.
 */
package com.solralix.widget;

import android.view.MotionEvent;
import android.view.View;

import com.solralix.gd.fragments.MediaFragment;

/**
 * Drag pans, a two-finger pinch zooms the ZoomState; a tap without movement calls the listener.
 */
public class SimpleZoomListener implements View.OnTouchListener {
	private MediaFragment.ShowInteractListener listener;
	private ZoomState mState;
	private float mX, mY, mDist;
	private boolean mMoved;

	public SimpleZoomListener(MediaFragment.ShowInteractListener listener) {
		this.listener = listener;
	}

	public void setZoomState(ZoomState state) {
		mState = state;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mMoved = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mDist = spacing(event);
			mMoved = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				float dist = spacing(event);
				// Both spacings must exceed 10px so a near-zero spacing can't blow up the ratio;
				// going from 100 to 150px multiplies the zoom by 1.5.
				if (mDist > 10 && dist > 10) {
					mState.setZoom(mState.getZoom() * dist / mDist);
				}
				mDist = dist;
			} else {
				// Movement as a fraction of the view size: 20px on a 1000px-wide view is 0.02.
				float dx = (event.getX() - mX) / v.getWidth(), dy = (event.getY() - mY) / v.getHeight();
				// Until the combined movement passes 0.02 the touch is still a tap, and mX/mY stay
				// at the down point.
				if (mMoved || Math.abs(dx) + Math.abs(dy) > 0.02f) {
					mMoved = true;
					// Dividing by the zoom keeps the image under the finger: at zoom 2, a move of
					// 0.1 pans by 0.05.
					mState.setPan(mState.getPanX() - dx / mState.getZoom(), mState.getPanY() - dy / mState.getZoom());
				} else {
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Re-anchors on the finger that stays down, so the next one-finger move does not jump.
			int i = event.getActionIndex() == 0 ? 1 : 0;
			mX = event.getX(i);
			mY = event.getY(i);
			return true;
		case MotionEvent.ACTION_UP:
			if (!mMoved) {
				listener.onShowInteract();
			}
			break;
		}
		mX = event.getX();
		mY = event.getY();
		mState.notifyObservers();
		return true;
	}

	private float spacing(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}
