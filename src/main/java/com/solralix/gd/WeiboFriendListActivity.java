/*
 * Lets the user pick Weibo friends to mention. The logged-in user's friends are fetched 20 at a
 * time through FriendshipsAPI, cursor by cursor, into a list shared with SinaUserFilterAdapter,
 * and an EditText in the list header filters that list. Scrolling to the end fetches the next
 * cursor page until the total reported in the response is reached. Leaving through the back button
 * or the back key returns the selected names as one "@" string in the "nickname" extra.
 */
package com.solralix.gd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.gd.adapter.SinaUserFilterAdapter;
import com.solralix.gd.entity.SinaUserInfo;
import com.solralix.gd.entity.WeiboFriendListEntity;
import com.solralix.gd.utils.DialogMag;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboFriendListActivity extends Activity implements OnScrollListener{
	private EditText searchView;
	private ListView friendListView;
	/**
	 * Holds the last parsed response, which supplies the next cursor and the total count; it stays
	 * null until the first page arrives.
	 */
	private WeiboFriendListEntity listEntity;
	/**
	 * The same list object is handed to the adapter, so addAll on it followed by
	 * notifyDataSetChanged updates the displayed rows.
	 */
	private ArrayList<SinaUserInfo> friends=new ArrayList<SinaUserInfo>();
	private SinaUserFilterAdapter adapter;
	Dialog dialog;
	public boolean loading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.weibo_friendship);
		View header=LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.weibo_header, null);
		searchView=(EditText) header.findViewById(R.id.search_friends);
		friendListView=(ListView) findViewById(R.id.friend_list);
		friendListView.addHeaderView(header);
		adapter=new SinaUserFilterAdapter(getApplicationContext(), friends);
		friendListView.setAdapter(adapter);
		adapter.setFilterText(searchView);
		adapter.setData(friends);
		friendListView.setOnScrollListener(this);
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setBackResult();
				finish();
			}
		});
		((TextView)findViewById(R.id.content_title)).setText("@"+SolraLixDragonApp.app.getString(R.string.list));
		searchView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.requestFocus();
			}
		});
		dialog=DialogMag.buildDialog2(this, getString(R.string.prompt), getString(R.string.waiting));
		getFriends();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both exits set the result before the activity finishes, so the caller gets the selection
		// either way.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			setBackResult();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void setBackResult(){
		List<String> stringList=adapter.getSelectedList();
		StringBuilder sBuilder=new StringBuilder();
		for (int i = 0; i < stringList.size(); i++) {
			if (sBuilder.length()>0&&i<stringList.size()) {
				sBuilder.append(",");
			}
			sBuilder.append("@").append(stringList.get(i));
			if (i==stringList.size()-1) {
				sBuilder.append(" ");
			}
		}
		Intent intent=new Intent();
		intent.putExtra("nickname", sBuilder.toString());
		setResult(1, intent);
	}
	
	private void getFriends(){
		loading=true;
		dialog.show();
		FriendshipsAPI friendshipsAPI=new FriendshipsAPI(new Oauth2AccessToken(SolraLixDragonApp.snsexpiresp.getString("access_token", "1223123"), SolraLixDragonApp.snsexpiresp.getString("sinaexpire", "123423433")));
		// Cursor 0 asks for the first page; later calls continue from the next cursor of the
		// previous response.
		int cursor=0;
		if (listEntity!=null) {
			cursor=listEntity.getNextCursor();
		}
		friendshipsAPI.friends(Long.parseLong(SolraLixDragonApp.snsexpiresp.getString("sina_uid","")), 20,cursor,false, new RequestListener() {
			@Override
			public void onIOException(IOException arg0) {
				loading=false;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (dialog!=null&&dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
			}
			
			@Override
			public void onError(WeiboException arg0) {
				loading=false;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (dialog!=null&&dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
			}
			
			@Override
			public void onComplete(String result) {
				if (dialog!=null&&dialog.isShowing()) {
					dialog.dismiss();
				}
				loading=false;
				// Each response replaces listEntity, and its users are appended on the UI thread
				// after the pages already held.
				listEntity=new WeiboFriendListEntity();
				try {
					listEntity.fillThis(new JSONObject(result));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						friends.addAll(listEntity.getUsers());
						adapter.notifyDataSetChanged();
					}
				});
			}
		});
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState==OnScrollListener.SCROLL_STATE_IDLE) {
			// Loads more only when the last row is visible, no request is running, and fewer
			// friends are held than the total. The header counts in getCount, so getCount()-1 is
			// the last friend row.
			if (view.getLastVisiblePosition()==view.getCount()-1&&!loading) {
				if (listEntity!=null&&friends.size()<listEntity.getTotalNumber()) {
					getFriends();
				}
			}
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	
}
