// Small replacement for the PLA library's PLA_AdapterView: the item click listener of the multi-column list.
package com.huewu.pla.lib.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ScrollView;

/**
 * This extends ScrollView, unlike the library's, which extends ViewGroup and scrolls itself.
 */
public abstract class PLA_AdapterView<T extends Adapter> extends ScrollView {
	public interface OnItemClickListener {
		void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}

	protected OnItemClickListener mOnItemClickListener;

	public PLA_AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}
}
