/*
 * Lays out every adapter item in one row, each at its measured width, and scrolls by shifting the
 * children. The gesture detector turns drags into moveTo calls and flings into Scroller runs,
 * which computeScroll then applies. Any data change rebuilds all children in the next layout pass.
 */
package com.solralix.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A row of all the adapter's views, side by side, scrolled and flung sideways. A tap on an item
 * is an item click; a tap beside the items goes to the OnClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/**
	 * mOffset is the current scroll position; mMaxOffset is the largest allowed one, set in
	 * onLayout.
	 */
	private int mOffset, mMaxOffset;
	/**
	 * Set by the observer; the next onLayout then rebuilds all the children.
	 */
	private boolean mDataChanged;
	private OnClickListener mClickListener;
	private Scroller mScroller;
	private GestureDetector mGesture;
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops any fling still running.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Keeps the parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				moveTo(mOffset + (int) dx);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// The velocity is negated, because moving the finger right scrolls toward offset
				// 0. The Scroller is bounded to 0..mMaxOffset.
				mScroller.fling(mOffset, 0, (int) -vx, 0, 0, mMaxOffset, 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Rect rect = new Rect();
				// Child index equals adapter position, because every item is laid out in order.
				for (int i = 0; i < getChildCount(); i++) {
					getChildAt(i).getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						return performItemClick(getChildAt(i), i, mAdapter.getItemId(i));
					}
				}
				if (mClickListener != null) {
					mClickListener.onClick(HorizontalListView.this);
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		// The adapter must not be null here.
		mAdapter.registerDataSetObserver(mObserver);
		mOffset = 0;
		mObserver.onChanged();
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		mClickListener = l;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// A child's left edge is relative to the current scroll, so adding mOffset gives its
		// position in the content.
		moveTo(getChildAt(position).getLeft() + mOffset);
	}

	private void moveTo(int offset) {
		// Clamped to 0..mMaxOffset, then every child shifts by the difference from the old offset.
		offset = Math.max(0, Math.min(offset, mMaxOffset));
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).offsetLeftAndRight(mOffset - offset);
		}
		mOffset = offset;
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			moveTo(mScroller.getCurrX());
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged) {
			// All views are made fresh with a null convertView; none are recycled.
			removeAllViewsInLayout();
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				addViewInLayout(child, -1, params != null ? params
						: new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
			}
			mDataChanged = false;
		}
		// Width is unspecified, so each child keeps its natural width. Height is exactly the
		// view's height unless the child's params say otherwise.
		int x = -mOffset, height = bottom - top;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, child.getLayoutParams().width),
					getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0, child.getLayoutParams().height));
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// Content width minus view width: five items of 200 in a 600-wide view give 400.
		mMaxOffset = Math.max(0, x + mOffset - (right - left));
		// Re-clamps in case the content got shorter.
		moveTo(mOffset);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Takes every touch from the children, so drags and taps all go through the gesture
		// detector.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGesture.onTouchEvent(event);
	}
}
