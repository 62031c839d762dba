/*
 * Watches every touch passing through this frame, turns horizontal swipes into flip callbacks on a
 * registered onGesture listener, and also reports drag distance and finger-up. dispatchTouchEvent
 * first feeds each event to a GestureDetector and stores its result in gestureHandled. The
 * superclass dispatch then calls onInterceptTouchEvent, which returns that flag, so an event the
 * detector reports as handled, such as an accepted fling, is intercepted from the children. The
 * listener is optional: each callback is skipped when it is null.
 */
package com.solralix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.solralix.gd.SolraLixDragonApp;

//容器
public class MyContainer extends FrameLayout {

	private float lastx;
	private float lasty;

	private onGesture doGestureListener;

	private GestureDetector mGesture;
	/**
	 * Written in dispatchTouchEvent before the superclass dispatch, which lets
	 * onInterceptTouchEvent read the detector's result for the same event.
	 */
	private boolean gestureHandled;

	public onGesture getDoGestureListener() {
		return doGestureListener;
	}

	public void setDoGestureListener(onGesture doGestureListener) {
		this.doGestureListener = doGestureListener;
	}

	protected OnGestureListener onGestureListener = new SimpleOnGestureListener() {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// Flings starting in the top fifth of the screen are ignored; with a screen height of
			// 1920 that means any start above y 384. A left-to-right swipe must travel over 200 px
			// and start within the left eighth of the width, while a right-to-left swipe over 200
			// px may start anywhere.
			if (e1.getY() < SolraLixDragonApp.screenheight / 5) {
				return false;
			} else if (e2.getX()- e1.getX() > 200&&e1.getX()<SolraLixDragonApp.screenwidth/8){
				System.out.println("fling gesture");
				if(doGestureListener!= null){
					doGestureListener.onFlipLeft();
				}
				return true;
			}else if (e1.getX() - e2.getX() > 200) {
				if(doGestureListener!= null){
					doGestureListener.onFlipRight();
				}
				return true;
			}

			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return super.onSingleTapUp(e);
		}

	};

	public MyContainer(Context context) {
		super(context);
		mGesture = new GestureDetector(context, onGestureListener);
	}

	public MyContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, onGestureListener);
	}

	public MyContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mGesture = new GestureDetector(context, onGestureListener);
	}

	

	public interface onGesture{
		void onFlipLeft();
		void onFlipRight();
		
		void onScroll(float distance);
		void onUp();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		gestureHandled = mGesture.onTouchEvent(ev);
		System.out.println("dispatch:" + gestureHandled);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastx = ev.getX();
			break;

		case MotionEvent.ACTION_UP:
			if (doGestureListener != null)
				doGestureListener.onUp();
			break;
		case MotionEvent.ACTION_MOVE:

			// lastx is set only on ACTION_DOWN, so the reported distance is the total horizontal
			// travel since the finger went down: down at x 100 and now at 160 gives 60.
			if (doGestureListener != null)
				doGestureListener.onScroll(ev.getX() - lastx);

			break;
		}
		
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		super.onInterceptTouchEvent(ev);
		return gestureHandled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

}
