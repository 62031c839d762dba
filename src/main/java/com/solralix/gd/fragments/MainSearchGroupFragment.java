/*
 * Shows group search results as a paged pull-to-refresh list. Searches start from local broadcasts
 * that carry either a new search key or a clear flag. Each request runs a SearchGroupTask for up
 * to 10 items from offset start, and its callback appends the results to groups, the list the
 * adapter displays. Pulling to refresh reloads from offset 0, and scrolling to the last row loads
 * the next page.
 */
package com.solralix.gd.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.adapter.SearchGroupListAdapter;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.Ftuan;
import com.solralix.gd.http.task.SearchGroupTask;
import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class MainSearchGroupFragment extends Fragment  {
	
	private ListView groupListView;
	private PullToRefreshListView listView;
	/**
	 * key is the current search text, sent with every page request, and start is the offset of the
	 * next page to fetch.
	 */
	String key = "";
	int start = 0;
	/**
	 * The adapter displays this same list, so every change to it is followed by
	 * notifyDataSetChanged.
	 */
	private List<Ftuan> groups = new ArrayList<Ftuan>();
	SearchGroupListAdapter adapter = null;
	SearchGroupTask task =null;
	public static MainSearchGroupFragment newInstance(boolean isMain) {
		return new MainSearchGroupFragment(isMain);
	}
	private boolean isMain;
	/**
	 * The framework recreates fragments through this constructor, and onCreate reads isMain back
	 * from the arguments.
	 */
	public MainSearchGroupFragment(){}
	
	public MainSearchGroupFragment(boolean isMain){
		this.isMain = isMain;
		Bundle args = new Bundle();
		args.putBoolean("isMain", isMain);
		setArguments(args);
	}
	/**
	 * Does nothing until onCreateView has created the adapter.
	 */
	public void clearData(){
		if (groups!=null && adapter!=null) {
			groups.clear();
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isMain = getArguments().getBoolean("isMain");
		// Registered here and unregistered in onDestroy, so searches are received for the whole
		// life of the fragment, not only while its view exists.
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(receiver, new IntentFilter("com.solralix.search.group.action"));
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.main_group_fragment, null);
		listView = (PullToRefreshListView)v.findViewById(R.id.main_group_listView);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Resetting to offset 0 and emptying the list makes the refreshed results replace
				// the old ones instead of being appended.
				start = 0;
				groups.clear();
				adapter.notifyDataSetChanged();
				request();
				
			}
		});
		groupListView = listView.getRefreshableView();
		adapter = new SearchGroupListAdapter(getActivity(), groups, isMain);
		groupListView.setAdapter(adapter);
		groupListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// load the next page once the list has stopped at its last item
					if (view.getCount() - 1 == view.getLastVisiblePosition()) {
						// No next page loads before a first search has created a task, or while
						// one is still running, so two pages never load at once.
						if (task != null && task.getStatus() != AsyncTask.Status.RUNNING) {
							if(groups.size() >= 10) {
								// With 20 items shown, the next request asks for items from offset
								// 20.
								start = groups.size();
								request();
							}
						}
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		return v;
	}

	private void request() {
		// The page size of 10 matches the groups.size() >= 10 check that allows paging.
		task = new SearchGroupTask(key, start, 1, 10, new SearchGroupTask.GetGroupListCallback() {
			@Override
			public void onPostGroupList(List<Ftuan> group) {
				// Appends rather than replaces, so callers must clear groups before a request that
				// starts at offset 0.
				groups.addAll(group);
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
			}
		}, isMain);
		task.executeA(null,null);
	}
	BroadcastReceiver receiver = new  BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isClear = intent.getBooleanExtra("clear", false);
			// A running search for an old key is cancelled before start is reset.
			if(task != null && (task.getStatus() == AsyncTask.Status.RUNNING)){
				task.cancel(true);
			}
			start =0 ;
			// A clear broadcast only empties the list; the previous key is kept and no request is
			// made.
			if (isClear) {
				groups.clear();
			}else {
				key = intent.getStringExtra("key");
				groups.clear();
				request();
			}
			adapter.notifyDataSetChanged();
			
		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(receiver);
	}
}
