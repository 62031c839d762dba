/*
 * Lists fans who can be invited to the fan group ftid, lets an admin select some and sends the
 * invitation. GetFansToInviteTask fills GroupMemberAdapter, first from "0" and later starting from
 * the last shown user's id; a pull, a successful invite and a member-deleted broadcast each
 * trigger such a fetch. memberSelected is the shared selection count, kept in step by the
 * select-all box and by per-item broadcasts, and shown with "$" replaced in the selected string.
 * InviteToFanTask runs only when something is selected and the group is not full, and its result
 * code picks a toast.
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
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.GroupMemberActivity;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.adapter.GroupMemberAdapter;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.Ftuan;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.http.task.FanTuanMemberTask;
import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshGridView;

public class GroupAddFragment extends Fragment {
	/**
	 * userState and ftid are kept in the arguments with ftuan, so a fragment the system
	 * recreates reads them back; args must hold a Serializable Ftuan under "ftuan".
	 */
	public static GroupAddFragment newInstance(Bundle args,int userState,String ftid){
		GroupAddFragment f = new GroupAddFragment();
		Bundle b = new Bundle(args);
		b.putInt("userState", userState);
		b.putString("ftid", ftid);
		f.setArguments(b);
		f.userState = userState;
		f.ftid = ftid;
		f.ftuan = (Ftuan) args.getSerializable("ftuan");
		return f;
	}
	
	int userState;
	String ftid;
	
	Ftuan ftuan;
	
	PullToRefreshGridView refreshGridView;
	GridView gridView;
	ImageView selectOkButton;
	
	FanTuanMemberTask.GetFansToInviteTask fansToInviteTask;
	FanTuanMemberTask.InviteToFanTask inviteToFanTask;
	
	GroupMemberAdapter groupAddAdapter;
	
	CheckBox checkAllBox;
	TextView selectedNum;
	/**
	 * Count shown in selectedNum; it gates the invite button and is changed only by the select-all
	 * box, the selection broadcast and getMoreInviter.
	 */
	int memberSelected;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle args = getArguments();
		// The arguments take precedence over the fields, so a recreated fragment gets the same
		// state; the field value is only a fallback for userState.
		userState = args.getInt("userState", userState);
		ftid = args.getString("ftid");
		ftuan = (Ftuan) args.getSerializable("ftuan");
		View view = inflater.inflate(R.layout.group_add, null);
		refreshGridView = (PullToRefreshGridView) view.findViewById(R.id.member_add_grid);
		gridView = refreshGridView.getRefreshableView();
		selectOkButton = (ImageView) view.findViewById(R.id.select_ok);
		checkAllBox = (CheckBox) view.findViewById(R.id.check_all);
		selectedNum = (TextView) view.findViewById(R.id.selected_num);
		
		// The selected string has "$" replaced by the count, so with 3 selected the "$" becomes
		// "3".
		selectedNum.setText(SolraLixDragonApp.app.getText(R.string.selected).toString().replace("$", String.valueOf(memberSelected)));
		
		groupAddAdapter = new GroupMemberAdapter(getActivity(), userState, GroupMemberAdapter.FROM_ADD);
		gridView.setAdapter(groupAddAdapter);
		
		// Non-admins get no select-all box or confirm button.
		if (userState != GroupMemberAdapter.USERSTATE_ADMIN) {
			view.findViewById(R.id.bottom_layout).setVisibility(View.GONE);
			view.findViewById(R.id.bottom_layout_left).setVisibility(View.GONE);
		}
		
		refreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// With an empty list a pull fetches nothing; otherwise the last shown user's id is
				// the start. The spinner is stopped at once, not when the result arrives.
				if (groupAddAdapter.getInfos().size() > 0) {
					fansToInviteTask = new FanTuanMemberTask.GetFansToInviteTask(getActivity(), ftid, groupAddAdapter.getInfos().get(groupAddAdapter.getInfos().size()-1).getId(), new FanTuanMemberTask.onGetFansListener() {
						
						@Override
						public void onGetFans(ArrayList<UserInfo> infos) {
							// An empty page keeps the current list and only shows the no-more-data
							// toast.
							if (infos.size()>0) {
								groupAddAdapter.setInfos(infos);
								groupAddAdapter.notifyDataSetChanged();
							}else {
								Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
							}
						}
					});
					fansToInviteTask.executeA(null, null);
				}
				refreshGridView.onRefreshComplete();
			}
		});
		
		// The initial load starts from "0", and its result goes to the adapter as is, even when
		// empty.
		fansToInviteTask = new FanTuanMemberTask.GetFansToInviteTask(getActivity(), ftid, "0", new FanTuanMemberTask.onGetFansListener() {
			
			@Override
			public void onGetFans(ArrayList<UserInfo> infos) {
				groupAddAdapter.setInfos(infos);
				groupAddAdapter.notifyDataSetChanged();
			}
		});
		fansToInviteTask.executeA(null, null);
		
		
		
		selectOkButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Inviting needs at least one selection and free room in the group, judged by the
				// counts in the Ftuan from the arguments. The whole adapter list is passed, not
				// just the selected users, each carrying its selected flag.
				if (memberSelected>0) {
					if (ftuan.getCurrMember()>=ftuan.getMaxMember()) {
						Toast.makeText(SolraLixDragonApp.app, R.string.group_member_full, Toast.LENGTH_LONG).show();
					}else {
						inviteToFanTask = new FanTuanMemberTask.InviteToFanTask(getActivity(), ftid, groupAddAdapter.getInfos(), new FanTuanMemberTask.onInviteListener() {
							
							@Override
							public void onInvaite(int result) {
								switch (result) {
								// 200 shows the success toast and reloads the candidates with the
								// selection reset; 500, 401, 450, -1 and -2 each only show their
								// toast, and unlisted codes are ignored.
								case 200:
									Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.invite_success), Toast.LENGTH_SHORT).show();
									getMoreInviter();
									break;
								case 500:
									Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.server_exception), Toast.LENGTH_SHORT).show();
									break;

								case 401:
									Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.client_exception), Toast.LENGTH_SHORT).show();
									break;

								case 450:
									Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.no_auth), Toast.LENGTH_SHORT).show();
									break;

								case -1:
									Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.network_exception), Toast.LENGTH_SHORT).show();
									break;

								case -2:
									Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.parse_fail), Toast.LENGTH_SHORT).show();
									break;

								default:
									break;
								}
								
							}
						});
						inviteToFanTask.executeA(null, null);
					}
				}else {
					Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.select_none), Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		checkAllBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A CheckBox has already toggled when its click listener runs, so every loaded
				// user gets the new state and the count becomes the list size or 0.
				boolean isChecked = checkAllBox.isChecked();
				for (int i = 0; i < groupAddAdapter.getInfos().size(); i++) {
					groupAddAdapter.getInfos().get(i).setSelected(isChecked);
				}
				groupAddAdapter.notifyDataSetChanged();
				if (isChecked) {
					memberSelected = groupAddAdapter.getInfos().size();
				}else {
					memberSelected = 0;
				}
				selectedNum.setText(SolraLixDragonApp.app.getText(R.string.selected).toString().replace("$", String.valueOf(memberSelected)));
			}
		});
		
		// Both receivers are registered on the activity here and unregistered in onDestroy.
		getActivity().registerReceiver(receiver, new IntentFilter(GroupMemberAdapter.ADD_MEMBER_SELECTED));
		getActivity().registerReceiver(delReceiver, new IntentFilter("hasdelmember"));
		return view;
	}
	
	/**
	 * Each selection broadcast from the adapter moves the count by one, and any single change
	 * unchecks select-all, even one that completes the selection.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isSelected = intent.getBooleanExtra("isSelected", false);
			if (isSelected) {
				memberSelected++;
			}else {
				memberSelected--;
			}
			selectedNum.setText(SolraLixDragonApp.app.getText(R.string.selected).toString().replace("$", String.valueOf(memberSelected)));
			checkAllBox.setChecked(false);
		}
	};
	
	BroadcastReceiver delReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads the candidates after a member is removed, then clears
			// GroupMemberActivity.hasDelMember.
			getMoreInviter();
			GroupMemberActivity.hasDelMember = false;
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Needs the fragment still attached to its activity; these calls undo the registrations
		// made in onCreateView.
		getActivity().unregisterReceiver(receiver);
		getActivity().unregisterReceiver(delReceiver);
	}
	
	/**
	 * Resets the selection state, then fetches starting from the last shown id; if that returns
	 * nothing, a second fetch from "0" replaces the list even when its result is empty.
	 */
	private void getMoreInviter(){
		checkAllBox.setChecked(false);
		memberSelected = 0;
		selectedNum.setText(SolraLixDragonApp.app.getText(R.string.selected).toString().replace("$", String.valueOf(0)));
		// an empty list starts again from the beginning
		String start = groupAddAdapter.getInfos().size() > 0
				? groupAddAdapter.getInfos().get(groupAddAdapter.getInfos().size()-1).getId() : "0";
		fansToInviteTask = new FanTuanMemberTask.GetFansToInviteTask(getActivity(), ftid, 
				start, 
				new FanTuanMemberTask.onGetFansListener() {
					
					@Override
					public void onGetFans(ArrayList<UserInfo> infos) {
						if (infos.size()>0) {
							groupAddAdapter.setInfos(infos);
							groupAddAdapter.notifyDataSetChanged();
						}else {
							fansToInviteTask = new FanTuanMemberTask.GetFansToInviteTask(getActivity(), ftid, "0", new FanTuanMemberTask.onGetFansListener() {
								
								@Override
								public void onGetFans(ArrayList<UserInfo> infos) {
									groupAddAdapter.setInfos(infos);
									groupAddAdapter.notifyDataSetChanged();
								}
							});
							fansToInviteTask.executeA(null, null);
						}
					}
				});
		fansToInviteTask.executeA(null, null);
	}
	
}
