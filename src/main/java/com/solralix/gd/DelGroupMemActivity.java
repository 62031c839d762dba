/*
 * Lists the members of one group with selectable rows, counts how many are selected, and removes
 * them after the user confirms. Members come from the "list" extra or, when that is null or empty,
 * from a first GetFTMembersTask fetch that starts at "0". Pulling to refresh pages on from the
 * last shown member's id. A broadcast receiver keeps mMemberSelected in step with the adapter
 * rows. A confirmed removal runs RemoveMemberTask, then reloads the list and broadcasts a delete
 * action. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.solralix.gd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.adapter.DelGroupMemAdapter;
import com.solralix.gd.adapter.GroupMemberAdapter;
import com.solralix.gd.entity.Ftuan;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.http.task.FanTuanMemberTask;
import com.solralix.gd.utils.Utils;
import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 删除饭团成员页面
 * 
 */
public class DelGroupMemActivity extends Activity {
	
	PullToRefreshListView mRefreshListView;
	ListView mListView;
	TextView mSelectOkButton;
	DelGroupMemAdapter mGroupDelAdapter;
	String mFtid;
	FanTuanMemberTask.GetFTMembersTask mFtMembersTask;
	/**
	 * Changed only by the receiver below and reset to zero after a successful removal; the confirm
	 * dialog opens only while it is above zero.
	 */
	int mMemberSelected;
	FanTuanMemberTask.RemoveMemberTask mRemoveMemberTask;
	/**
	 * Read from the "moder" extra (default 0) and given to the adapter and the first fetch; later
	 * fetches pass 0 instead.
	 */
	private int mMode;
	/**
	 * Replaced in onCreate by the "list" extra, which may be null, so later code checks for null
	 * before using it.
	 */
	private ArrayList<UserInfo> infos=new ArrayList<UserInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView for the title bar to be dropped.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.delgroupmemactivity);
		// The Ftuan's id, as a string, keys every member fetch and the removal.
		Ftuan ft = (Ftuan) this.getIntent().getSerializableExtra("ftuan");
		mMode =  this.getIntent().getIntExtra("moder", 0);
		infos = (ArrayList<UserInfo>)getIntent().getSerializableExtra("list");
		mFtid = String.valueOf(ft.getId());
		mRefreshListView = (PullToRefreshListView)findViewById(R.id.member_add_list);
		mListView = mRefreshListView.getRefreshableView();
		mSelectOkButton = (TextView)findViewById(R.id.select_ok);
		// Cleared on entry and set true only after a successful removal, so the static flag
		// reports removals made during this visit.
		GroupMemberActivity.hasDelMember = false;
		mGroupDelAdapter = new DelGroupMemAdapter(this,mMode);
		mListView.setAdapter(mGroupDelAdapter);
		if (infos != null && infos.size() != 0) {
			mGroupDelAdapter.setInfos(infos);
			mGroupDelAdapter.notifyDataSetChanged();
		}
		// Pins the confirm text to the parent's right edge with a 10 dp right margin, converted to
		// pixels.
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) mSelectOkButton.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.setMargins(0, 0, Utils.dip2px(SolraLixDragonApp.app, 10), 0);
		mSelectOkButton.setLayoutParams(params);
		
		if (infos == null || infos.size() == 0) {
			// "0" asks for the first page; later fetches pass the id of the last shown member
			// instead.
			mFtMembersTask = new FanTuanMemberTask.GetFTMembersTask(this, mFtid, "0", new FanTuanMemberTask.onGetMemberListener() {
				
				@Override
				public void onGetMembers(ArrayList<UserInfo> memInfos, int totalPage) {
					mGroupDelAdapter.setInfos(memInfos);
					mGroupDelAdapter.notifyDataSetChanged();
				}
			}, mMode);
			mFtMembersTask.execute(null,null);
		}
		
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// With an empty list there is no last id to page from, so nothing is fetched.
				if(mGroupDelAdapter.getInfos().size() > 0){
					// A non-empty page is handed to setInfos; an empty page only shows the
					// no-more-data toast.
					mFtMembersTask = new FanTuanMemberTask.GetFTMembersTask(DelGroupMemActivity.this, mFtid, mGroupDelAdapter.getInfos().get(mGroupDelAdapter.getInfos().size() - 1).getId(),new FanTuanMemberTask.onGetMemberListener() {
						
						@Override
						public void onGetMembers(ArrayList<UserInfo> memInfos, int totalPage) {
							if (memInfos.size() > 0) {
								mGroupDelAdapter.setInfos(memInfos);
								mGroupDelAdapter.notifyDataSetChanged();
							}else {
								Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
							}
						}
					},0);
					mFtMembersTask.execute(null,null);
				}
				// Runs right after execute, so the refresh indicator closes without waiting for
				// the fetch result.
				mRefreshListView.onRefreshComplete();
			}
		});
		mSelectOkButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mMemberSelected > 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(DelGroupMemActivity.this);
					builder.setTitle(R.string.prompt);
					// With three rows selected, $var in the message becomes 3.
					builder.setMessage(SolraLixDragonApp.app.getString(R.string.delgroupmem_message).replace("$var", ""+mMemberSelected));
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The task receives the adapter's whole member list, not a separate list
						// of the selected rows.
						mRemoveMemberTask = new FanTuanMemberTask.RemoveMemberTask(DelGroupMemActivity.this, mFtid, mGroupDelAdapter.getInfos(), new FanTuanMemberTask.onRemoveMemberListener() {
							
							@Override
							public void onRemoveMember(boolean remove) {
								if (remove) {
									Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.kick_success), Toast.LENGTH_SHORT).show();
									// The count is reset before the reload, so the next confirm
									// depends only on selection broadcasts that arrive afterwards.
									mMemberSelected = 0;
									GroupMemberActivity.hasDelMember = true;
									// Reloads from the last member's id; if that page comes back
									// empty, the nested fetch below starts again from "0".
									mFtMembersTask = new FanTuanMemberTask.GetFTMembersTask(DelGroupMemActivity.this, mFtid, mGroupDelAdapter.getInfos().get(mGroupDelAdapter.getInfos().size()-1).getId(), new FanTuanMemberTask.onGetMemberListener() {
										
										@Override
										public void onGetMembers(ArrayList<UserInfo> memInfos, int totalPage) {
											if (memInfos.size() > 0) {
												mGroupDelAdapter.setInfos(memInfos);
												mGroupDelAdapter.notifyDataSetChanged();
											}else {
												mFtMembersTask = new FanTuanMemberTask.GetFTMembersTask(DelGroupMemActivity.this, mFtid, "0", new FanTuanMemberTask.onGetMemberListener() {
													
													@Override
													public void onGetMembers(ArrayList<UserInfo> memInfos, int totalPage) {
														mGroupDelAdapter.setInfos(memInfos);
														mGroupDelAdapter.notifyDataSetChanged();
													}
												},0);
												mFtMembersTask.execute(null,null);
											}
											// Sent once the first reload returns, in either
											// branch, whether or not the nested fetch from "0" has
											// finished.
											Intent intent = new Intent("com.solralix.group.delmember.action");
											sendBroadcast(intent);
										}
									},0);
									mFtMembersTask.execute(null,null);
								}else {
									Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.kick_fail), Toast.LENGTH_SHORT).show();
								}
							}
						});
						mRemoveMemberTask.execute(null,null);
					}
				});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();
				}else {
					Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.select_none), Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Adapter rows report selection changes through this action; the matching
		// unregisterReceiver is in onDestroy.
		registerReceiver(receiver, new IntentFilter(GroupMemberAdapter.DEL_MEMBER_SELECTED));
	}
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}



	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A true extra adds one and anything else, including a missing extra, subtracts one;
			// select, select, deselect leaves 1.
			boolean isSelected = intent.getBooleanExtra("isSelected", false);
			if (isSelected) {
				mMemberSelected ++;
			}else {
				mMemberSelected --;
			}
		}
	};
	
}
