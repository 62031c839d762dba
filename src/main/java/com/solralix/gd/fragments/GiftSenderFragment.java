/*
 * Lists the users who sent gifts for the item given by sid, loads them a page at a time, and opens
 * a user's homepage on tap. newInstance sets sid and xpType. An xpType above zero switches both
 * the fetch task (TheGiftSendCountTask instead of GetSenderTask) and the adapter's send-count
 * display. onCreate requests the first page and the scroll listener requests later ones, both
 * through request, whose callbacks store the server total and pass users to showData. showData
 * uses the adapter, list and footer built in onCreateView, so results must arrive after that view
 * exists.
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
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.http.task.GetSenderTask;
import com.solralix.gd.http.task.TheGiftSendCountTask;

import java.util.ArrayList;
import java.util.List;

public class GiftSenderFragment extends UserListFragment{
	
	private List<UserInfo> visitors = new ArrayList<UserInfo>();
	private ListView vistorList;
	/**
	 * Sender count reported by the latest response. Paging stops once visitors reaches this
	 * number.
	 */
	private int total;
	String sid;
	int xpType;
	View footerView;
	GetSenderTask getSendersTask;
	TheGiftSendCountTask theGiftSendTask;

	public GiftSenderFragment() {
	}
	public static GiftSenderFragment newInstance(String sid,int xptype) {
		GiftSenderFragment fragment = new GiftSenderFragment();
		fragment.sid = sid;
		fragment.xpType = xptype;
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		request(0, false);
		
	}
	private void request(int start,final boolean add){
		if(xpType > 0){
			// When appending, a page fetch that is still running is left alone, so repeated scroll
			// events do not request the same offset twice. A fresh load (add false) always starts
			// a new task.
			if(add && theGiftSendTask != null && theGiftSendTask.getStatus() == AsyncTask.Status.RUNNING){
				
			}else{
				theGiftSendTask = new TheGiftSendCountTask(start, sid, xpType,new GetSenderTask.GetSenderListener() {

					@Override
					public void onPostsenders(int total, List<UserInfo> users) {
						GiftSenderFragment.this.total = total;
						showData(users, add);
					}

					@Override
					public void onError() {

					}
				});
				theGiftSendTask.executeA(null,null);
			}
		}else{
			if(add && getSendersTask != null && getSendersTask.getStatus() == AsyncTask.Status.RUNNING){
				
			}else{
				getSendersTask = new GetSenderTask(start,sid, new GetSenderTask.GetSenderListener() {

					@Override
					public void onPostsenders(int total, List<UserInfo> users) {
						GiftSenderFragment.this.total = total;
						showData(users, add);
					}

					@Override
					public void onError() {

					}
				});
				getSendersTask.executeA(null,null);
			}
		}
	}
	/**
	 * With add false the list is replaced, and with add true the page is appended. The footer is
	 * removed once anything is listed. If nothing is listed, it stays and its tip text changes.
	 * onError changes nothing, so the footer keeps its loading text.
	 */
	private void showData(List<UserInfo> list,boolean add){
		if(!add)
			visitors.clear();
		visitors.addAll(list);
		adapter.notifyDataSetChanged();
		if(visitors.size() > 0)
			vistorList.removeFooterView(footerView);
		else 
			((TextView)footerView.findViewById(R.id.comment_footer_tip)).setText("还没有人应援哦!");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vistor_fragment, null);
		vistorList = (ListView) view.findViewById(R.id.vistor_list);
		vistorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer row is not a user, so taps on it are ignored. With no header views,
				// position indexes visitors directly.
				if(view != footerView){
					Intent intent = new Intent(getActivity(),StubActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("guid", visitors.get(position).getId());
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragmentclass", HomepageFragment.class);
					startActivity(intent);
				}
			}
		});
		
		vistorList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					int lastitem = view.getCount() - 1;
					// The next page loads when the last visible row is the last row (the footer,
					// while it is attached) and fewer users are loaded than total. For example,
					// with 20 of 45 loaded this calls request(20, true).
					if (lastitem == view.getLastVisiblePosition() && visitors.size() < total) {
						request(visitors.size(),true);
					}
				}
			}
			

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.foot_view, null);
		((TextView)footerView.findViewById(R.id.comment_footer_tip)).setText("正在加载...");
		// The footer is added before setAdapter, which older ListView versions require.
		vistorList.addFooterView(footerView);
		adapter = new VisitorListAdapter(visitors, getActivity(), SolraLixDragonApp.user.getId());
		adapter.setGiftSenderList(true);
		// The send-count display is enabled only for the count task's results.
		if(xpType > 0)
			adapter.setGiftSendCount(true);
		vistorList.setAdapter(adapter);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
