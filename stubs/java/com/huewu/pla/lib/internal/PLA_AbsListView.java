// Small replacement for the PLA library's list: headers, then the adapter's items in the shortest of its columns, in a ScrollView.
package com.huewu.pla.lib.internal;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public abstract class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {
	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(PLA_AbsListView view, int scrollState);

		void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	protected final LinearLayout mBody, mHeaders, mColumns;
	private final List<View> mItems = new ArrayList<View>();
	private ListAdapter mAdapter;
	private OnScrollListener mOnScrollListener;
	private int mScrollState;
	private boolean mDirty, mTouching;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDirty = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};
	private final Runnable mIdle = new Runnable() {
		@Override
		public void run() {
			setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
		}
	};

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int columns = 2;
		for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
			if ("plaColumnNumber".equals(attrs.getAttributeName(i))) {
				columns = attrs.getAttributeIntValue(i, columns);
			}
		}
		mBody = new LinearLayout(context);
		mBody.setOrientation(LinearLayout.VERTICAL);
		mHeaders = new LinearLayout(context);
		mHeaders.setOrientation(LinearLayout.VERTICAL);
		mColumns = new LinearLayout(context);
		for (int i = 0; i < columns; i++) {
			LinearLayout column = new LinearLayout(context);
			column.setOrientation(LinearLayout.VERTICAL);
			mColumns.addView(column, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		mBody.addView(mHeaders);
		mBody.addView(mColumns);
		addView(mBody);
	}

	public void addHeaderView(View v) {
		mHeaders.addView(v);
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		adapter.registerDataSetObserver(mObserver);
		mObserver.onChanged();
	}

	/**
	 * The resource is ignored in this stub, whereas the PLA list, like Android's AbsListView, uses
	 * it as the pressed-item highlight.
	 */
	public void setSelector(int resID) {
	}

	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDirty) {
			mDirty = false;
			fill(MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void fill(int width) {
		int n = mColumns.getChildCount();
		int[] heights = new int[n];
		int spec = MeasureSpec.makeMeasureSpec(width / n, MeasureSpec.EXACTLY);
		for (int c = 0; c < n; c++) {
			column(c).removeAllViews();
		}
		mItems.clear();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			int c = 0;
			for (int k = 1; k < n; k++) {
				if (heights[k] < heights[c]) {
					c = k;
				}
			}
			// Each item view is built anew with a null convertView and every item is laid out at
			// once, unlike the PLA list, which creates only visible rows and recycles them.
			final View v = mAdapter.getView(i, null, column(c));
			final int position = mHeaders.getChildCount() + i;
			final long id = mAdapter.getItemId(i);
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(PLA_AbsListView.this, v, position, id);
					}
				}
			});
			v.measure(spec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			heights[c] += v.getMeasuredHeight();
			column(c).addView(v);
			mItems.add(v);
		}
	}

	private LinearLayout column(int c) {
		return (LinearLayout) mColumns.getChildAt(c);
	}

	public int getCount() {
		return mHeaders.getChildCount() + mItems.size();
	}

	// Positions are headers first, then the adapter's items. An item is visible from where its
	// top enters the viewport; items below the viewport count as not reached.
	public int getFirstVisiblePosition() {
		for (int i = 0; i < getCount(); i++) {
			View v = viewAt(i);
			if (top(v) + v.getHeight() > getScrollY()) {
				return i;
			}
		}
		return 0;
	}

	public int getLastVisiblePosition() {
		for (int i = getCount() - 1; i >= 0; i--) {
			if (top(viewAt(i)) < getScrollY() + getHeight()) {
				return i;
			}
		}
		return -1;
	}

	private View viewAt(int position) {
		int h = mHeaders.getChildCount();
		return position < h ? mHeaders.getChildAt(position) : mItems.get(position - h);
	}

	private int top(View v) {
		int top = 0;
		for (View p = v; p != mBody; p = (View) p.getParent()) {
			top += p.getTop();
		}
		return top;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		mTouching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		setScrollState(mTouching ? OnScrollListener.SCROLL_STATE_TOUCH_SCROLL : OnScrollListener.SCROLL_STATE_FLING);
		if (mOnScrollListener != null) {
			int first = getFirstVisiblePosition();
			mOnScrollListener.onScroll(this, first, getLastVisiblePosition() - first + 1, getCount());
		}
		removeCallbacks(mIdle);
		// Idle is reported 100 ms after the last scroll change in this stub, whereas the PLA list
		// reports idle when the touch or fling ends.
		postDelayed(mIdle, 100);
	}

	private void setScrollState(int state) {
		if (state != mScrollState && mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(this, state);
		}
		mScrollState = state;
	}
}
