/*
 * Keeps a list of users in step with follow broadcasts and manages an image fetcher with a
 * thumbnail cache. adapter is public and never assigned here, so each use of it is null-checked.
 * The receiver flips the followed flag between 0 and 1 for the user at the broadcast position,
 * while the fetcher is built in onCreate and then paused, resumed and closed across the lifecycle.
 */
package com.solralix.gd.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.example.android.bitmapfun.util.Utils;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.adapter.VisitorListAdapter;
import com.solralix.gd.entity.UserInfo;

public class UserListFragment extends Fragment {
	public ImageFetcher mImageFetcher;
	public VisitorListAdapter adapter=null;

	BroadcastReceiver followReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The -1 default fails the range check, so a broadcast without user_position changes
			// nothing.
			int pos=intent.getIntExtra("user_position", -1);
			if(adapter!=null&&adapter.getVisitors()!=null&&pos>=0&&pos<adapter.getVisitors().size()){
				// toggle the follow state of the user at the given position
				if(((UserInfo)adapter.getVisitors().get(pos)).getFollowed()==0)
				((UserInfo)adapter.getVisitors().get(pos)).setFollowed(1);
				else
					((UserInfo)adapter.getVisitors().get(pos)).setFollowed(0);
				adapter.notifyDataSetChanged();
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().registerReceiver(followReceiver, new IntentFilter("com.solralix.gd.follow.action"));
		initImageFetcher();
	}
	
	private void initImageFetcher(){
		mImageFetcher = new ImageFetcher(SolraLixDragonApp.app, 100);
		mImageFetcher.setLoadingImage(R.drawable.loadingimage);
		// Uses requested image size 100 and the "thumbs" cache parameters, attached through the
		// activity's fragment manager.
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), Utils.getImageCacheParams(SolraLixDragonApp.app, "thumbs"));
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(mImageFetcher!=null){
			mImageFetcher.setPauseWork(false);
			// Pending fetches stop early while paused and the cache is flushed; onResume clears
			// the early-exit flag again.
			mImageFetcher.setExitTasksEarly(true);
			mImageFetcher.flushCache();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		if(mImageFetcher!=null){
			mImageFetcher.setExitTasksEarly(false);
		}
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(followReceiver);
		if(mImageFetcher!=null){
			mImageFetcher.closeCache();
		}
	}
	
	
}
