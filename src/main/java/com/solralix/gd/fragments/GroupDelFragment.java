/*
 * Shows a group's members in a pull-to-refresh grid so they can be picked and removed. Member
 * lists are loaded page by page with FanTuanMemberTask.GetFTMembersTask, and each load replaces
 * the adapter's list. The adapter reports each pick or unpick as a broadcast, and the receiver
 * keeps memberSelected and its label in step with those broadcasts. The confirm button runs
 * RemoveMemberTask and, on success, reloads the list, sets GroupMemberActivity.hasDelMember and
 * broadcasts the delete-member action.
 */
package com.solralix.gd.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.GroupMemberActivity;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.adapter.GroupMemberAdapter;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.http.task.FanTuanMemberTask;
import com.solralix.gd.utils.Utils;
import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshGridView;

public class GroupDelFragment extends Fragment {
	
	/**
	 * Group id passed to every task; set by newInstance and read back from the arguments in
	 * onCreateView when the field is empty.
	 */
	String ftid;
	
	PullToRefreshGridView refreshGridView;
	
	GridView gridView;
	
	TextView selectedNum;
	
	GroupMemberAdapter groupDelAdapter;
	
	ImageView selectOkButton;
	
	FanTuanMemberTask.GetFTMembersTask ftMembersTask;
	
	FanTuanMemberTask.RemoveMemberTask removeMemberTask;
	
	/**
	 * Running count of picked members, changed only by the receiver and reset to 0 after a
	 * successful removal; the confirm button checks it before doing anything.
	 */
	int memberSelected;
	
	/**
	 * ftid is kept in a field and also in the arguments bundle, so it is part of the saved
	 * arguments.
	 */
	public static GroupDelFragment newInstance(Bundle bundle, String ftid){
		GroupDelFragment f = new GroupDelFragment();
		bundle.putString("ftid", ftid);
		f.setArguments(bundle);
		f.ftid = ftid;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A fragment rebuilt by the system through its no-argument constructor has no ftid field
		// yet, so the saved arguments supply it.
		if (ftid == null && getArguments() != null) {
			ftid = getArguments().getString("ftid");
		}
		View view = inflater.inflate(R.layout.group_add, null);
		refreshGridView = (PullToRefreshGridView) view.findViewById(R.id.member_add_grid);
		gridView = refreshGridView.getRefreshableView();
		selectOkButton = (ImageView) view.findViewById(R.id.select_ok);
		
		// This screen uses no select-all, so both check-all views in the layout are hidden.
		view.findViewById(R.id.check_all).setVisibility(View.GONE);
		view.findViewById(R.id.check_all_text).setVisibility(View.GONE);
		
		selectedNum = (TextView) view.findViewById(R.id.selected_num);
		
		// Cleared on every view creation; only a successful removal below sets it to true again.
		GroupMemberActivity.hasDelMember = false;
		// The "$" in the selected string is replaced with the count, starting from the current
		// memberSelected.
		selectedNum.setText(SolraLixDragonApp.app.getText(R.string.selected).toString().replace("$", String.valueOf(memberSelected)));
		
		groupDelAdapter = new GroupMemberAdapter(getActivity(), GroupMemberAdapter.USERSTATE_ADMIN, GroupMemberAdapter.FROM_DEL);
		gridView.setAdapter(groupDelAdapter);
		
		// Pins the confirm button to the parent's right edge with a 10 dp right margin, converted
		// to pixels.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)selectOkButton.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.setMargins(0, 0, Utils.dip2px(SolraLixDragonApp.app, 10), 0);
		selectOkButton.setLayoutParams(params);
		
		// First page uses "0" as the start id, and its result replaces whatever the adapter held.
		ftMembersTask = new FanTuanMemberTask.GetFTMembersTask(getActivity(), ftid, "0", new FanTuanMemberTask.onGetMemberListener() {
			
			@Override
			public void onGetMembers(ArrayList<UserInfo> infos,int memCount) {
				groupDelAdapter.setInfos(infos);
				groupDelAdapter.notifyDataSetChanged();
			}
		});
		ftMembersTask.execute(null, null);
		
		refreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Loads the next page only when something is already listed, using the id of the
				// last shown member as the start id. An empty result keeps the current list and
				// shows a no-more-data toast.
				if (groupDelAdapter.getInfos().size() > 0) {
					ftMembersTask = new FanTuanMemberTask.GetFTMembersTask(getActivity(), ftid, groupDelAdapter.getInfos().get(groupDelAdapter.getInfos().size() - 1).getId(), new FanTuanMemberTask.onGetMemberListener() {
						@Override
						public void onGetMembers(ArrayList<UserInfo> infos,int memCount) {
							if (infos.size() > 0) {
								groupDelAdapter.setInfos(infos);
								groupDelAdapter.notifyDataSetChanged();
							}
							else{
								Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
							}
						}
					});
					ftMembersTask.execute(null, null);
				}
				// Runs right after the task is started, not when its result arrives.
				refreshGridView.onRefreshComplete();
			}
		});
		
		selectOkButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (memberSelected>0) {
					// The adapter's full member list is handed to the task as is.
					removeMemberTask = new FanTuanMemberTask.RemoveMemberTask(getActivity(), ftid, groupDelAdapter.getInfos(), new FanTuanMemberTask.onRemoveMemberListener() {
						
						@Override
						public void onRemoveMember(boolean result) {
							if (result) {
								Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.kick_success), Toast.LENGTH_SHORT).show();
								// After a success the counter and its label start over at zero,
								// and the static flag records that a member was removed.
								memberSelected = 0;
								GroupMemberActivity.hasDelMember = true;
								selectedNum.setText(SolraLixDragonApp.app.getText(R.string.selected).toString().replace("$", String.valueOf(memberSelected)));
								// Reloads starting after the last listed member. If that comes
								// back empty, a second load starts again from "0".
								ftMembersTask = new FanTuanMemberTask.GetFTMembersTask(getActivity(), ftid, groupDelAdapter.getInfos().get(groupDelAdapter.getInfos().size() - 1).getId(), new FanTuanMemberTask.onGetMemberListener() {
									
									@Override
									public void onGetMembers(ArrayList<UserInfo> infos,int memCount) {
										if (infos.size() > 0) {
											groupDelAdapter.setInfos(infos);
											groupDelAdapter.notifyDataSetChanged();
										}
										else{
											ftMembersTask = new FanTuanMemberTask.GetFTMembersTask(getActivity(), ftid, "0", new FanTuanMemberTask.onGetMemberListener() {
												@Override
												public void onGetMembers(ArrayList<UserInfo> infos,int memCount) {
													groupDelAdapter.setInfos(infos);
													groupDelAdapter.notifyDataSetChanged();
												}
											});
											ftMembersTask.execute(null, null);
										}
										// Sent once the first reload answers, whether its result
										// was empty or not.
										Intent intent = new Intent("com.solralix.group.delmember.action");
										getActivity().sendBroadcast(intent);
									}
								});
								ftMembersTask.execute(null, null);
							}
							else{
								Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.kick_fail), Toast.LENGTH_SHORT).show();
							}
						}
					});
					removeMemberTask.execute(null, null);
				}
				else{
					Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.select_none), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Listens for the adapter's pick and unpick broadcasts for as long as the fragment lives.
		getActivity().registerReceiver(receiver, new IntentFilter(GroupMemberAdapter.DEL_MEMBER_SELECTED));
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra counts as false. For example, two picks and one unpick give 1 + 1 -
			// 1 = 1.
			boolean isSelected = intent.getBooleanExtra("isSelected", false);
			if (isSelected) {
				memberSelected ++;
			}else{
				memberSelected --;
			}
			selectedNum.setText(SolraLixDragonApp.app.getText(R.string.selected).toString().replace("$", String.valueOf(memberSelected)));
		}
	};
}
