/*
 * Lists users found by a search key and opens a tapped user's homepage. The receiver registered in
 * onCreate either empties the results or stores the broadcast "key" and searches from offset "0";
 * the layout's own search box is hidden. SearchFansTask results are appended to users, which
 * SearchUserInfoAdapter displays. Scrolling to the end asks for the next page from offset start,
 * and onDestroy cancels a running task and unregisters the receiver.
 */
package com.solralix.gd.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.MainStubActivity;
import com.solralix.gd.R;
import com.solralix.gd.StubActivity;
import com.solralix.gd.adapter.SearchUserInfoAdapter;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.http.task.SearchFansTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists search results for a key. Searches are triggered only by the
 * "com.solralix.search.friend.action" local broadcast, and more pages load on scroll.
 */
public class MainSearchFriendsFragment extends UserListFragment{
	
	private List<UserInfo> users=new ArrayList<UserInfo>();
	/**
	 * Offset sent to SearchFansTask as a string: "0" for a new search, otherwise the number of
	 * users already loaded.
	 */
	private String start="0";
	private SearchUserInfoAdapter infoAdapter;
	private SearchFansTask task;
	private ListView fansList;
	String key="";
	/**
	 * Set only through newInstance; chooses which activity and homepage fragment a tap opens.
	 */
	boolean mainApp=false;

	public static MainSearchFriendsFragment newInstance(boolean mainApp){
		MainSearchFriendsFragment f= new MainSearchFriendsFragment();
		f.mainApp=mainApp;
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// fragment, not just its view.
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(receiver, new IntentFilter("com.solralix.search.friend.action"));
	}
	
	public void clearData(){
		// Does nothing until onCreateView has created the adapter.
		if(users!=null && infoAdapter!=null){
			users.clear();
			infoAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fansView = inflater.inflate(R.layout.search_fans, null);
		fansView.findViewById(R.id.search_layout).setVisibility(View.GONE);
		 findViews(fansView);
		 infoAdapter = new SearchUserInfoAdapter(users);
		 fansList.setAdapter(infoAdapter);
		 fansList.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_FLING){
						
					}else if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
						// Loads the next page only when scrolling stops with the last row visible,
						// a search has run and is not running, and at least 20 users are loaded;
						// with 20 users, start becomes "20".
						if(view.getCount()-1==view.getLastVisiblePosition()
								){
							if(task != null && (task.getStatus() != AsyncTask.Status.RUNNING)){
								if(users!=null && (users.size() >= Integer.parseInt("20") )){
									start=String.valueOf(users.size());
									request(key);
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
			
			fansList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long arg3) {
					// Both branches pass the user id under "guid" inside a "bundle" extra, the key
					// the homepage fragments' Bundle constructor reads; the main-app path also
					// clears activities above MainStubActivity.
					if(mainApp){
						Intent intent=new Intent(getActivity(), MainStubActivity.class);
						Bundle bundle = new Bundle();
						// position indexes users directly, since no header is added to this list.
						bundle.putString("guid", users.get(position).getId());
						intent.putExtra("bundle", bundle);
						intent.putExtra("main", mainApp);
						intent.putExtra("fragmentclass", MainHomepageFragment.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}else {
						Intent i=new Intent(getActivity(), StubActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("guid", users.get(position).getId());
						i.putExtra("bundle", bundle);
						i.putExtra("main", mainApp);
						i.putExtra("fragmentclass", HomepageFragment.class);
						startActivity(i);
					}
				}
			});
		return fansView;
	}
	
	
	private void request(String key){

		// start's current value is passed when the task is built, so reassigning start later does
		// not change a request already made.
		task = new SearchFansTask(getActivity(), key, start, new SearchFansTask.SearchFansCallback() {
			@Override
			public void postFans(List<UserInfo> ts) {
				// An empty page shows the no-data toast; results are appended either way, and the
				// keyboard is hidden after each response.
				if(ts.size()==0){
					if(start.equals("0")){
						Toast.makeText(SolraLixDragonApp.app,SolraLixDragonApp.app.getString(R.string.no_data), Toast.LENGTH_SHORT).show();
					}
					else{
						Toast.makeText(SolraLixDragonApp.app,SolraLixDragonApp.app.getString(R.string.no_data), Toast.LENGTH_SHORT).show();
					}
				}
				users.addAll(ts);
				infoAdapter.notifyDataSetChanged();
				keyBoardCancle();
			}
		});
		task.executeA(new Void[]{null,null});
	}
	
	private void findViews(View view){
		fansList=(ListView)view.findViewById(R.id.search_list);
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(task != null && (task.getStatus() == AsyncTask.Status.RUNNING)){
			task.cancel(true);
			task = null;
		}
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(receiver);
	}
	
	BroadcastReceiver receiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean clear=intent.getBooleanExtra("clear", false);
			// Cancels a running search before resetting the offset to "0"; with "clear" set it
			// only empties the list, otherwise it stores the new key, empties the list and
			// searches from the start.
			if(task != null && (task.getStatus() == AsyncTask.Status.RUNNING)){
				task.cancel(true);
			}
			start="0";
			if(clear){
				users.clear();
				infoAdapter.notifyDataSetChanged();
			}else{
				key=intent.getStringExtra("key");
				users.clear();
				infoAdapter.notifyDataSetChanged();
				request(key);
			}
		}
	};
	
	private void keyBoardCancle(){
		// peekDecorView returns null when the window has no decor yet, and then nothing is hidden;
		// getActivity() must be non-null here.
		View view = getActivity().getWindow().peekDecorView();
		if (view != null)
		{
			InputMethodManager inputmanger = (InputMethodManager) SolraLixDragonApp.app.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
