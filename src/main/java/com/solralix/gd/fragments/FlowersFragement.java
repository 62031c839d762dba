/*
 * Shows a paged list of users fetched by FreaderTask for an spid and a type, and opens the tapped
 * user's homepage through StubActivity. onCreate requests the first page at offset "0". Each
 * result goes to showData, which either appends users to visitors, the list the adapter reads, or
 * puts a no-data message in the footer. When scrolling reaches the last row and fewer users are
 * loaded than the reported total, the scroll listener requests the next page at offset
 * visitors.size(). mImageFetcher and adapter are inherited from UserListFragment.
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
import com.solralix.gd.entity.Freaders;
import com.solralix.gd.entity.Fuser;
import com.solralix.gd.http.task.FreaderTask;

import java.util.ArrayList;
import java.util.List;

public class FlowersFragement  extends UserListFragment {
	
	/**
	 * Backing list shared with the adapter. It only grows, so its size also serves as the offset
	 * of the next page.
	 */
	private List<Fuser> visitors = new ArrayList<Fuser>();

	private ListView freaderList;
	View footerView;
	/**
	 * Latest page result. Its getFreaderCount is the total that ends paging, and it stays null
	 * until a result arrives, which blocks paging.
	 */
	private Freaders freadersEntry;
	private String guid;
	private String spid;
	private int type;
	FreaderTask task;
	
	/**
	 * The bundle is kept as the fragment arguments and read back into fields in onCreate, so the
	 * values survive when the system recreates the fragment.
	 */
	public static FlowersFragement newInstance(Bundle bundle) {
		FlowersFragement fragment = new FlowersFragement();
		fragment.setArguments(bundle);
		fragment.guid = bundle.getString("guid");
		fragment.spid = bundle.getString("spid");
		fragment.type = bundle.getInt("type");
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			guid = args.getString("guid");
			spid = args.getString("spid");
			type = args.getInt("type");
		}
		// showData uses freaderList and footerView from onCreateView, so the result has to be
		// delivered after the view exists.
		task = new FreaderTask(spid, "0", 1, new FreaderTask.FreadersCallback() {
			
			@Override
			public void postFreaders(Freaders freadersEntry) {
				showData(freadersEntry);
			}
		}, type);
		task.executeA(null,null);
	}
	
	private void showData(Freaders entry){
		this.freadersEntry = entry;
		// An empty or missing page keeps the footer and replaces its loading text with the no-data
		// message.
		if (freadersEntry == null||freadersEntry.getFreaderCount()==0) {
			TextView footerTip = (TextView) footerView.findViewById(R.id.comment_footer_tip);
			footerTip.setText(SolraLixDragonApp.app.getString(R.string.no_data));
			return;
		}
		// The footer serves only as the loading indicator, so it is removed once any users arrive.
		freaderList.removeFooterView(footerView);
		visitors.addAll(freadersEntry.getfUsers());
		adapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vistor_fragment, null);
		freaderList = (ListView)view.findViewById(R.id.vistor_list);
		freaderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// Footer taps are ignored. Other positions index visitors directly because the
				// list has no header.
				if (view != footerView) {
					Intent intent = new Intent(getActivity(), StubActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("guid", visitors.get(position).getId());
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragmentclass", HomepageFragment.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		});
		
		freaderList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A fling pauses image loading. Any other state, including touch scrolling,
				// resumes it and may request more.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					mImageFetcher.setPauseWork(true);
	            } else {
	            	mImageFetcher.setPauseWork(false);
	            	// The next page loads only when the last row is visible, no task is running
	            	// and fewer users are loaded than the total. With 20 of 45 loaded, the request
	            	// uses offset "20".
	            	if (view.getCount()-1==view.getLastVisiblePosition()&&task.getStatus()!=AsyncTask.Status.RUNNING&&freadersEntry!=null
	            			&&visitors.size()<freadersEntry.getFreaderCount()) {
                        //加载更多
	            		task = new FreaderTask(spid, String.valueOf(visitors.size()), 1, new FreaderTask.FreadersCallback() {
	        				
	        				@Override
	        				public void postFreaders(Freaders freadersEntry) {
	        					showData(freadersEntry);
	        				}
	        			}, type);
	        			task.executeA(null,null);
		            }
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		// The footer is added before setAdapter, which older ListView versions require for footer
		// views.
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.foot_view, null);
		TextView footerTip = (TextView) footerView.findViewById(R.id.comment_footer_tip);
		footerTip.setText(SolraLixDragonApp.app.getString(R.string.loading_freaders));
		freaderList.addFooterView(footerView);
		// The adapter holds the same visitors list, so notifyDataSetChanged in showData shows the
		// appended users.
		adapter = new VisitorListAdapter(true, visitors, getActivity(), guid, mImageFetcher);
		freaderList.setAdapter(adapter);
		return view;
	}
}
