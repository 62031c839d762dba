/*
 * Shows a search page that starts as an expandable tree of categories and switches to a paged list
 * of search results once a key arrives. A local broadcast carrying a key resets paging and calls
 * request(), which builds the search URL and runs a SearchFtuanTask whose callback either replaces
 * or appends rows in groups. Scrolling to the end of that list requests the next page of SIZE
 * rows. SearchTask loads the category tree in two passes; each pass refreshes classifies, expands
 * every group and fetches the list for the first child category into appItems, which a second
 * broadcast can also replace. GetSplashTask fetches the URL that the result list's footer opens.
 */
package com.solralix.gd.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.RecommendActivity;
import com.solralix.gd.adapter.SearchFtuanAdapter;
import com.solralix.gd.adapter.SearchFtuanExpandAdapter;
import com.solralix.gd.adapter.SearchFtuanListAdapter;
import com.solralix.gd.entity.FtuanClassify;
import com.solralix.gd.entity.MyGroup;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.http.task.SearchFtuanCountTask;
import com.solralix.gd.http.task.SearchFtuanTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFtuanFragment extends Fragment {

	private ExpandableListView expandableListView;
	private ListView mListView;
	private List<FtuanClassify> classifies = new ArrayList<FtuanClassify>();
	private ListView listView;
	private SearchFtuanListAdapter listAdapter;
	private List<MyGroup> groups = new ArrayList<MyGroup>();
	private SearchFtuanTask searchFtuanTask;
	boolean isBack = false;
	/**
	 * start is the offset of the next page and SIZE its row count; a page shorter than SIZE is
	 * taken as the last one.
	 */
	private int start = 0,SIZE = 20;
	private SearchFtuanAdapter mListAdapter;
	private List<MyGroup> appItems = new ArrayList<MyGroup>();
	private View footView;
	private String createGroupUrl;
	private View expandableView;
	/**
	 * The same array object is handed to SearchFtuanExpandAdapter, so both share it.
	 */
	private int[] selectNow = { 0, 0 };
	private SearchFtuanExpandAdapter adapter;
	private SearchFtuanCountTask task;

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// With "clear" set, the result rows are emptied but the list stays visible and no
			// request is sent.
			boolean clear = intent.getBooleanExtra("clear", false);
			if (clear) {
				groups.clear();
				listAdapter.notifyDataSetChanged();
			} else {
				String key = intent.getStringExtra("key");
				// Resetting start to 0 and setting isClear makes the callback replace the old rows
				// instead of appending to them.
				start = 0;
				mSearchKey = key;
				isClear = true;
				// The footer stays hidden until the callback sees how many rows came back.
				footView.setVisibility(View.GONE);
				// A new key cancels a page still loading for the old one, so request() sends it.
				searchFtuanTask.cancel(true);
				searchFtuanTask = new SearchFtuanTask(callBack);
				request();
			}
		}
	};
	private String mSearchKey;
	private boolean isClear;

	/**
	 * Sends the page at offset start for mSearchKey, along with the user id and token. A fresh
	 * task object is made for each run because an AsyncTask executes only once. If the current
	 * task still reports RUNNING, nothing is sent.
	 */
	private void request() {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("uid", SolraLixDragonApp.myuserid);
		hashMap.put("token", SolraLixDragonApp.token);
		hashMap.put("key", mSearchKey);
		hashMap.put("start", Integer.toString(start));
		hashMap.put("size", Integer.toString(SIZE));
		String url = ServerStub.buildSpecialURL(hashMap,
				Constants.SEARCH_FTUAN);
		if (searchFtuanTask.getStatus() != AsyncTask.Status.RUNNING) {
			searchFtuanTask = new SearchFtuanTask(callBack);
			searchFtuanTask.execute(url);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both receivers are registered with the application's broadcast manager and are
		// unregistered in onDestroy.
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(receiver,
				new IntentFilter("com.solralix.search.listnotif"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,
				new IntentFilter("com.solralix.searchftuan.updata"));
	}

	/**
	 * Empties the results and switches back from the result list to the category tree. It does
	 * nothing until onCreateView has created listAdapter.
	 */
	public void clearData() {
		if (groups != null && listAdapter != null) {
			groups.clear();
			listAdapter.notifyDataSetChanged();
			listView.setVisibility(View.GONE);
			expandableListView.setVisibility(View.VISIBLE);
		}
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			// The sender must put a serializable ArrayList of MyGroup under "list"; its contents
			// replace appItems whole.
			ArrayList<MyGroup> items = (ArrayList<MyGroup>) intent.getSerializableExtra("list");
			appItems.clear();
			appItems.addAll(items);
			mListAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_viewpager_item, null);
		expandableView = view.findViewById(R.id.search_expandableListView);
		expandableListView = (ExpandableListView) view.findViewById(R.id.ftuan_search_expandablelistview);
		mListView = (ListView) view.findViewById(R.id.ftuan_search_listview);
		listView = (ListView) view.findViewById(R.id.search_listview);
		// Created here so that request() and the scroll listener can read its status before any
		// search has run; a task that has never run reports PENDING.
		searchFtuanTask = new SearchFtuanTask(callBack);
		init();
		return view;
	}

	private void init() {
		adapter = new SearchFtuanExpandAdapter(
				classifies, getActivity(), selectNow);
		expandableListView.setAdapter(adapter);
		footView = getActivity().getLayoutInflater().inflate(
				R.layout.search_list_footview, null);
		listView.addFooterView(footView);
		listAdapter = new SearchFtuanListAdapter(groups,
				getActivity());
		listView.setAdapter(listAdapter);
		mListAdapter = new SearchFtuanAdapter(getActivity(), appItems);
		mListView.setAdapter(mListAdapter);
		expandableListView.setVerticalScrollBarEnabled(false);
		SearchTask task = new SearchTask();
		task.execute();
		// Returning true consumes group clicks, so tapping cannot collapse a category;
		// setExpandableUnfold keeps them all open.
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView paramExpandableListView,
					View paramView, int paramInt, long paramLong) {
				return true;
			}
		});
		
		// The footer opens RecommendActivity at createGroupUrl, which stays null until
		// GetSplashTask finds an "attachment" in its response.
		footView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						RecommendActivity.class);
				intent.putExtra("url", createGroupUrl);
				intent.putExtra("title", "开团");
				intent.putExtra("titlecolor", "#393c44");
				startActivity(intent);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// load the next page once the last row is shown
					if (view.getCount() - 1 == view.getLastVisiblePosition()) {
						// Paging needs an idle task and at least SIZE rows; with fewer, the first
						// page was already the last. For example, 20 loaded rows give start = 20,
						// which asks for rows 20 to 39.
						if (searchFtuanTask.getStatus() != AsyncTask.Status.RUNNING
								&& groups.size() >= SIZE) {
							// Clearing isClear makes the next page append to the rows already
							// shown.
							isClear = false;
							start = groups.size();
							request();
						}
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

					break;

				}
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,

			int visibleItemCount, int totalItemCount) {

			}
		});
		GetSplashTask getSplashTask =  new GetSplashTask(getActivity());
		getSplashTask.execute(null,null);
	}

	private SearchFtuanTask.CallBack callBack = new SearchFtuanTask.CallBack() {
		@Override
		public void callBack(List<MyGroup> tempGroups) {
			// A page with fewer than SIZE rows marks the end of the results and shows the footer.
			// For example, 7 rows show it and 20 rows hide it.
			if (tempGroups.size() < SIZE) {
				footView.setVisibility(View.VISIBLE);
			} else {
				footView.setVisibility(View.GONE);
			}

			// Any result, even an empty one, hides the category tree and shows the result list.
			expandableView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			if (isClear) {
				groups.clear();
			}
			groups.addAll(tempGroups);
			listAdapter.notifyDataSetChanged();
		}
	};

	class SearchTask extends AsyncTask<Void, List<FtuanClassify>, List<FtuanClassify>> {

		@Override
		protected List<FtuanClassify> doInBackground(Void... params) {
			List<FtuanClassify> list = new ArrayList<FtuanClassify>();
			JSONObject jsonObject = ServerStub.JSONRequest(Constants.URLSEARCH,
					false, true);
			JSONObject attachment = null;
			if (jsonObject != null) {
				try {
					// When "attachment" is missing it stays null, and fillThis then yields an
					// empty list.
					attachment = jsonObject.getJSONObject("attachment");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				list.clear();
				list = fillThis(attachment, "list");
				// A copy is published because the list.clear() below would otherwise empty the
				// same object the UI thread receives.
				publishProgress(new ArrayList<FtuanClassify>(list));
			}
			
			JSONObject json = ServerStub.JSONRequest(Constants.URLSEARCH,
					true, false);
			JSONObject jObject = null;
			if (json != null) {
				try {
					jObject = json.getJSONObject("attachment");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				list.clear();
				list = fillThis(jObject, "list");
			}
			return list;
		}
		
		@Override
		protected void onProgressUpdate(List<FtuanClassify>... values) {
			super.onProgressUpdate(values);
			if(values[0] != null){
				classifies.clear();
				classifies.addAll(values[0]);
				adapter.notifyDataSetChanged();
			}
			// Loads the group count for the first child of the first category, when it has one.
			if (classifies.size() != 0 && classifies.get(0).getChildren().size() != 0) {
				task = new SearchFtuanCountTask(classifies.get(0).getChildren()
						.get(0).getId(), new SearchFtuanCountTask.PostFtuanCount() {
					public void onPostFtuanCount(List<MyGroup> list) {
						appItems.clear();
						appItems.addAll(list);
						mListAdapter.notifyDataSetChanged();
					}
				});
				task.execute();
			}
			setExpandableUnfold();
		}

		@Override
		protected void onPostExecute(List<FtuanClassify> list) {
			// Replaces classifies with the final list, then repeats the count request and the
			// expansion that onProgressUpdate already ran for the first pass.
			if(list != null){
				classifies.clear();
				classifies.addAll(list);
				adapter.notifyDataSetChanged();
				if (classifies.size() > 0) {
					expandableListView.expandGroup(0);
				}
			}
			if (classifies.size() != 0 && classifies.get(0).getChildren().size() != 0) {
				task = new SearchFtuanCountTask(classifies.get(0).getChildren()
						.get(0).getId(), new SearchFtuanCountTask.PostFtuanCount() {
					public void onPostFtuanCount(List<MyGroup> list) {
						appItems.clear();
						appItems.addAll(list);
						mListAdapter.notifyDataSetChanged();
					}
				});
				task.execute();
			}
			setExpandableUnfold();
		}
	}
	
	/**
	 * Recursively turns the array under key str into FtuanClassify objects, reading each item's
	 * "children" array the same way. A null jo or a missing array throws inside the try and yields
	 * an empty list, so leaf categories get empty children rather than null. Missing fields take
	 * the optString and optInt defaults, "" and 0.
	 */
	public List<FtuanClassify> fillThis(JSONObject jo, String str) {
		List<FtuanClassify> list = new ArrayList<FtuanClassify>();
		try {
			JSONArray ja = jo.optJSONArray(str);
			for (int i = 0; i < ja.length(); i++) {
				FtuanClassify ftuanClassify = new FtuanClassify();
				JSONObject obj = ja.optJSONObject(i);
				ftuanClassify.setName(obj.optString("name"));
				ftuanClassify.setId(obj.optInt("id"));
				ftuanClassify.setLevel(obj.optInt("level"));
				ftuanClassify.setParentId(obj.optInt("parentId"));
				ftuanClassify.setAppCount(obj.optInt("appCount"));
				if (obj != null) {
					ftuanClassify.setChildren(fillThis(obj, "children"));
				}
				list.add(ftuanClassify);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(receiver);
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(broadcastReceiver);
	}
	/**
	 * Expands every category, so the whole tree is shown open.
	 */
	private void setExpandableUnfold() {
		for(int i = 0; i < classifies.size();i++){
			expandableListView.expandGroup(i);
		}
	}
	/**
	 * Fetches a splash configuration with a fixed pid in the background. Only its side effect on
	 * createGroupUrl is used, because onPostExecute ignores the returned initPageButton value.
	 */
	public class GetSplashTask extends  AsyncTask<Object,Void,Integer> {

		Context context;
		public GetSplashTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			super.onPostExecute(integer);
		}

		@Override
		protected Integer doInBackground(Object... params) {
			return getSplash();

		}

		private Integer getSplash() {
			int initPageBtn = 0 ;
			HashMap<String, String> paras = new HashMap<String,String>();
			String url = Constants.MAIN_APP_GETSPLASH;
			paras.put("pid",133+"");
			paras.put("name", Constants.NAME);
			JSONObject jsonObject = ServerStub.JSONRequest(ServerStub.buildURL(
					paras, url));
			System.out.println(jsonObject);
			if (jsonObject != null) {
				JSONObject jsonObject2 = jsonObject.optJSONObject("attachment");
				// A response without "attachment" leaves createGroupUrl unset.
				if (jsonObject2 != null) {
					initPageBtn = jsonObject2.optInt("initPageButton");
					// Set on the background thread and read later when the footer is clicked.
					createGroupUrl = jsonObject2.optString("buildAppUrl");
				}
			}
			return initPageBtn;
		}
	}
}
