/*
 * Lists the visitors of the user whose id is in the "guid" argument. It extends UserListFragment.
 * onCreate starts one GetVisitorsTask whose callback calls showData, and onCreateView adds a
 * footer that shows a loading tip until data arrives. A non-empty result removes the footer and
 * appends users to the list shared with VisitorListAdapter. A null or empty result keeps the
 * footer and changes its text to the no-visitors message. No further pages are requested.
 */
package com.solralix.gd.fragments;

import android.content.Intent;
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
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.entity.Visitors;
import com.solralix.gd.http.task.GetVisitorsTask;

import java.util.ArrayList;
import java.util.List;

public class VistorFragment extends UserListFragment {

	private ListView vistorList;
	private List<UserInfo> visitors = new ArrayList<UserInfo>();
	View footerView;
	String guid;
	private Visitors visitorEntry;
	GetVisitorsTask task;

	/**
	 * args are kept as fragment arguments, and guid is also read from them into a field.
	 */
	public static VistorFragment newInstance(Bundle args) {
		final VistorFragment f = new VistorFragment();
		f.setArguments(args);
		f.guid = args.getString("guid");
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads guid again from the arguments, so a fragment recreated by the system through the
		// no-argument constructor still has it.
		guid = getArguments().getString("guid");
		// visitors is empty at this point, so the request starts at "0".
		task = new GetVisitorsTask(guid, String.valueOf(visitors.size()),
				false, getActivity(), new GetVisitorsTask.VisitorsCallback() {
					
					@Override
					public void getVisitors(Visitors users) {
						showData(users);
					}
				});
		task.executeA(new Void[]{null,null});
	}

	private void showData(Visitors users) {
		this.visitorEntry = users;
		if(visitorEntry!=null&&visitorEntry.getVisicount()!=0){
			// The footer is removed once data exists, so only visitor rows remain.
			vistorList.removeFooterView(footerView);
			visitors.addAll(visitorEntry.getUsers());
			adapter.notifyDataSetChanged();
		}else {
			((TextView)footerView.findViewById(R.id.comment_footer_tip)).setText(SolraLixDragonApp.app.getString(R.string.no_recent_visitors));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vistor_fragment, null);
		vistorList = (ListView) view.findViewById(R.id.vistor_list);
		vistorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Taps on the footer are ignored. For other rows, position indexes visitors
				// directly, since the footer comes after them.
				if(view!=footerView){
					Intent intent = new Intent(getActivity(),
							StubActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("guid", visitors.get(position).getId());
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragmentclass",
							HomepageFragment.class);
					// If a StubActivity is already in the task, it is brought forward and the
					// activities above it are closed.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);

				}
			}
		});
		vistorList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading through mImageFetcher pauses only during a fling and resumes on
				// touch scroll or idle.
				if (scrollState == SCROLL_STATE_FLING) {
					mImageFetcher.setPauseWork(true);
				} else {
					mImageFetcher.setPauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		// The footer is added before setAdapter below, because older Android versions throw when
		// addFooterView follows setAdapter.
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.foot_view, null);
		((TextView)footerView.findViewById(R.id.comment_footer_tip)).setText(SolraLixDragonApp.app.getString(R.string.loading_visitors));
		vistorList.addFooterView(footerView);

		adapter = new VisitorListAdapter(visitors, getActivity(), guid, mImageFetcher);
		vistorList.setAdapter(adapter);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
