/*
 * Lists followers or followed users for a guid, chosen by followType, in pages fetched with
 * GetFollowsTask. onCreate requests the first page at offset follows.size(), which is 0 at that
 * point. showData either appends users to follows, the list the adapter reads, or writes an
 * empty-list message into the footer. When scrolling comes to rest on the last row and fewer users
 * are loaded than reported, the scroll listener requests the next page at the current size.
 * Tapping a user opens their homepage through StubActivity. mImageFetcher and adapter come from
 * UserListFragment.
 */
package com.solralix.gd.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.StubActivity;
import com.solralix.gd.adapter.VisitorListAdapter;
import com.solralix.gd.entity.Follows;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.http.task.GetFollowsTask;

import java.util.ArrayList;
import java.util.List;

public class FollowedFragment extends UserListFragment {

	/**
	 * Backing list shared with the adapter. Its size is the offset of the next request.
	 */
	private List<UserInfo> follows = new ArrayList<UserInfo>();
	private ListView followList;
	View footerView;
	/**
	 * Latest result. getCount is the total that ends paging, and it stays null until a result
	 * arrives, so no paging starts before then.
	 */
	private Follows followEntry;
	String guid;
	/**
	 * GetFollowsTask.FOLLOWME selects the fan texts. Any other value uses the followed texts.
	 */
	int followType;
	GetFollowsTask task;

	public static FollowedFragment newInstance(Bundle bundle) {
		FollowedFragment fragment = new FollowedFragment();
		fragment.setArguments(bundle);
		fragment.guid = bundle.getString("guid");
		fragment.followType = bundle.getInt("type");
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			guid = args.getString("guid");
			followType = args.getInt("type");
		}
		// showData touches followList and footerView, so the result has to arrive after
		// onCreateView has run.
		task = new GetFollowsTask(String.valueOf(follows.size()), new GetFollowsTask.FollowlistCallback() {

			@Override
			public void postFollows(Follows follows) {
				showData(follows);
			}
		}, guid, followType);
		task.executeA(null,null);
	}
	
	private void showData(Follows follows){
		this.followEntry = follows;
		// Success needs a non-null result with a non-zero count. Then the loading footer is
		// removed and the users are appended.
		if (followEntry != null && followEntry.getCount() != 0) {
			followList.removeFooterView(footerView);
			this.follows.addAll(followEntry.getUsers());
			adapter.notifyDataSetChanged();
		} else {
			// An empty or missing result keeps the footer and shows a message that matches
			// followType.
			if (followType == GetFollowsTask.FOLLOWME) {
				TextView footerTip = (TextView) footerView.findViewById(R.id.comment_footer_tip);
				footerTip.setText(SolraLixDragonApp.app.getString(R.string.no_fans));
			}else {
				TextView footerTip = (TextView) footerView.findViewById(R.id.comment_footer_tip);
				footerTip.setText(SolraLixDragonApp.app.getString(R.string.no_followed));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vistor_fragment, null);
		followList = (ListView) view.findViewById(R.id.vistor_list);
		followList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// Footer taps do nothing. Positions map straight to follows because there is no
				// header.
				if (view != footerView) {
					Intent intent = new Intent(getActivity(), StubActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("guid",  follows.get(position).getId());
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragmentclass", HomepageFragment.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		});
		
		followList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
					// A fling pauses image loading. Every other state resumes it.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					mImageFetcher.setPauseWork(true);
	            } else {
	            	mImageFetcher.setPauseWork(false);
	            	// Unlike FlowersFragement, paging is checked only once scrolling is idle, not
	            	// during touch scrolling.
	            	if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
	            		// Requires the last row visible, no running task, a known total and more
	            		// users to fetch. With 20 of 45 loaded, the request uses offset "20".
	            		if (view.getCount()-1==view.getLastVisiblePosition()&&task.getStatus()!=AsyncTask.Status.RUNNING&&followEntry!=null
		    					&&follows.size()<followEntry.getCount()) {
			                //加载更多
		    				task = new GetFollowsTask(String.valueOf(follows.size()), new GetFollowsTask.FollowlistCallback() {
		    					
		    					@Override
		    					public void postFollows(Follows follows) {
		    						showData(follows);
		    					}
		    				}, guid, followType);
		    				task.executeA(null,null);
			            }
					}
            	}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
					
			}
		});

		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.foot_view, null);
		// The footer starts with a loading text for fans or for followed users. showData replaces
		// it if the result is empty.
		if (followType == GetFollowsTask.FOLLOWME) {
			TextView footerTip = (TextView) footerView.findViewById(R.id.comment_footer_tip);
			footerTip.setText(SolraLixDragonApp.app.getString(R.string.loading_fans));
		}else {
			TextView footerTip = (TextView) footerView.findViewById(R.id.comment_footer_tip);
			footerTip.setText(SolraLixDragonApp.app.getString(R.string.loading_followed));
		}
		// The footer is added before setAdapter, which older ListView versions require for footer
		// views.
		followList.addFooterView(footerView);
		// The adapter shares the follows list, so notifyDataSetChanged shows the appended users.
		adapter = new VisitorListAdapter(follows, getActivity(), guid, mImageFetcher);
		followList.setAdapter(adapter);
		return view;
	}
}
