/*
 * Pages either a list of CycleImageItem photos or a list of XFile files, chosen by type. With type
 * 1, each page is an AlbumsItemFragment for a photo plus the callActivity callback. Any other
 * type, including the 0 the first constructor leaves, makes a MediaFragment for a file with the
 * like flags and spid. The photo list is kept by reference, while setData copies files.
 */
package com.solralix.gd.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.solralix.gd.data.CycleImageItem;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.fragments.AlbumsItemFragment;
import com.solralix.gd.fragments.MediaFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MediaShowFragmentAdapter extends FragmentStatePagerAdapter implements Serializable{

	Activity activity;
	
	ArrayList<XFile> files = new ArrayList<XFile>();
	List<CycleImageItem> photos = new ArrayList<CycleImageItem>();
	
	boolean refreshStartItem = false;
	
	boolean showInteract = false;
	boolean showLike = false;
	boolean islike = false;
	
	FragmentManager fm;
	
	private int type;
	private String spid;
	private AlbumsItemFragment.CallActivity callActivity;
	public MediaShowFragmentAdapter(FragmentManager fm, Activity maActivity, boolean showLike, boolean islike,int groupIndex,String spid) {
		super(fm);
		this.activity = maActivity;
		this.fm = fm;
		this.showInteract = showInteract;
		this.showLike = showLike;
		this.islike= islike;
		this.spid=spid;
	}
	/**
	 * Leaves callActivity null, so with type 1 every AlbumsItemFragment receives a null callback.
	 */
	public MediaShowFragmentAdapter(FragmentManager fm,  List<CycleImageItem> photos, int type) {
		super(fm);
		this.fm = fm;
		this.photos = photos;
		this.type = type;
	}
	
	
	
	public MediaShowFragmentAdapter(FragmentManager fm, List<CycleImageItem> photos,
			int type2, AlbumsItemFragment.CallActivity callActivity) {
		super(fm);
		this.fm = fm;
		this.photos = photos;
		this.type = type2;
		this.callActivity=callActivity;
	}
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
		
		// For example, type 1 with 5 photos gives 5 pages, and type 0 with 3 files gives 3 pages.
		return type == 1 && photos != null ? photos.size() : (files != null?files.size():0);
	}
	@Override
	public Fragment getItem(int position) {
		return type == 1? AlbumsItemFragment.newInstance(photos.get(position), callActivity): MediaFragment.newInstance(files.get(position), activity, showLike, islike,spid);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}
	
	/**
	 * POSITION_NONE makes every notifyDataSetChanged rebuild all pages from getItem instead of
	 * reusing existing fragments.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
