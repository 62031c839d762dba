/*
 * Scrolls three ListView children together as one, expecting them at child indices 0, 1 and 2;
 * every scroll path casts all three, so a layout with fewer or other children fails.
 * dispatchTouchEvent handles vertical drags itself: ACTION_DOWN records the raw Y and asks
 * ancestors not to intercept, ACTION_MOVE scrolls the lists directly without passing the event to
 * the children, and other actions go to the children as usual. onLayout also measures, once, how
 * far this view sits below an ancestor tagged "root".
 */
package com.solralix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ListView;

public class MyGroupView extends LinearLayout{
	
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
				// The velocity is negated before halving, so a fling of -3000 px/s scrolls each
				// list by 1500 px over 1000 ms; the else branch is reached only when velocityY is
				// 0.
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

	public MyGroupView(Context context) {
		super(context);
	}

	public MyGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, onGestureListener);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// root starts as this view and is left on an ancestor by the walk, so the sum is computed
		// only on the first changed layout. Each step adds the current view's top before moving
		// up, so the tagged view's own top is excluded: this view at 50 inside a parent at 120
		// inside the tagged view gives topy 170.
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

		boolean res = false;
		
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			
			float distance = ev.getRawY() - lasty;
			
			// Moves of 10 px or less are consumed without scrolling. Above 150 px, a negative
			// distance (finger moving up) glides each list by +500 px over one second and a
			// positive one by -500; lasty is not reset there, so later moves are still measured
			// from the same point.
			if(Math.abs(distance) > 10){
				if(Math.abs(distance) > 150){
					if (distance < 0) {

						ListView l  = (ListView) getChildAt(0);
						l.smoothScrollBy(500, 1000);
						ListView r = (ListView) getChildAt(2);
						r.smoothScrollBy(500, 1000);
						ListView p = (ListView) getChildAt(1);
						p.smoothScrollBy(500, 1000);
					} else {

						ListView l  = (ListView) getChildAt(0);
						l.smoothScrollBy(-500, 1000);
						ListView r = (ListView) getChildAt(2);
						r.smoothScrollBy(-500, 1000);
						ListView p = (ListView) getChildAt(1);
						p.smoothScrollBy(-500, 1000);
					}
				}else{ 

					ListView l  = (ListView) getChildAt(0);
					ListView p  = (ListView) getChildAt(1);
					ListView r = (ListView) getChildAt(2);
					// Between 11 and 150 px the lists jump by the negated distance with no
					// animation, e.g. lasty 800 and raw Y 760 scroll each by 40, and lasty moves
					// to 760 so the next move is measured incrementally.
					l.smoothScrollBy(-1 * (int)(ev.getRawY() - lasty), 0);
					p.smoothScrollBy(-1 * (int)(ev.getRawY() - lasty), 0);
					r.smoothScrollBy(-1 * (int)(ev.getRawY() - lasty), 0);
					lasty = (int) ev.getRawY();
				}
				res = true;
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
		}
		
		return res;
	}
	
	/**
	 * setSelection(0) jumps each list to its first item without animation.
	 */
	public void scrollToTop(){
		ListView l  = (ListView) getChildAt(0);
		ListView p  = (ListView) getChildAt(1);
		ListView r = (ListView) getChildAt(2);
		l.setSelection(0);
		p.setSelection(0);
		r.setSelection(0);
	}
}
