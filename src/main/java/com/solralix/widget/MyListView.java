package com.solralix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView that leaves sideways drags to its children (the pager in its header).
 */
public class MyListView extends ListView {
	private float mX, mY;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Remembers the down point. A move that is wider than tall from there is left to the
		// child.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mX = ev.getX();
			mY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - mX) > Math.abs(ev.getY() - mY)) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
