/*
 * Shows a list of hot groups that loads page by page through GetHotGroupTask. The list starts with
 * any groups passed in the "hotgroup" extra, and if none came, the first page is fetched at once.
 * Each fetch asks for items from offset mStart, and its results are appended to the list the
 * adapter reads.
 */
package com.solralix.gd;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.solralix.gd.Analytics.AnalyticBaseActivity;
import com.solralix.gd.adapter.HotGroupAdapter;
import com.solralix.gd.entity.Ftuan;
import com.solralix.gd.http.task.GetHotGroupTask;

import java.util.ArrayList;
import java.util.List;

public class HotGroupListActivity extends AnalyticBaseActivity{

	private ListView mListView;
	private HotGroupAdapter mAdapter;
	private List<Ftuan> mFtuans=new ArrayList<Ftuan>();
	private GetHotGroupTask mGetHotGroupTask;
	/**
	 * Offset for the next fetch, kept equal to the number of groups already in the list, including
	 * any passed in the intent.
	 */
	private int mStart=0;
	/**
	 * Cleared once a page returns fewer than 20 items, which stops further loading.
	 */
	private boolean mIsGet=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.hotgrouplist);
		mListView=(ListView) findViewById(R.id.hotgrouplist_listview);
		Intent i=getIntent();
		if (i.getSerializableExtra("hotgroup")!=null) {
			mFtuans.addAll((List<Ftuan>) i.getSerializableExtra("hotgroup"));
		}
		mAdapter=new HotGroupAdapter(this, mFtuans);
		mListView.setAdapter(mAdapter);
		mStart=mFtuans.size();
		if (mFtuans.size()==0) {
			mGetHotGroupTask=new GetHotGroupTask(new GetHotGroupTask.HotGroupListen() {
				
				@Override
				public void onPost(List<Ftuan> ftuan) {
					// A short page marks the end: if pages of 20 and then 7 come back, mIsGet
					// becomes false and mStart ends at 27.
					if (ftuan.size()<20) {
						mIsGet=false;
					}
					mFtuans.addAll(ftuan);
					mAdapter.notifyDataSetChanged();
					mStart=mFtuans.size();
				}
			}, mStart);
			mGetHotGroupTask.execute();
		}
		mListView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loading starts only when a non-fling scroll state shows the last row, and never
				// while a previous task is still running.
				if (scrollState==SCROLL_STATE_FLING) {
					return;
				}
				if (view.getCount()-1==view.getLastVisiblePosition()) {
					if (mGetHotGroupTask==null||mGetHotGroupTask.getStatus()!=AsyncTask.Status.RUNNING){
						if (mIsGet) {
							mGetHotGroupTask=new GetHotGroupTask(new GetHotGroupTask.HotGroupListen() {
								
								@Override
								public void onPost(List<Ftuan> ftuan) {
									if (ftuan.size()<20) {
										mIsGet=false;
									}
									mFtuans.addAll(ftuan);
									mAdapter.notifyDataSetChanged();
									mStart=mFtuans.size();
								}
							}, mStart);
							mGetHotGroupTask.execute();
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
				
			}
		});
	}
	
}
