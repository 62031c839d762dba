/*
 * Shows the signed-in user's groups in a pull-to-refresh expandable list. GetFtuanListTask returns
 * a list of sublists: sublist 0 holds MyGroup entries and sublist 1 holds AppItem entries. The
 * callback drops apps already followed, sorts the followed groups, moves pinned ones recorded in
 * AppDB to the top, publishes them to FTangMainActivity.myFollowrGroups, then replaces mList and
 * expands every group. onResume loads with isLocal true, while pulling down loads with isLocal
 * false.
 */
package com.solralix.gd.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.solralix.gd.FTangMainActivity;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.MainSearchActivity;
import com.solralix.gd.R;
import com.solralix.gd.adapter.FTanExpandableAdapter;
import com.solralix.gd.data.TopGroupData;
import com.solralix.gd.db.AppDB;
import com.solralix.gd.entity.AppItem;
import com.solralix.gd.entity.MyGroup;
import com.solralix.gd.http.task.GetFtuanListTask;
import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainMyGroupFragment extends Fragment{
	/**
	 * The adapter is given this same instance, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private List<List<Object>> mList = new ArrayList<List<Object>>();
	private PullToRefreshExpandableListView mExpandableListView;
	private FTanExpandableAdapter mAdapter;
	private ExpandableListView mListViews;
	private View mFootView;
	GetFtuanListTask mTask;
	private AppDB mAppDB;
	public static MainMyGroupFragment instance(Context contexts){
		return new MainMyGroupFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mAppDB = AppDB.getInstance();
		View view = inflater.inflate(R.layout.main_mygroup, null);
		mExpandableListView = (PullToRefreshExpandableListView) view.findViewById(R.id.star_ftang_expandablelistview);
		mListViews = mExpandableListView.getRefreshableView();
		mFootView = inflater.inflate(R.layout.ftang_group_footview, null);
		mListViews.addFooterView(mFootView);
		mFootView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),MainSearchActivity.class);
				startActivity(intent);
			}
		});
		
		mAdapter = new FTanExpandableAdapter(mList, getActivity());
		mListViews.setAdapter(mAdapter);
		// mList counts sublists, not groups, so before the first load it is empty and the search
		// footer stays hidden.
		if (mList.size() == 0) {
			mFootView.setVisibility(View.GONE);
		} else {
			mFootView.setVisibility(View.VISIBLE);
		}
		mListViews.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {  //不可以闭合分组视图
			
			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1,
					int arg2, long arg3) {
				return true;
			}
		});
		mExpandableListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				request(false);

			}
		});
		
		return view;
	}
	
	private void request(boolean isLocal){
		
		mTask = new GetFtuanListTask(new GetFtuanListTask.GetGroupListCallback() {

			@Override
			public void onPostGroupList(List<List<Object>> list) {
				// When both sublists are empty only the spinner stops and a no-network toast
				// shows; the list already on screen stays.
				if (list.get(0).size() == 0
						&& list.get(1).size() == 0) {
					mExpandableListView.onRefreshComplete();
					Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				}else{
				// Removes from sublist 1 each AppItem whose id equals a followed group's app id,
				// so an app is not listed in both groups.
				if(list.get(0).size() != 0){
					for(int i=0;i<list.get(0).size();i++){
						for(int j=0;j<list.get(1).size();j++){
							if(((MyGroup)list.get(0).get(i)).getAppId() == ((AppItem)list.get(1).get(j)).getId()){
								list.get(1).remove(j);
							}
						}
					}
				}
				FTangMainActivity.myFollowrGroups.clear();
				FTangMainActivity.myFollowrGroups.addAll(list.get(0));
				// With no followed groups, a local broadcast tells the discover screen to update.
				if(list.get(0).size()==0){
					Intent intent=new Intent("com.solralix.update.maindiscover.action");
					LocalBroadcastManager bm = LocalBroadcastManager.getInstance(SolraLixDragonApp.app);
					bm.sendBroadcast(intent);
				}
				Collections.sort(list.get(0), new groupComparator());
				// Each pinned group found in the sorted list is marked top and moved to index 0,
				// so pins come ahead of the rest and later entries in datas end up first.
				List<TopGroupData> datas=mAppDB.getTopGroupByUid(SolraLixDragonApp.user.getId());
				for(int i=0;i<datas.size();i++){
					for(int j=0;j<list.get(0).size();j++){
						if(datas.get(i).getAppId()==((MyGroup)list.get(0).get(j)).getAppId()){
							MyGroup group=(MyGroup)list.get(0).get(j);
							group.setTop(true);
							list.get(0).remove(j);
							list.get(0).add(0,group);
						}
					}
				}
				mExpandableListView.onRefreshComplete();
				mList.clear();
				mList.addAll(list);
				if (mList.size() == 0) {
					mFootView.setVisibility(View.GONE);
				} else {
					mFootView.setVisibility(View.VISIBLE);
				}
				mAdapter.notifyDataSetChanged();
				
                // Every group is expanded after each load; with the group click consumed above,
                // groups stay open.
                if(mAdapter.getGroupCount() != 0){
					
					for(int i = 0;i < mAdapter.getGroupCount();i++){
						mListViews.expandGroup(i);
					}
				}
	
			}
			}
		},false, isLocal);
		mTask.executeA(new Void[]{null,null});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		request(true);
	}
	
	/**
	 * Orders MyGroup objects by getSpData, larger first: 5 before 3, and equal values compare as
	 * 0.
	 */
	private class groupComparator implements Comparator<Object>{

		@Override
		public int compare(Object lhs, Object rhs) {
			if((((MyGroup)lhs).getSpData())==(((MyGroup)rhs).getSpData())){
				return 0;
			}
			return (((MyGroup)lhs).getSpData())>(((MyGroup)rhs).getSpData())?-1:1;
		}
		
	}
}
