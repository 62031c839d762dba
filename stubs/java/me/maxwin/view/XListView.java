// Small replacement for XListView (PLA flavour): the column list with a pull-to-refresh header and load-more footer built in code.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AbsListView;

public class XListView extends PLA_AbsListView {
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final TextView mHeader, mFooter;
	private final int mReadyHeight;
	private IXListViewListener mListener;
	private boolean mPullRefresh = true, mPullLoad, mRefreshing, mLoading;
	private String mTime;
	private float mLastY;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mReadyHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mBody.addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setMinHeight(mReadyHeight);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mBody.addView(mFooter);
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		mFooter.setVisibility(enable ? VISIBLE : GONE);
		mFooter.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		mTime = time;
	}

	public void stopRefresh() {
		mRefreshing = false;
		// The header snaps shut at once, where the XListView library scrolls it back with an
		// animation.
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooter.setText("查看更多");
	}

	private void setHeaderHeight(int height) {
		height = Math.max(height, 0);
		mHeader.setText((mRefreshing ? "正在加载..." : height < mReadyHeight ? "下拉刷新" : "松开刷新数据") + (mTime == null ? "" : "\n最后更新: " + mTime));
		mHeader.getLayoutParams().height = height;
		mHeader.requestLayout();
	}

	private void startLoadMore() {
		if (mPullLoad && !mLoading && mListener != null) {
			mLoading = true;
			mFooter.setText("正在加载...");
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float y = ev.getRawY();
		int height = mHeader.getLayoutParams().height;
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE && mPullRefresh && !mRefreshing && getScrollY() == 0 && (y > mLastY || height > 0)) {
			setHeaderHeight(height + (int) (y - mLastY) / 2);
			mLastY = y;
			super.dispatchTouchEvent(ev);
			scrollTo(0, 0);
			return true;
		}
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !mRefreshing && height > 0) {
			mRefreshing = height >= mReadyHeight && mListener != null;
			setHeaderHeight(mRefreshing ? mReadyHeight : 0);
			if (mRefreshing) {
				mListener.onRefresh();
			}
		}
		mLastY = y;
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Reaching the bottom starts a load in this stub, while the XListView library loads more
		// only on a footer click or when the footer is pulled up past its threshold.
		if (t + getHeight() >= mBody.getHeight()) {
			startLoadMore();
		}
	}
}
