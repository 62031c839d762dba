/*
 * Builds a scrolling column of colour bars, one per COLORS entry; tapping one splits its RGB value
 * into three channel ints, passes them to SkinSp.setSkin and finishes the activity.
 */
package com.solralix.gd.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.solralix.gd.utils.Utils;
import com.solralix.local.SkinSp;

/** Skin colour choice: a tap on a colour stores it in SkinSp and closes the page. */
public class SkinFragment extends Fragment {

	/**
	 * Entries are 24-bit RGB values with no alpha byte.
	 */
	static final int[] COLORS = {0xea4a3e, 0xd9292f, 0xfbb9df, 0xd28fd7, 0x3a0557, 0x002f93, 0x18b4ed, 0x21dfe1, 0x393939};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SkinSp.getSkinsp();
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		for (final int c : COLORS) {
			View v = new View(getActivity());
			// The opaque alpha byte is needed, since a 24-bit value alone would draw fully
			// transparent.
			v.setBackgroundColor(0xff000000 | c);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// For 0x18b4ed this passes 0x18, 0xb4 and 0xed, i.e. 24, 180, 237; the shift
					// binds tighter than &, and c >> 16 needs no mask because no entry has bits
					// above 24.
					SkinSp.setSkin(c >> 16, c >> 8 & 0xff, c & 0xff);
					getActivity().finish();
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(getActivity(), 48));
			lp.setMargins(20, 10, 20, 10);
			layout.addView(v, lp);
		}
		ScrollView scroll = new ScrollView(getActivity());
		scroll.addView(layout);
		return scroll;
	}
}
