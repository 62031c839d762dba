/*
 * Splits every emoji code from EmojiParser's map into pages of 27, each shown by an
 * EmojiPageFragment whose list ends with the "9999" delete key. getCount rebuilds the flat allemos
 * list from the map, so getItem depends on getCount having run first, as the pager does before
 * asking for pages. getItemPosition returns POSITION_NONE, so all pages are rebuilt on a data
 * change, and destroyItem also removes the fragment in its own transaction.
 */
package com.solralix.gd.emoji;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class EmojiViewPagerAdapter extends FragmentStatePagerAdapter implements
		Serializable {
	private ArrayList<String> allemos = new ArrayList<String>();
	private Context context;
	FragmentManager fm;
	EmojiParser emojiParser;
	HashMap<String, ArrayList<String>> emos;

	public EmojiViewPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.fm = fm;
		emojiParser = EmojiParser.getInstance(context);
		emos = emojiParser.getEmoMap();
	}

	public Fragment getItem(int position) {// 每页27个表情，末尾加删除键
		ArrayList<String> emos = new ArrayList<String>();

		// With 60 codes, pages 0 and 1 take 27 codes each, and page 2 falls to the else branch and
		// takes codes 54 to 60, that is 6 codes plus the delete key.
		if ((position + 1) * 27 <= allemos.size()) {
			emos.addAll(allemos.subList(position * 27, (position + 1) * 27));
		} else {
			emos.addAll(allemos.subList(position * 27, allemos.size()));
		}
		emos.add("9999");
		Bundle args = new Bundle();
		args.putSerializable("emos", emos);

		return EmojiPageFragment.newInstance(args);
	}

	public int getCount() {
		int all = 0;
		allemos.clear();
		// Codes are flattened in HashMap iteration order, which does not follow insertion order.
		for (ArrayList<String> dict : emos.values()) {
			all += dict.size();
			allemos.addAll(dict);
		}
		// Rounds up: 54 codes give 2 pages, 55 give 3, and an empty map gives 0.
		return all / 27 + (all % 27 == 0 ? 0 : 1);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		super.destroyItem(container, position, object);
		FragmentTransaction ft = fm.beginTransaction();
		ft.remove((Fragment) object);
		try {
			// commitAllowingStateLoss lets the removal go through even after the activity state
			// has been saved; any exception here is ignored.
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
		}
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
