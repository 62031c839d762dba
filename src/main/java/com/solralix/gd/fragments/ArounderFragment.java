/*
 * Shows a paged list of nearby users. onCreate starts a GetNeighbourTask at offset 0, and its
 * callback hands the response to showData. showData either turns the footer into a "no neighbours"
 * tip or removes the footer, appends the users to the visitors list shared with the adapter, and
 * refreshes it. The scroll listener requests the next page, using the current list size as the
 * offset, until the count reported by the last response is reached. Tapping a user opens
 * HomepageFragment inside StubActivity for that user's id.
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
import com.solralix.gd.entity.Aroundusers;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.http.task.GetNeighbourTask;

import java.util.ArrayList;
import java.util.List;

public class ArounderFragment extends UserListFragment {

	private ListView arounderList;
	
	/**
	 * Backing list shared with VisitorListAdapter; pages are appended here, so its size is also
	 * the offset sent with the next request.
	 */
	private List<UserInfo> visitors = new ArrayList<UserInfo>();
	GetNeighbourTask task;
	View footerView;
	String guid,fromString;
	
	/**
	 * Last response received; its user count is the total that later page requests are compared
	 * against.
	 */
	private Aroundusers ArounderEntry;

	/**
	 * Only guid is read from args; it is kept on the field and later handed to VisitorListAdapter.
	 */
	public static ArounderFragment newInstance(Bundle args){
		ArounderFragment fragment = new ArounderFragment();
		fragment.guid = args.getString("guid");
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		// visitors is still empty here, so the offset sent is "0".
		task = new GetNeighbourTask(String.valueOf(visitors.size()),getActivity(),new GetNeighbourTask.NeighbourCallback() {
			
			@Override
			public void getNeighbour(Aroundusers aroundusers) {
				showData(aroundusers);
			}
		});
			task.executeA(null,null);
	}

	/**
	 * Relies on footerView and arounderList, which are set in onCreateView.
	 */
	private void showData(Aroundusers Aroundusers){
			ArounderEntry = Aroundusers;
			// A null response or a count of zero keeps the footer in the list and only changes its
			// tip text.
			if(ArounderEntry == null||ArounderEntry.getArounduserscount()==0){
				TextView textView =  (TextView)footerView.findViewById(R.id.comment_footer_tip);
				textView.setText(SolraLixDragonApp.app.getString(R.string.no_neiber));
				return;
			}
			arounderList.removeFooterView(footerView);
			// Appends to the list the adapter already holds, so notifying it is enough to show the
			// new rows.
			visitors.addAll(ArounderEntry.getUsers());
			adapter.notifyDataSetChanged();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vistor_fragment, null);
		arounderList = (ListView) view.findViewById(R.id.vistor_list);



		arounderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,long id) {
				// The footer is also a clickable row; skipping it keeps pos a valid index into
				// visitors.
				if(view!=footerView){
					Intent intent = new Intent(getActivity(),	StubActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("guid", visitors.get(pos).getId());
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragmentclass", HomepageFragment.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);		
				}

			}
		});		

		arounderList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading is paused during a fling and resumed once the list slows or stops.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {

					mImageFetcher.setPauseWork(true);

				} else {

					mImageFetcher.setPauseWork(false);

					// load the next page once the list is scrolled to its end
					if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&&(view.getCount()-1 == view.getLastVisiblePosition())
							&& task.getStatus() != AsyncTask.Status.RUNNING
							&&ArounderEntry!=null
							&&visitors.size()<ArounderEntry.getArounduserscount()){
						
						// For example, with 20 users loaded and a reported count of 45, this
						// requests offset "20".
						task = new GetNeighbourTask(String.valueOf(visitors.size()),getActivity(),new GetNeighbourTask.NeighbourCallback() {
							
							@Override
							public void getNeighbour(Aroundusers aroundusers) {
								showData(aroundusers);
							}
						});
							task.executeA(null,null);
					}
				
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});



		// The footer shows a loading tip until showData replaces it or removes it, and it is added
		// before setAdapter.
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.foot_view,null);
		TextView textView = (TextView)footerView.findViewById(R.id.comment_footer_tip);
		textView.setText(SolraLixDragonApp.app.getString(R.string.loading_neiber));
		arounderList.addFooterView(footerView);

		adapter = new VisitorListAdapter(visitors, getActivity(),guid,mImageFetcher);

		arounderList.setAdapter(adapter);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
