/*
 * Searches users by nickname and pages through the results in a list. A click on the search view
 * checks the trimmed input, cancels any running SearchFansTask, resets the offset and the list,
 * then calls request(). When the list comes to rest on its last row, the next page is requested
 * using the current list size as the offset. Each task's callback appends its page to the shared
 * users list, refreshes the adapter and hides the soft keyboard. Tapping a row opens
 * HomepageFragment inside StubActivity with that user's id.
 */
package com.solralix.gd.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.StubActivity;
import com.solralix.gd.adapter.VisitorListAdapter;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.http.task.SearchFansTask;

import java.util.List;

public class SearchFansFragment extends UserListFragment {

	private View search;
	private EditText searchContent;
	private ListView fansList;
	/**
	 * Backing list handed to the adapter. It is cleared in place on a new search and appended to
	 * by each page, so the adapter keeps the same reference throughout.
	 */
	private List<UserInfo> users = new ArrayList<UserInfo>();
	private View footerView;

	private String searchNick = "";
	/**
	 * Offset sent with each request, kept as a string: "0" for a new search, otherwise the number
	 * of users already loaded.
	 */
	private String start = "0";
	private SearchFansTask task;


	public static SearchFansFragment newInstance() {
		return new SearchFansFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.search_fans,null);
		findViews(v);
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Null, empty or whitespace-only input only shows a toast; no request is sent.
				if(searchContent.getText()!=null&&!searchContent.getText().toString().trim().equals("")){
					if(task!=null){
						// The earlier search's task is stopped before the offset and list are
						// reset for the new nickname.
						task.cancel(true);
					}
					start = "0";
					users.clear();
					adapter.notifyDataSetChanged();
					searchNick = searchContent.getText().toString().trim();
					request();
				}else {
					Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.empty_msg), Toast.LENGTH_SHORT).show();
				}
			}
		});
		// adapter and mImageFetcher are not declared here, so they come from UserListFragment. The
		// adapter is built after findViews so that fansList already exists.
		adapter = new VisitorListAdapter(users, getActivity(),SolraLixDragonApp.user.getId(),mImageFetcher);
		fansList.setAdapter(adapter);
		fansList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_FLING){
					// Image loading pauses during a fling and resumes on any other scroll state.
					mImageFetcher.setPauseWork(true);
				}else {
					mImageFetcher.setPauseWork(false);
					// load the next page when the list rests at its last row
					if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&view.getCount()-1==view.getLastVisiblePosition()&&task.getStatus()!=AsyncTask.Status.RUNNING&&users.size()>=Integer.parseInt("20")){
						// Example: after two full pages users.size() is 40, so the next request
						// asks from offset "40". With fewer than 20 users loaded, the first page
						// was short and no further page is asked for.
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

		fansList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows other than footerView open a profile, and position indexes users directly.
				if(view!=footerView){
					Intent detail = new Intent(getActivity(), StubActivity.class);
					Bundle b = new Bundle();
					b.putString("guid", users.get(position).getId());
					detail.putExtra("bundle", b);
					detail.putExtra("fragmentclass", HomepageFragment.class);
					detail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(detail);
				}
			}
		});
		return v;
	}

	private void request(){
		task = new SearchFansTask(getActivity(), searchNick, start, new SearchFansTask.SearchFansCallback() {
			
			@Override
			public void postFans(List<UserInfo> users) {
				// An empty page shows the same no-data toast whether it is the first page or a
				// later one. It still falls through to the adapter refresh.
				if(users.size() == 0){
					if(start.equals("0")){
						Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.no_data), Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.no_data), Toast.LENGTH_SHORT).show();
					}
				}
				// SearchFansFragment.this is needed because the callback parameter shadows the
				// users field.
				SearchFansFragment.this.users.addAll(users);
				adapter.notifyDataSetChanged();
				keyBoardCancle();
			}
		});
		task.executeA(null,null);
	}

	private void findViews(View v){
		search = v.findViewById(R.id.searchfans);
		searchContent = (EditText) v.findViewById(R.id.search_fans_input);
		fansList = (ListView) v.findViewById(R.id.search_list);
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only a task that is still running is cancelled and dropped.
		if(task!=null&&task.getStatus()==AsyncTask.Status.RUNNING){
			task.cancel(true);
			task = null;
		}
	}

	private void keyBoardCancle() {
		// peekDecorView may return null before the window has a decor, and in that case the
		// keyboard is left alone.
		View view = getActivity().getWindow().peekDecorView();  
		if (view != null) {  
			InputMethodManager inputmanger = (InputMethodManager) SolraLixDragonApp.app.getSystemService(Context.INPUT_METHOD_SERVICE);  
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);  
		}  
	}

}
