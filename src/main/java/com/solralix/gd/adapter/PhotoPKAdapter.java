/*
 * Pages through groups of photos, creating one PhotoPkItemFragment per group with the group,
 * context and shared ImageFetcher. getItemPosition always returns POSITION_NONE, so after
 * notifyDataSetChanged the pager recreates every page. setData clears and refills the held list
 * instead of replacing the reference.
 */
package com.solralix.gd.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.fragments.PhotoPkItemFragment;

public class PhotoPKAdapter extends FragmentStatePagerAdapter {
	FragmentManager fm;
	ArrayList<ArrayList<XFile>> files;
	Context context;
	ImageFetcher imageFetcher;
	public PhotoPKAdapter(FragmentManager fm,ArrayList<ArrayList<XFile>> files,Context context,ImageFetcher imageFetcher) {
		super(fm);
		this.fm = fm;
		this.files = files;
		this.context = context;
		this.imageFetcher = imageFetcher;
	}

	@Override
	public Fragment getItem(int position) {
		return PhotoPkItemFragment.newInstance(files.get(position),context,imageFetcher);
	}

	@Override
	public int getCount() {
		return files.size();
	}
	public void setData(ArrayList<ArrayList<XFile>> files){
		// A null argument leaves the current data. setData does not call notifyDataSetChanged, so
		// callers must.
		if(files!=null){
			this.files.clear();
			this.files.addAll(files);
		}
	}
	public ArrayList<ArrayList<XFile>> getFiles(){
		return files;
	}
	@Override
    public void destroyItem(View container, int position, Object object) {
        super.destroyItem(container, position, object);
        // After the superclass handles the page, the fragment is also removed in its own
        // transaction. commitAllowingStateLoss allows commits after state is saved, and any
        // exception from the commit is ignored.
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove((Fragment)object);
        try {
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
		}
    }
	
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	
	@Override
	public void finishUpdate(View container) {
		super.finishUpdate(container);
	}
}
