/*
 * Drags a PullToRefreshListView in a bare activity with synthetic touches and counts refresh
 * callbacks. A 50 px pull (10 to 60) does nothing and a 590 px pull (10 to 600) refreshes once.
 * Further pulls add none until onRefreshComplete.
 */
package com.solralix.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {
	/**
	 * A field, because the anonymous listener cannot change a local variable.
	 */
	int refreshes;

	/**
	 * One gesture sharing one down time: down at y 10, a move to 40 and then to the target, and up
	 * there, 10 ms apart.
	 */
	private void drag(PullToRefreshListView v, float to) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 40, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, to, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, to, 0));
	}

	@Test
	public void aLongPullRefreshesOnceAndAShortOneDoesNot() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListView list = new PullToRefreshListView(activity, null);
		activity.setContentView(list);
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}
		});
		drag(list, 60);
		assertEquals(0, refreshes);
		drag(list, 600);
		assertEquals(1, refreshes);
		drag(list, 600);
		assertEquals("no new refresh until onRefreshComplete", 1, refreshes);
		list.onRefreshComplete();
		drag(list, 600);
		assertEquals(2, refreshes);
	}
}
