/*
 * Supplies one PictureTopFragment page per integer in dates; each page gets its value under the
 * "date" key of its arguments bundle. destroyItem also removes the fragment in a separate
 * transaction committed with state loss allowed, so a destroyed page is dropped from the
 * FragmentManager rather than only detached.
 */
package com.solralix.gd.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.solralix.gd.fragments.PictureTopFragment;

import java.util.ArrayList;
import java.util.List;

public class PicTopFragmentAdapter extends FragmentPagerAdapter {
	private List<Integer> dates = new ArrayList<Integer>();
	private FragmentManager fm;

	public PicTopFragmentAdapter(FragmentManager fm, List<Integer> dates) {
		super(fm);
		this.fm = fm;
		this.dates = dates;
	}

	@Override
	public Fragment getItem(int position) {
		Bundle bundle = new Bundle();
		// The page at position n receives dates.get(n); the list must hold at least getCount
		// entries.
		bundle.putInt("date", dates.get(position));
		return PictureTopFragment.newInstance(bundle);

		
	}

	@Override
	public int getCount() {
		return dates.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		FragmentTransaction ft = fm.beginTransaction();
		ft.remove(((Fragment)object));
		ft.commitAllowingStateLoss();
	}

}
