/*
 * Stacks a zero-height header above the wrapped view and turns a downward drag into header height.
 * track, used by both onInterceptTouchEvent and onTouchEvent, starts a drag once the finger moves
 * down more than the touch slop while the subclass reports the view at its top. Moves set the
 * header to half the drag and switch between PULL_TO_REFRESH and RELEASE_TO_REFRESH at the
 * threshold. Releasing past it enters REFRESHING, holds the header at the threshold height and
 * calls the listener until onRefreshComplete returns to RESET.
 */
package com.solralix.widget.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A view that wraps a scrollable view under a header: pulling the header down past a threshold
 * and releasing it refreshes, until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	enum State { RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING }

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Indexed by State.ordinal(), so the order must match the enum; RESET and PULL_TO_REFRESH
	 * share the first text.
	 */
	private static final String[] LABELS = { "下拉刷新", "下拉刷新", "松开刷新", "正在加载..." };

	T mRefreshableView;
	private final LinearLayout mHeader;
	private final int mThreshold, mSlop;
	private State mState = State.RESET;
	private OnRefreshListener mListener;
	private float mStartY;
	private boolean mDragging;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setPadding(0, 0, 0, 0);
		// 60dp in pixels: 120px at density 2.
		mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new LinearLayout(context);
		mHeader.setGravity(android.view.Gravity.CENTER);
		ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		bar.setVisibility(GONE);
		mHeader.addView(bar);
		TextView text = new TextView(context);
		text.setText(LABELS[0]);
		text.setPadding(12, 0, 0, 0);
		mHeader.addView(text);
		// Called from this constructor, so subclass fields are not yet initialised when
		// createRefreshableView runs; the view is added at index 1, below the header.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeader, LayoutParams.MATCH_PARENT, 0);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void onRefreshComplete() {
		setState(State.RESET, false);
	}

	public void setLoadingViewBackgroundColor(int color) {
		mHeader.setBackgroundColor(color);
	}

	private void setState(State state, boolean notify) {
		// A repeated state is ignored, so the listener fires once for each entry into REFRESHING.
		if (state == mState)
			return;
		mState = state;
		// Child 0 is the progress bar and child 1 the label, by the order they were added.
		mHeader.getChildAt(0).setVisibility(state == State.REFRESHING ? VISIBLE : GONE);
		((TextView) mHeader.getChildAt(1)).setText(LABELS[state.ordinal()]);
		if (state == State.RESET) {
			setHeight(0);
		} else if (state == State.REFRESHING) {
			setHeight(mThreshold);
			if (notify && mListener != null)
				mListener.onRefresh();
		}
	}

	private void setHeight(int height) {
		mHeader.getLayoutParams().height = height;
		mHeader.requestLayout();
	}

	private boolean track(MotionEvent e) {
		// While refreshing, no new drag starts and touches go to the wrapped view.
		if (mState == State.REFRESHING)
			return false;
		float y = e.getY();
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mStartY = y;
			mDragging = false;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE && !mDragging && y - mStartY > mSlop) {
			if (!isReadyForPullStart())
				return false;
			mDragging = true;
			mStartY = y;
		}
		return mDragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		return track(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int action = e.getAction();
		if (!track(e))
			return action == MotionEvent.ACTION_DOWN;
		if (action == MotionEvent.ACTION_MOVE) {
			// Half the finger travel: a 300px drag gives a 150px header, past a 120px threshold.
			int h = (int) Math.max(0, (e.getY() - mStartY) / 2);
			setHeight(h);
			setState(h >= mThreshold ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH, false);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mDragging = false;
			// Releasing past the threshold starts a refresh; otherwise the header collapses. A
			// cancel is treated like an up.
			setState(mState == State.RELEASE_TO_REFRESH ? State.REFRESHING : State.RESET, true);
		}
		return true;
	}
}
