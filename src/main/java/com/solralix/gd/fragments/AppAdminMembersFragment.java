/*
 * Lists an app's administrators and opens a member's home page when a row is tapped. onCreate
 * starts GetAdminMembersTask, whose callback passes the users to showData. showData appends them
 * to the follows list behind the VisitorListAdapter. If no users came back, it instead changes the
 * footer from the loading text to the no_master text.
 */
package com.solralix.gd.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.gd.R;
import com.solralix.gd.StubActivity;
import com.solralix.gd.adapter.VisitorListAdapter;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.http.task.GetAdminMembersTask;

import java.util.ArrayList;
import java.util.List;

public class AppAdminMembersFragment extends UserListFragment {

	private ListView followList;
	View footerView;
	GetAdminMembersTask task;
	private List<UserInfo> follows = new ArrayList<UserInfo>();

	public static AppAdminMembersFragment newInstance() {
		return new AppAdminMembersFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		task = new GetAdminMembersTask(new GetAdminMembersTask.GetAdminsListener() {

			@Override
			public void onPostAdmins(List<UserInfo> user) {
				// showData touches followList and footerView, so this callback must arrive after
				// onCreateView has run.
				showData(user);
			}
		});
		task.executeA(null, null);
	}

	private void showData(List<UserInfo> users) {
		if (users != null && users.size() != 0) {
			// The loading footer is removed only when users arrive; otherwise it stays to show the
			// empty message.
			followList.removeFooterView(footerView);
			follows.addAll(users);
			adapter.notifyDataSetChanged();
		} else {
			((TextView) footerView.findViewById(R.id.comment_footer_tip))
					.setText(R.string.no_master);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vistor_fragment, null);
		followList = (ListView) view.findViewById(R.id.vistor_list);
		followList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The footer is the only row after the list items, so any other position indexes
				// follows directly.
				if (view != footerView) {
					Intent intent = new Intent(getActivity(), StubActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("guid", follows.get(position).getId());
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragmentclass", HomepageFragment.class);
					startActivity(intent);
				}
			}
		});
		footerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.foot_view, null);
		((TextView) footerView.findViewById(R.id.comment_footer_tip))
				.setText(R.string.loading);
		// Added before setAdapter, which older ListView versions require for footers.
		followList.addFooterView(footerView);
		adapter = new VisitorListAdapter(follows, getActivity(), "");
		followList.setAdapter(adapter);
		return view;
	}
}
