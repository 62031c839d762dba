/*
 * Feeds a pager from a list of Page objects, building one NaviFragment per page with that Page
 * stored in its arguments under the key page. Because getItemPosition always answers
 * POSITION_NONE, calling notifyDataSetChanged after setPages rebuilds every page instead of
 * keeping old fragments.
 */
package com.solralix.gd.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.Page;
import com.solralix.gd.fragments.NaviFragment;

public class BoardAdapter extends FragmentStatePagerAdapter {
	FragmentManager fm;
	
	
	private ArrayList<Page> pages;



	public BoardAdapter(FragmentManager fm) {
		super(fm);
		this.fm=fm;
	}

	public ArrayList<Page> getPages() {
		return pages;
	}

	public void setPages(ArrayList<Page> pages) {
		this.pages = pages;
	}

	@Override
	public Fragment getItem(int i) {
		Fragment fragment=NaviFragment.newInstance(new Bundle());
		Bundle arg=new Bundle();
		pages.get(i).getIcons();
		arg.putSerializable("page", pages.get(i));
		fragment.setArguments(arg);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		FragmentTransaction trans=fm.beginTransaction();
		
		// The fragment is also removed in a separate transaction, which is committed only while
		// its activity is not finishing, with state loss allowed.
		trans.remove((Fragment)object);
		if(!((Fragment)object).getActivity().isFinishing()){
			trans.commitAllowingStateLoss();
		}
	}
	
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero pages, so the adapter can be attached before setPages is
		// called.
		return pages==null?0:pages.size();
	}
}
