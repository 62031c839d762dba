/*
 * Scrolls three lists together like a grouped scroller, with an extra step: while dragging, it
 * also shifts the top margin of an ancestor so the area above this view can be pushed off screen.
 * onLayout finds that ancestor, the first parent tagged "root", and sums the tops on the way into
 * topy, the furthest the margin may go negative. dispatchTouchEvent scrolls the ListView children
 * at indices 0, 1 and 2 by the negated drag and updates the margin on ACTION_MOVE, without passing
 * moves to the children.
 */
package com.solralix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ListView;

public class MyScrollView extends LinearLayout{
	
	public static final String TAG = "MyGroupView";

	private GestureDetector mGesture;
	int lasty;

	View root = this;
	private int topy;

	protected OnGestureListener onGestureListener = new SimpleOnGestureListener() {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			
			if(Math.abs(velocityY)>0){
				ListView l  = (ListView) getChildAt(0);
				l.smoothScrollBy(-1 * (int)velocityY/2, 1000);
				
				ListView r = (ListView) getChildAt(2);
				r.smoothScrollBy(-1 * (int)velocityY/2, 1000);
				
				ListView p = (ListView) getChildAt(1);
				p.smoothScrollBy(-1 * (int)velocityY/2, 1000);
			}else{
				ListView l  = (ListView) getChildAt(0);
				l.smoothScrollBy((int)velocityY/2, 1000);
				
				ListView r = (ListView) getChildAt(2);
				r.smoothScrollBy((int)velocityY/2, 1000);
				
				ListView p = (ListView) getChildAt(1);
				p.smoothScrollBy((int)velocityY/2, 1000);
			}
			
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
	};

	public MyScrollView(Context context) {
		super(context);
		mGesture = new GestureDetector(context, onGestureListener);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, onGestureListener);
	}

	public int getTopy() {
		return topy;
	}

	/**
	 * A value set here holds until a layout change while root is still this view, the only case
	 * where onLayout recomputes it.
	 */
	public void setTopy(int topy) {
		this.topy = topy;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The walk runs once, because root is left on an ancestor afterwards; the tagged
		// ancestor's own top is not added.
		if (changed && root == this) {
			topy = 0;
			// walk up the parents until the view tagged "root", summing their tops
			while (true) {

				ViewParent vp = root.getParent();

				topy += root.getTop();
				if (vp == null)
					break;
				if (!(vp instanceof View))
					break;
				root = (View) vp;
				if (((View) vp).getTag() != null)
					if (((View) vp).getTag().equals("root"))
						break;
			}
			Log.d("mygroupview", "topy:" + topy);
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
	}

	@Override
	protected int computeHorizontalScrollOffset() {
		return super.computeHorizontalScrollOffset();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		boolean res = true;
		
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			if(Math.abs(ev.getRawY() - lasty) > 10){
				ListView l  = (ListView) getChildAt(0);
				ListView p = (ListView) getChildAt(1);
				ListView r = (ListView) getChildAt(2);
				l.smoothScrollBy(-1 * (int)(ev.getRawY() - lasty), 0);
				p.smoothScrollBy(-1 * (int)(ev.getRawY() - lasty), 0);
				r.smoothScrollBy(-1 * (int)(ev.getRawY() - lasty), 0);
			}
			Log.d("mygroupview", "scrollby");
			// The margin step uses a 5 px threshold, lower than the 10 px one for the lists, and
			// is the only place lasty advances during a move. root's layout params must be
			// MarginLayoutParams. The new margin is clamped to the range -topy to 0: with topy 300
			// and a margin of -100, a 40 px upward drag gives -140, one that would reach -350
			// stops at -300, and a downward drag past 0 stops at 0.
			if (Math.abs(ev.getRawY() - lasty) > 5) {
				MarginLayoutParams layoutParams = (MarginLayoutParams) root
				.getLayoutParams();
				int padding = 0;
				padding = layoutParams.topMargin
				+ (int) (ev.getRawY() - lasty);
				Log.d("mygroupview", "padding:" + padding);
				if (padding <= -topy) {
					padding = -topy;
				} else if (padding > 0) {
					padding = 0;
				}

				layoutParams.topMargin = padding;
				root.setLayoutParams(layoutParams);
				Log.d("mygroupview", ev.getRawY() + "," + lasty + ","
						+ padding);

				lasty = (int) ev.getRawY();
			}
		}else if(ev.getAction() == MotionEvent.ACTION_DOWN){
			lasty = (int) ev.getRawY();
			requestDisallowInterceptTouchEvent(true);
			res = super.dispatchTouchEvent(ev);
		}else {
			
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				requestDisallowInterceptTouchEvent(false);
			}
			res = super.dispatchTouchEvent(ev);
			// For actions other than down and move, the children still receive the event, but the
			// returned value is the gesture detector's result, which replaces the dispatch result.
			res = mGesture.onTouchEvent(ev)	;
		}
		
	

		return res;
	}
}
