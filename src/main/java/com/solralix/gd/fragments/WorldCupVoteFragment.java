/*
 * Shows two groups of votes in an expandable list and loads them through GetVoteListTask. A pull
 * or the first view starts a full reload that replaces groupVotes. Scrolling idle to the bottom
 * appends the next page to group 1 only. The adapter is built on the same groupVotes list, so the
 * callbacks change it in place and call notifyDataSetChanged instead of swapping lists. A local
 * broadcast of UPDATE_VOTE_ACTION replaces a single vote in group 0, and the receiver stays
 * registered from onCreate to onDestroy.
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
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.adapter.VoteListAdapter;
import com.solralix.gd.entity.Vote;
import com.solralix.gd.http.task.GetVoteListTask;
import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class WorldCupVoteFragment extends Fragment {

	PullToRefreshExpandableListView pullToRefrshView;
	/**
	 * Never reassigned, because VoteListAdapter holds this exact list; index 0 and index 1 are the
	 * two groups the code reads.
	 */
	List<List<Vote>> groupVotes=new ArrayList<List<Vote>>();
	ExpandableListView expandableListView;
	VoteListAdapter mAdapter;
	GetVoteListTask mTask;
	/**
	 * Action senders must use so that updateReceiver gets the broadcast; the intent carries a
	 * "vid" long and a "vote" Vote.
	 */
	public static final String UPDATE_VOTE_ACTION="com.solralix.update_vote_action";


	public static WorldCupVoteFragment newInstance(){
		return new WorldCupVoteFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =inflater.inflate(R.layout.worldcup_vote, null);
		pullToRefrshView=(PullToRefreshExpandableListView)view.findViewById(R.id.vote_list);
		pullToRefrshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				request(-1, 0, false);	
			}
		});
		// The first load starts before mAdapter exists; the callback reads mAdapter only when
		// results arrive.
		request(-1, 0, false);	
		expandableListView = pullToRefrshView.getRefreshableView();
		mAdapter=new VoteListAdapter(groupVotes, getActivity());
		expandableListView.setAdapter(mAdapter);
		expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition()==view.getCount()-1) {
						// Load-more is attempted only when the list is idle (state 0) at its last
						// row, and the second group already holds at least 20 votes, meaning a
						// full page. It is skipped unless groupVotes has at least two groups.
						if (groupVotes.size()>1&&groupVotes.get(1)!=null&&groupVotes.get(1).size()!=0&&groupVotes.get(1).size()>=20
								&&mTask.getStatus()!=AsyncTask.Status.RUNNING) {
							// The current size of group 1 goes in as expStart, which the task
							// takes as its first argument, so the next page starts after the rows
							// already loaded.
							request(0, groupVotes.get(1).size(), true);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {		
			}
		});
		expandGroup();
		return view;
	}

	/**
	 * Called after each data change so that groups added by a reload are shown open.
	 */
	private void expandGroup(){
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			expandableListView.expandGroup(i);
		}
	}
	
	/**
	 * The argument order is swapped when building the task: expStart comes first, then curSize.
	 */
	private void request(int curSize,int expStart,boolean loadmore){
		mTask=new GetVoteListTask(expStart,curSize,loadmore, new GetVoteListTask.GetVoteListListener() {

			@Override
			public void onPostVoteList(List<List<Vote>> votes, boolean loadmore) {
				// A full reload replaces both groups. If both come back empty, the old list is
				// cleared and the adapter is notified.
				if (!loadmore) {
					groupVotes.clear();
					if (votes.get(0).size()==0&&votes.get(1).size()==0) {
						Toast.makeText(SolraLixDragonApp.app, R.string.no_data, Toast.LENGTH_SHORT).show();
						mAdapter.notifyDataSetChanged();
					}else{
						groupVotes.addAll(votes);
						mAdapter.notifyDataSetChanged();
					}
				}else{
					// On load-more only group 1 is appended; group 0 from the last full reload is
					// left as it is.
					if (votes.get(1).size()==0) {
						Toast.makeText(SolraLixDragonApp.app, R.string.no_more_data, Toast.LENGTH_SHORT).show();
					}else{
						groupVotes.get(1).addAll(votes.get(1));
						mAdapter.notifyDataSetChanged();
					}
				}
				// Runs for every result, empty or not, so the spinner always closes.
				expandGroup();
				pullToRefrshView.onRefreshComplete();
			}
			
			@Override
			public void onError() {
				// On error groupVotes is left unchanged; only a toast is shown and the spinner is
				// stopped.
				Toast.makeText(SolraLixDragonApp.app, R.string.get_data_fail, Toast.LENGTH_SHORT).show();
				pullToRefrshView.onRefreshComplete();
			}
		});		
		mTask.executeA(null,null);
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes the spinner and cancels any task, so a late result is less likely to touch a view
		// that is gone.
		pullToRefrshView.onRefreshComplete();
		if (mTask!=null) {
			mTask.cancel(true);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here instead of in onCreateView keeps updates coming in while the view is
		// rebuilt; onDestroy undoes it.
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(updateReceiver, new IntentFilter(UPDATE_VOTE_ACTION));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(updateReceiver);
	}

	BroadcastReceiver updateReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "vid" extra reads as 0.
			long vid = intent.getLongExtra("vid", 0);
			Vote vote = (Vote) intent.getSerializableExtra("vote");
			// The isEmpty check skips the loop before the first load has filled groupVotes; the
			// loop keeps going after a match, so every entry with that vid is replaced.
			for (int i = 0; !groupVotes.isEmpty() && i < groupVotes.get(0).size(); i++) {
				if (vid == groupVotes.get(0).get(i).getVid()) {
					groupVotes.get(0).set(i, vote);
					mAdapter.notifyDataSetChanged();
				}
			}					
		}
	};

}
