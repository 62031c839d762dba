/*
 * Pages through a list of XFile entries in a ViewPager. Each page is a FlipMediaFragment built
 * from the file, its position, the click-event code and spid. getItemPosition reports every
 * fragment as gone, so all pages are rebuilt on each data change. destroyItem also removes each
 * destroyed fragment from the manager.
 */
package com.solralix.gd.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.solralix.gd.entity.XFile;
import com.solralix.gd.fragments.FlipMediaFragment;

import java.io.Serializable;
import java.util.ArrayList;

public class MediaFlipFragmentAdapter extends FragmentStatePagerAdapter implements Serializable{

	Activity activity;
	
	ArrayList<XFile> files = new ArrayList<XFile>();
	
	boolean refreshStartItem = false;
	
	FragmentManager fm;
	private String spid;
	int cleckEvent;
	public MediaFlipFragmentAdapter(FragmentManager fm, Activity maActivity, int cleckEvent,String spid) {
		super(fm);
		this.activity = maActivity;
		this.fm = fm;
		this.cleckEvent = cleckEvent;
		this.spid=spid;
	}
	
	/**
	 * A null list leaves the current pages unchanged. Otherwise the contents are copied, so later
	 * changes to the caller's list do not alter the pager's list.
	 */
	public void setData(ArrayList<XFile> fileList){
		if (fileList != null) {
			files.clear();
			files.addAll(fileList);
		}
	}
	
	public ArrayList<XFile> getFiles() {
		return files;
	}
	
	public boolean refreshView(View container, int postion){
		return false;
	}

	@Override
	public int getCount() {
		return files != null?files.size():0;
	}

	@Override
	public Fragment getItem(int position) {
			
		return FlipMediaFragment.newInstance(files.get(position), activity, position,cleckEvent,spid);
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		super.destroyItem(container, position, object);
		// The removal is committed with commitAllowingStateLoss so it can run after the activity
		// has saved its state. Any exception from the commit is swallowed.
		FragmentTransaction ft = fm.beginTransaction();
		ft.remove((Fragment)object);
		try{
			ft.commitAllowingStateLoss();
		}catch(Exception e){}
	}
	
	/**
	 * POSITION_NONE makes notifyDataSetChanged destroy and re-create every page rather than keep
	 * existing fragments.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	
	@Override
	public void finishUpdate(View container) {
		super.finishUpdate(container);
	}
}
