package com.solralix.gd.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

public class Utility {

	/**
	 * Sets the grid's height to the sum of its rows, one row per numColumns items, so it can sit
	 * inside a scroll view.
	 */
	public static void setGridViewHeightBasedOnChildren(GridView gridView, int numColumns) {
		ListAdapter adapter = gridView.getAdapter();
		int height = 0;
		// Only the first item of each row is measured, so a row is taken to be as tall as that
		// item. 7 items in 3 columns measure items 0, 3 and 6. measure(0, 0) leaves both sizes
		// unspecified.
		for (int i = 0; i < adapter.getCount(); i += numColumns) {
			View item = adapter.getView(i, null, gridView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = height;
		gridView.setLayoutParams(params);
	}
}
