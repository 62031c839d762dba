/*
 * Adapts PullToRefreshBase to list and grid views: it says whether a pull may start from the first
 * child's position, forwards scroll events to an optional outside listener, and places an empty
 * view inside this layout.
 */
package com.solralix.widget.pulltorefresh.library;

import com.solralix.widget.pulltorefresh.library.internal.EmptyViewMethodAccessor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * Pull-to-refresh over a list or grid: ready to pull when the first item is at the top.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T>
		implements AbsListView.OnScrollListener, EmptyViewMethodAccessor {

	private AbsListView.OnScrollListener mScrollListener;

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The wrapper takes over the inner view's scroll listener; other code must register
		// through setOnScrollListener here.
		mRefreshableView.setOnScrollListener(this);
	}

	@Override
	protected boolean isReadyForPullStart() {
		View c = mRefreshableView.getChildAt(0);
		// An empty list can always be pulled; otherwise item 0 must be shown with its top at or
		// below the top padding.
		return c == null || mRefreshableView.getFirstVisiblePosition() == 0 && c.getTop() >= mRefreshableView.getPaddingTop();
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mScrollListener = listener;
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
		if (mScrollListener != null)
			mScrollListener.onScroll(view, first, visible, total);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		if (mScrollListener != null)
			mScrollListener.onScrollStateChanged(view, state);
	}

	@Override
	public void setEmptyView(View emptyView) {
		// A view can have only one parent, so it is detached first.
		if (emptyView.getParent() != null)
			((ViewGroup) emptyView.getParent()).removeView(emptyView);
		// Index 2 puts it after the header and the wrapped view, with weight 1 like the wrapped
		// view.
		addView(emptyView, 2, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		setEmptyViewInternal(emptyView);
	}

	@Override
	public void setEmptyViewInternal(View emptyView) {
		mRefreshableView.setEmptyView(emptyView);
	}
}
