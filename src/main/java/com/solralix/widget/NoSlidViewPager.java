package com.solralix.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A pager whose pages change only by code.
 */
public class NoSlidViewPager extends NoScrollViewPager {

	/**
	 * Adds nothing to NoScrollViewPager; only the name differs.
	 */
	public NoSlidViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
