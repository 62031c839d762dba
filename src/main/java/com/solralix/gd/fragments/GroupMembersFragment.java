/*
 * Shows the members of one group in a paged list. onCreate fetches the first page, and showData
 * appends each page to visitors and refreshes the inherited adapter. A scroll listener fetches the
 * next page when the list comes to rest at its end, keyed by the id of the last loaded member.
 * Tapping a member opens that user's home page in StubActivity. showData uses footerView and
 * gourpMemberList, which onCreateView sets, so results are expected after the view exists.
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
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.http.task.FanTuanMemberTask;

import java.util.List;

public class GroupMembersFragment extends UserListFragment {
	private String guid;
	private String ftid;
	private ListView gourpMemberList;
	/**
	 * A new task replaces this one for every page, and its status gates the next fetch in the
	 * scroll listener.
	 */
	private FanTuanMemberTask.GetFTMembersTask task;
	/**
	 * Every loaded member in order; the adapter is given this list, and click positions index into
	 * it.
	 */
	private List<UserInfo> visitors = new ArrayList<UserInfo>();
	View footerView;
	/**
	 * The total reported with each page; paging stops once visitors holds this many.
	 */
	private int totalMemberCount = 0;
	
	/**
	 * Copies guid and ftid into fields and also stores the bundle as arguments, so onCreate can
	 * restore them when the system recreates the fragment from its arguments alone.
	 */
	public static GroupMembersFragment newInstance(Bundle bundle){
		GroupMembersFragment fragment = new GroupMembersFragment();
		fragment.guid = bundle.getString("guid");
		fragment.ftid = bundle.getString("ftid");
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			guid = getArguments().getString("guid");
			ftid = getArguments().getString("ftid");
		}
		// The first request passes "0" where later pages pass the last loaded member's id.
		task = new FanTuanMemberTask.GetFTMembersTask(getActivity(), ftid, "0", new FanTuanMemberTask.onGetMemberListener() {
			
			@Override
			public void onGetMembers(ArrayList<UserInfo> users,int totalCount) {
				showData(users,totalCount);
			}
		});
		task.execute(null,null);
	}
	private void showData(ArrayList<UserInfo> users,int totalCount){
		totalMemberCount = totalCount;
		// With no members the footer stays and its text switches from the loading tip to the empty
		// tip. Otherwise the footer is dropped and the page appended: with a total of 45 and 20
		// users returned, visitors holds 20 and the rest follow on scroll.
		if (totalCount == 0) {
			TextView tipText = (TextView)footerView.findViewById(R.id.comment_footer_tip);
			tipText.setText(SolraLixDragonApp.app.getString(R.string.no_group_member));
		}else {
			gourpMemberList.removeFooterView(footerView);
			visitors.addAll(users);
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.vistor_fragment, null);

		gourpMemberList = (ListView) view.findViewById(R.id.vistor_list);
		gourpMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// The footer is a list row too; skipping it keeps position a valid index into
				// visitors.
				if (itemView != footerView) {
					Intent intent = new Intent(getActivity(),
							StubActivity.class);
					Bundle b = new Bundle();
					b.putString("guid", visitors.get(position).getId());
					intent.putExtra("bundle", b);
					intent.putExtra("fragmentclass", HomepageFragment.class);
					// If a StubActivity already runs in this task, the activities above it are
					// closed instead of stacking another copy on top.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}

			}
		});

		gourpMemberList.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading pauses during a fling and resumes in any other scroll state.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
					mImageFetcher.setPauseWork(true);
				else {
					mImageFetcher.setPauseWork(false);
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						// Fires only at rest on the last row (the footer while it exists), with no
						// request running, at least one member loaded and fewer than
						// totalMemberCount loaded. For example, with 20 of 45 loaded, the id of
						// visitors.get(19) becomes the next cursor.
						if (view.getCount() - 1 == view.getLastVisiblePosition()
								&& task.getStatus() != AsyncTask.Status.RUNNING&&visitors.size()>0) {
							if(visitors.size()<totalMemberCount){
								// load the next page starting after the last loaded member
								task = new FanTuanMemberTask.GetFTMembersTask(getActivity(), ftid, visitors.get(visitors.size() - 1).getId(), new FanTuanMemberTask.onGetMemberListener() {
									
									@Override
									public void onGetMembers(ArrayList<UserInfo> users, int totalCount) {
										showData(users,totalCount);
									}
								});
								task.execute(null,null);
							}
						}
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// The footer is added before setAdapter, because older ListView versions reject footers
		// added after an adapter is set.
		footerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.foot_view, null);
		TextView tipText = (TextView)footerView.findViewById(R.id.comment_footer_tip);
		tipText.setText(SolraLixDragonApp.app.getString(R.string.loading_group_member));
		gourpMemberList.addFooterView(footerView);

		// Assigns the adapter field that showData refreshes; it is given visitors, which showData
		// only appends to before notifying.
		adapter = new VisitorListAdapter(visitors, getActivity(), guid,mImageFetcher);
		gourpMemberList.setAdapter(adapter);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


}
