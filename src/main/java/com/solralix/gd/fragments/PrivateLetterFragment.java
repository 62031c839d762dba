/*
 * Lists recent private-message conversations, one entry per user, in a pull-to-refresh list.
 * latelyListener replaces the list from offset 0, and MorelatelyListener appends the next page
 * when the list stops on its last row. Three broadcast receivers, registered in onCreateView and
 * unregistered in onDestroyView, keep the list in step with new, sent and deleted messages. They
 * use the static letterMap of pending messages keyed by user id. PrivateLetterService runs only
 * between onResume and onPause.
 */
package com.solralix.gd.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.adapter.PrivateLetterAdapter;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.entity.UserLetters;
import com.solralix.gd.http.task.ChatTask;
import com.solralix.service.PrivateLetterService;
import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivateLetterFragment extends Fragment implements AbsListView.OnScrollListener{
	public static final String DEL_ALL_STRING = "del_all_string"; 
	/**
	 * The conversation user and its row index must both be set before the context menu opens; the
	 * menu and the delete callback read them.
	 */
	public static UserInfo selectUserInfo;
	public static int selectItem;
	/**
	 * Static, so it is shared by every instance; each key is a user id, and only the entry at
	 * index 0 of each list is placed in the conversation list.
	 */
	public static HashMap<String, ArrayList<UserLetters>> letterMap = new HashMap<String, ArrayList<UserLetters>>();
	View view; 
	PullToRefreshListView listView;
	int touid;
	/**
	 * This list type also carries the server's total, which decides whether more pages can be
	 * loaded.
	 */
	ArrayList<UserLetters> letters = new ArrayList<UserLetters>();
	
	PrivateLetterAdapter letterAdapter;

	ChatTask.GetLatelyTask latelyTask;
	ChatTask.DelAllLetterTask delAllLetterTask;
	
	BroadcastReceiver newLetterReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Works on a copy so it can strike out the users already handled while still looking
			// them up in the original map.
			HashMap<String, ArrayList<UserLetters>> letterMap2 = new HashMap<String,ArrayList<UserLetters>>();
			letterMap2.putAll(letterMap);
			for(int i = 0; i < letters.size() ; i++){
				if(letterMap.containsKey(letters.get(i).getInfo().getId())){
					// Adding at 0 shifts the old entry to i + 1, which is the one removed next.
					// For example, [A, B, C] with a new message for B becomes [B', A, C], and
					// later indexes still line up.
					letters.add(0, letterMap.get(letters.get(i).getInfo().getId()).get(0));
					letters.remove(i+1);
					letterMap2.remove(letters.get(0).getInfo().getId());
				}
			}
			// Users left in the copy had no existing row, so they are prepended as new
			// conversations.
			Set<String> set = letterMap2.keySet();
			for(String string : set){
				letters.add(0, letterMap2.get(string).get(0));
			}
			letterAdapter.setLetters(letters);
			letterAdapter.notifyDataSetChanged();
			getActivity().sendBroadcast(new Intent("new_string"));
		}
		
	};
	BroadcastReceiver delAllReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			for(int i = 0; i < letters.size() ; i++){
				// Rows are matched on user id, ignoring case, against the "userid" extra.
				if(intent.getStringExtra("userid").equalsIgnoreCase(letters.get(i).getInfo().getId())){
					letters.remove(i);
				}
			}
			letterAdapter.setLetters(letters);
			letterAdapter.notifyDataSetChanged();
		}
	};
	BroadcastReceiver sendReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a conversation already in the list is moved to the top with the sent message; a
			// sent message to a new user adds no row.
			UserLetters userLetters = (UserLetters) intent.getSerializableExtra("new_send_string");
			for(int i = 0; i < letters.size() ; i++){
				if(userLetters.getInfo().getId().equalsIgnoreCase(letters.get(i).getInfo().getId())){
					letters.remove(i);
					letters.add(0, userLetters);
				}
			}
			letterAdapter.setLetters(letters);
			letterAdapter.notifyDataSetChanged();
		}
	};
	public static PrivateLetterFragment newInstance(Bundle bundle) {
		PrivateLetterFragment f = new PrivateLetterFragment();
		f.setArguments(bundle);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.only_list_divider, null);
		listView = (PullToRefreshListView) view.findViewById(R.id.listview);
		letterAdapter = new PrivateLetterAdapter(this);
		listView.setLoadingViewBackgroundColor(0xffeeeeee);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// A refresh starts again from offset 0, and latelyListener replaces the whole
				// list.
				latelyTask = new ChatTask.GetLatelyTask(0, latelyListener);
				latelyTask.executeA(null, null);
			}
		});
		listView.getRefreshableView().setAdapter(letterAdapter);
		listView.setOnScrollListener(this);
		latelyTask = new ChatTask.GetLatelyTask(0, latelyListener);
		latelyTask.executeA(null, null);
		// Each receiver is registered on the activity here and must be unregistered in
		// onDestroyView, or the activity keeps the fragment alive.
		getActivity().registerReceiver(newLetterReceiver, new IntentFilter("privateletternew"));
		getActivity().registerReceiver(delAllReceiver, new IntentFilter(DEL_ALL_STRING));
		getActivity().registerReceiver(sendReceiver, new IntentFilter("new_send_string"));
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		Intent intent = new Intent(getActivity(), PrivateLetterService.class);
		// The service runs only while the fragment is in the foreground, because onPause stops it.
		getActivity().startService(intent);
		letterAdapter.notifyDataSetChanged();
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(selectUserInfo.getNickname());
		menu.add(0, 1, 0, SolraLixDragonApp.app.getString(R.string.delete_all));
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Item id 1 is the single "delete all" entry that onCreateContextMenu adds.
		case 1:
			delAllLetterTask = new ChatTask.DelAllLetterTask(selectUserInfo.getId(), new ChatTask.onDelAllListener() {
				
				@Override
				public void onDelAll(boolean result) {
					if(result){
						// The user's pending messages are dropped too, and "new_string" is
						// broadcast so listeners can update their unread state.
						if(letterMap.containsKey(letters.get(selectItem).getInfo().getId())){
							letterMap.remove(letters.get(selectItem).getInfo().getId());
							getActivity().sendBroadcast(new Intent("new_string"));
						}
						// The row at selectItem is removed through the adapter's list, which
						// setLetters last bound to letters.
						letterAdapter.getLetters().remove(selectItem);
						letterAdapter.notifyDataSetChanged();
					}else{
						Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.del_fail), Toast.LENGTH_SHORT).show();
					}
				}
			});
			delAllLetterTask.executeA(null, null);
			break;

		default:
			break;
		}
		return super.onContextItemSelected(item);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(newLetterReceiver);
		getActivity().unregisterReceiver(delAllReceiver);
		getActivity().unregisterReceiver(sendReceiver);
		System.out.println("onDestroyView");
	}
	@Override
	public void onPause() {
		super.onPause();
		Intent intent = new Intent(getActivity(), PrivateLetterService.class);
		getActivity().stopService(intent);
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			if(view.getLastVisiblePosition() == view.getCount() - 1){
				// Loads more only when fewer rows are held than the server total and no fetch is
				// running; for example, with 20 of 35 loaded, the next request starts at offset
				// 20.
				if(letters.size() < letters.getTotal() && latelyTask.getStatus() != AsyncTask.Status.RUNNING){
					latelyTask = new ChatTask.GetLatelyTask(letters.size(), MorelatelyListener);
					latelyTask.executeA(null, null);
				}
			}
		}
	}
	
	/**
	 * Appends a further page to the current list and updates the stored total from the response.
	 */
	ChatTask.onLatelyListener MorelatelyListener = new ChatTask.onLatelyListener() {
		@Override
		public void onLately(JSONObject result) {
			if(result != null){
				letters.setTotal(result.optInt("total"));
				JSONArray jsonArray = result.optJSONArray("conversations");
				for(int i = 0 ; i < jsonArray.length(); i++){
					UserLetters letter = new UserLetters();
					letter.fillThis(jsonArray.optJSONObject(i));
					letters.add(letter);
				}
				letterAdapter.setLetters(letters);
				letterAdapter.notifyDataSetChanged();
			}
			// Called even when the result is null, so the refresh indicator always stops.
			listView.onRefreshComplete();
		}
	};

	ChatTask.onLatelyListener latelyListener = new ChatTask.onLatelyListener() {

		@Override
		public void onLately(JSONObject result) {
			if(result != null){
				
				// A new list, not a cleared one, so the first page replaces any rows loaded
				// before.
				letters = new ArrayList<UserLetters>();
				letters.setTotal(result.optInt("total"));
				JSONArray jsonArray = result.optJSONArray("conversations");
				for(int i = 0 ; i < jsonArray.length(); i++){
					UserLetters letter = new UserLetters();
					letter.fillThis(jsonArray.optJSONObject(i));
					letters.add(letter);
				}
				letterAdapter.setLetters(letters);
				letterAdapter.notifyDataSetChanged();
			}
			listView.onRefreshComplete();
		}
	};

}
