/*
 * Shows a pull-to-refresh list of admin notices. onCreate asks AdminNoticeTask for the first page
 * and registers a receiver. The callback in startRequest clears the adapter on a PULL result, adds
 * the new notices and ends the refresh animation. A footer with the task_note tip stays under the
 * list until a response brings notices, and the receiver puts it back when removals empty
 * adminNotices.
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
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.NotifyBroadcastReceiver;
import com.solralix.gd.R;
import com.solralix.gd.adapter.TaskNoticeAdapter;
import com.solralix.gd.entity.AdminNotice;
import com.solralix.gd.http.task.AdminNoticeTask;
import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class TaskFragment extends Fragment {
	
	/**
	 * Handed to the adapter in onCreateView; the receiver removes entries from this same list by
	 * position.
	 */
	private List<AdminNotice> adminNotices= new ArrayList<AdminNotice>();
	private TaskNoticeAdapter adapter;
	private AdminNoticeTask adminTask;
	View footer;
	PullToRefreshListView pullToRefreshListView;
	
	ListView taskList;
	
	public static TaskFragment newInstance(){
		return new TaskFragment();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startRequest("0",AdminNoticeTask.PULL);
		// Registered for "com.solralix.gd.task" broadcasts and unregistered in onDestroy, so the
		// two calls must stay paired.
		getActivity().registerReceiver(receiver, new IntentFilter("com.solralix.gd.task"));
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view=inflater.inflate(R.layout.message_fragment, null);
		pullToRefreshListView=(PullToRefreshListView) view.findViewById(R.id.message_listview);
		pullToRefreshListView.setLoadingViewBackgroundColor(0xffeeeeee);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// A pull always re-fetches from id "0" as a PULL, so the callback replaces the
				// list. It then drops the entry keyed 135 from noticesMap and broadcasts
				// "new_string" app-wide.
				startRequest("0",AdminNoticeTask.PULL);
				NotifyBroadcastReceiver.noticesMap.remove(135);
				Intent taskIntent=new Intent("new_string");
				SolraLixDragonApp.app.sendBroadcast(taskIntent);
			}
		});
		taskList=pullToRefreshListView.getRefreshableView();
		adapter=new TaskNoticeAdapter(adminNotices, getActivity());
		taskList.setAdapter(adapter);
		taskList.setClickable(true);
		footer=LayoutInflater.from(getActivity()).inflate(R.layout.foot_view, null);
		taskList.addFooterView(footer);
		((TextView)footer.findViewById(R.id.comment_footer_tip)).setText(R.string.task_note);
		view.findViewById(R.id.comment_layout).setVisibility(View.GONE);
		return view;
	}

	private void startRequest(String id,final int type){
	 adminTask=new AdminNoticeTask(new AdminNoticeTask.GetTaskCallback() {
		
		@Override
		public void postTaskList(List<AdminNotice> mList,int type2) {
			// type 0 replaces the current list instead of appending
			if(type2==AdminNoticeTask.PULL){
				adapter.clearTaskData();
			}
			adapter.addData(mList);
			adapter.notifyDataSetChanged();
			if(pullToRefreshListView!=null){
				pullToRefreshListView.onRefreshComplete();
			}
			// The footer is only taken away when the response holds notices; an empty response
			// leaves it showing.
			if(mList.size()>0){
				taskList.removeFooterView(footer);
			}
			
		}
	},type);
	 adminTask.executeA(id);
	 }
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}
	
	BroadcastReceiver receiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra defaults to 0, so it removes the first notice. Out-of-range
			// positions, such as 3 when three notices remain, are ignored.
			int position=intent.getIntExtra("position", 0);
			if(position>=0&&position<adminNotices.size()){
				adminNotices.remove(position);
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
				if(adminNotices.size()==0){
					taskList.addFooterView(footer);
					((TextView)footer.findViewById(R.id.comment_footer_tip)).setText(R.string.task_note);
				}
			}
			
		}
	};
	
}
