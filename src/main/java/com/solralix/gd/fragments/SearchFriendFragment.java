/*
 * Lets the user search for friends and pick from a paged, checkable result list; the picks are
 * read back through getCheckedList. An ImageFetcher created in onCreate loads avatars and is
 * paused, flushed and closed along with the fragment's lifecycle. A request is sent as soon as the
 * view is built, again on each search click, and again when the list comes to rest on its last
 * row. Each request gets a new id. Its callback appends results only if no newer request has
 * started, then marks users who are already checked in the adapter.
 */
package com.solralix.gd.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.example.android.bitmapfun.util.Utils;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.adapter.CheckUserAdapter;
import com.solralix.gd.data.OptionalUser;
import com.solralix.gd.http.task.SearchFriendTask;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendFragment extends Fragment {

	private TextView search;
	private EditText searchEditText;
	private ListView userListView;
	private List<OptionalUser> users = new ArrayList<OptionalUser>();
	private CheckUserAdapter adapter;

	private String searchContent = "";
	private String start = "0";
	private SearchFriendTask task;
	/**
	 * Incremented once per request. Callbacks compare the id they captured against it so that
	 * stale results are dropped.
	 */
	private int requestId = 0;

	private ImageFetcher mImageFetcher;


	public static SearchFriendFragment newInstance() {
		return new SearchFriendFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initImageFetcher();
	}
	private void initImageFetcher(){
		// The ImageFetcher takes care of loading images into our ImageView children asynchronously
		mImageFetcher = new ImageFetcher(SolraLixDragonApp.app, 100);
		mImageFetcher.setLoadingImage(R.drawable.default_user);
		// This uses getActivity(), which is available in onCreate because the fragment is attached
		// by then.
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), Utils.getImageCacheParams(SolraLixDragonApp.app, "thumbs"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.search_fans,null);
		findViews(v);
		// The first request uses searchContent, which is still empty at that point, with offset
		// "0".
		request();
		
		return v;
	}

	private void findViews(View v){
		search = (TextView) v.findViewById(R.id.searchfans);
		searchEditText = (EditText) v.findViewById(R.id.search_fans_input);
		userListView = (ListView) v.findViewById(R.id.search_list);
		adapter = new CheckUserAdapter(users, getActivity(),mImageFetcher);
		userListView.setAdapter(adapter);
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The input is not checked for blank text here; a blank query still resets the
				// list and sends a request.
				start = "0";
				users.clear();
				adapter.notifyDataSetChanged();
				searchContent = searchEditText.getText().toString().trim();
				request();
			}
		});

		userListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_FLING){
					mImageFetcher.setPauseWork(true);
				}else {
					mImageFetcher.setPauseWork(false);
					// load the next page when the list rests at its last row
					if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&view.getLastVisiblePosition()==view.getCount()-1&&task.getStatus()!=AsyncTask.Status.RUNNING&&users.size()>=20){
						// Example: with 40 users loaded, start becomes "40". A first page shorter
						// than 20 never triggers paging.
						start = String.valueOf(users.size());
						request();
					}

				}				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void request(){
		// Example: a search click while request 1 is pending makes the id 2. When request 1's
		// results arrive, 1 != 2, so they are discarded.
		final int id = ++requestId;
		task = new SearchFriendTask(getActivity(), searchContent, start, new SearchFriendTask.SearchFriendsCallback() {
			
			@Override
			public void onPostFriends(List<OptionalUser> users) {
				if(id!=requestId){
					return;
				}
				SearchFriendFragment.this.users.addAll(users);
				// This runs after addAll so the new rows get their check flags before the adapter
				// redraws.
				addHasCheckStatus();
				adapter.notifyDataSetChanged();	
			}
		});
		task.executeA(null,null);
	}
    
	// marks newly loaded users that were already checked in the adapter
	private synchronized void addHasCheckStatus(){
		// Compares every loaded user with every checked one by user id, for example 40 users and 3
		// checked gives 120 comparisons. A match sets check to true; nothing is set back to false
		// here.
		ArrayList<OptionalUser> tempList = adapter.getMyCheckedList();
		if(tempList.size()>0){
			for(int i=0; i<users.size(); i++){
				OptionalUser iuser = users.get(i);
				for(int j=0; j<tempList.size(); j++){
					OptionalUser juser = tempList.get(j);
					if(juser.getUser().getId().equals(iuser.getUser().getId())){
						users.get(i).setCheck(true);
					}
				}
			}
		}
	}

	public ArrayList<OptionalUser> getCheckedList(){
		// Callers asking before onCreateView has built the adapter get a new empty list.
		return adapter!=null?adapter.getMyCheckedList():new ArrayList<OptionalUser>();
	}

	@Override
	public void onPause() {
		super.onPause();
		mImageFetcher.setPauseWork(false);
		// Pending image work is told to exit early while paused; onResume clears the flag again.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onResume() {
		super.onResume();
		mImageFetcher.setExitTasksEarly(false);
		// When the fragment returns, the rows are redrawn, provided the adapter has been created.
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(task!=null&&task.getStatus()==AsyncTask.Status.RUNNING){
			task.cancel(true);
			task = null;
		}
		// The image cache is closed whatever state the task is in.
		mImageFetcher.closeCache();
	}

}
