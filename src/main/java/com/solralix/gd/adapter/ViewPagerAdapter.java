/*
 * Supplies three pager pages by position: MainMyGroupFragment, MainDiscoverFragment, and a
 * NewGroupListFragment created with the title and ismain flags set.
 */
package com.solralix.gd.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.solralix.gd.fragments.MainDiscoverFragment;
import com.solralix.gd.fragments.MainMyGroupFragment;
import com.solralix.gd.fragments.NewGroupListFragment;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

	private Context mContext;
	public ViewPagerAdapter(FragmentManager fm, Context c) {
		super(fm);
		mContext = c;
	}
	@Override
	public Fragment getItem(int arg0) {
		Fragment fragment = null;
		switch (arg0) {
		case 0:
			fragment = MainMyGroupFragment.instance(mContext);
			break;
		case 1:
			fragment = MainDiscoverFragment.instance(mContext);
			break;
		case 2:
			{
				Bundle bundle = new Bundle();
				bundle.putBoolean("title", true);
				bundle.putBoolean("ismain", true);
				fragment = NewGroupListFragment.newInstance(bundle);
			}
			break;
		default:
			break;
		}
		// Positions outside 0 to 2 yield null; getCount keeps the pager from asking for them.
		return fragment;
	}

	@Override
	public int getCount() {
		return 3;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes notifyDataSetChanged discard and recreate every page
		// rather than keep the existing fragments.
		return POSITION_NONE;
	}

}
