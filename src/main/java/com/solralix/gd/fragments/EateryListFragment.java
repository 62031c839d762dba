/*
 * Shows the canteen feed as two switchable lists, newest posts and best posts, that share one
 * adapter, with an auto-advancing pager of top items above the newest list. Loading tasks supply
 * the data: GetPagesTask results go to updateUI, GetBestTask results go to bestListener and
 * GetTopTask results go to gettopListener. Each of these swaps the adapter's data and the visible
 * list, and sets isBest, which the receivers, refresh, item clicks and paging read to decide which
 * list to act on. The pager is advanced by a Timer whose ticks are posted to a main-looper
 * Handler. Broadcasts for a published or deleted post reload the active list and the top items.
 */
package com.solralix.gd.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solralix.gd.EateryContentActivity;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.adapter.EateryListAdapter;
import com.solralix.gd.adapter.EateryListViewPagerAdapter;
import com.solralix.widget.MyListView;
import com.solralix.widget.MyViewPager;

import java.util.Timer;
import java.util.TimerTask;

public class EateryListFragment extends SquareBaseFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener{

	/**
	 * The arguments bundle is not used; every call returns a fresh fragment with no arguments set.
	 */
	public static EateryListFragment newInstance(Bundle arguments) {
		return new EateryListFragment();
	}

	EateryListAdapter adapter;
	
	MyViewPager pager;

	EateryListViewPagerAdapter pagerAdapter;
	
	View headView;

	ImageButton changeListButton;
	
	ListView bestListView;
	
	RelativeLayout[] points;

	Timer timer;
	
	
	Handler handler;

	/**
	 * True once best results have been shown and false once newest results have been shown; it
	 * flips when data arrives, not when the switch button is pressed.
	 */
	boolean isBest;

	GetTopTask getTopTask;


	@Override
	public void setMenuVisibility(boolean menuVisible) {
		// Each time the fragment becomes visible it reloads the first page of the newest list and
		// the top items, even if the best list was showing before.
		super.setMenuVisibility(menuVisible);
		if (menuVisible) {
			task = new GetPagesTask("\u996d\u5802", "0", true, 10, true);
			task.execute(null,null);

			getTopTask = new GetTopTask(true, gettopListener, true);
			getTopTask.executeA(null,null);
			//使用功能的时候
		}else {
			//不使用功能的时候
			if (mImageFetcher != null) {
				
			}
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mImageFetcher.setPauseWork(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onResume() {
		//重新到页面的时候
		super.onResume();
		mImageFetcher.setExitTasksEarly(false);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initImageFetcher(0);
		
		// Both receivers are unregistered in onDestroy, so these two registrations and those two
		// calls must stay paired.
		getActivity().registerReceiver(publishReceiver, new IntentFilter("com.solralix.intent.publishok"));
		getActivity().registerReceiver(delReceiver, new IntentFilter("del_success"));
	}

	private BroadcastReceiver publishReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads from the start of whichever list is active, then reloads the top pager as
			// well.
			if (isBest) {
				bestTask = new GetBestTask("0", true, bestListener);
				bestTask.executeA(null,null);
			}else {
				task = new GetPagesTask("\u996d\u5802","0", true, 10);
				task.execute(null,null);
			}
			getTopTask = new GetTopTask(true, gettopListener);
			getTopTask.executeA(null,null);
		}
	};

	public BroadcastReceiver delReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (isBest) {
				bestTask = new GetBestTask("0", true, bestListener);
				bestTask.executeA(null,null);
			}else {
				task = new GetPagesTask("\u996d\u5802","0", true, 10);
				task.execute(null,null);
			}
			getTopTask = new GetTopTask(true, gettopListener);
			getTopTask.executeA(null,null);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Receivers, the pager timer and any task still running are released here so that none of
		// them calls back into a destroyed fragment.
		getActivity().unregisterReceiver(publishReceiver);
		getActivity().unregisterReceiver(delReceiver);

		if (timer != null) {
			timer.cancel();
		}
		if (bestTask != null && bestTask.getStatus() == AsyncTask.Status.RUNNING) {
			bestTask.setAct(getActivity());
			bestTask.cancel(true);
			bestTask = null;
		}
		if (getTopTask != null && getTopTask.getStatus() == AsyncTask.Status.RUNNING) {
			getTopTask.setAct(getActivity());
			getTopTask.cancel(true);
			getTopTask = null;
		}
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.setAct(getActivity());
			task.cancel(true);
			task = null;
		}
		mImageFetcher.closeCache();
		mImageFetcher.clearCache();
		// Once this is null, the pause, resume and scroll handlers can no longer use the image
		// fetcher.
		mImageFetcher = null;
	}

	MyListView newListView;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		//退出页面的时候
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.eatery_list, null);

		// The newest list has the pager header added below, so its adapter positions are shifted
		// by one; the best list has no header.
		newListView = (MyListView) view.findViewById(R.id.listview);
		newListView.setOnItemClickListener(this);
		newListView.setOnScrollListener(this);

		bestListView = (ListView) view.findViewById(R.id.listview2);
		bestListView.setOnItemClickListener(this);
		bestListView.setOnScrollListener(this);

		changeListButton = (ImageButton) view.findViewById(R.id.change_listview);
		changeListButton.setVisibility(View.VISIBLE);
		changeListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button starts the load for the other mode and shows the other mode's icon;
				// the list itself only changes when the results arrive.
				if (isBest) {
					task = new GetPagesTask("\u996d\u5802", "0", true, 10, true);
					task.execute(null,null);

					v.setBackgroundResource(R.drawable.best_blog);
				}else {
					bestTask = new GetBestTask("0", true, bestListener, true);
					bestTask.executeA(null,null);
					
					v.setBackgroundResource(R.drawable.new_blog);
				}
			}
		});



		// A single adapter serves both lists; updateUI and onGetBest call setData to swap its
		// contents between datas and bestdatas.
		adapter = new EateryListAdapter(getActivity(),mImageFetcher);

		//创建一个Handler对象
		handler = new Handler(getActivity().getMainLooper()){   
			public void handleMessage(Message msg) {   //处理消息
				// Message 100 comes from the pager timer. The page count is the ceiling of
				// topPoints.size()/3, three top items per page: with 7 items, 7 % 3 = 1 gives 7/3
				// + 1 = 3 pages, and from page 2 the pager wraps back to 0.
				if(msg.what==100) {
					int pointNum;
					if (topPoints.size() % 3 == 0) {
						pointNum = topPoints.size()/3;
					}else {
						pointNum = topPoints.size()/3 + 1;
					}

					pager.setCurrentItem(pager.getCurrentItem() == pointNum - 1?0:pager.getCurrentItem() + 1);
				}  
			}
		};

		headView = inflater.inflate(R.layout.eatery_list_head, null);
		pager = (MyViewPager)headView.findViewById(R.id.pic_pager);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pager.getLayoutParams();
		// Gives the banner a height of one third of the screen width.
		params.height = SolraLixDragonApp.screenwidth/3;
		pager.setLayoutParams(params);

		// Five indicator dots; they are made visible in onGettop, one for each pager page.
		points = new RelativeLayout[]{(RelativeLayout)headView.findViewById(R.id.point_1),
				(RelativeLayout)headView.findViewById(R.id.point_2),
				(RelativeLayout)headView.findViewById(R.id.point_3),
				(RelativeLayout)headView.findViewById(R.id.point_4),
				(RelativeLayout)headView.findViewById(R.id.point_5)};

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int selectedPage) {
				// Shows the checked mark only on the dot for the current page. The page count is
				// worked out the same way as in the handler.
				int position = pager.getCurrentItem();
				int pointNum;
				
				if (topPoints.size() % 3 == 0) {
					pointNum = topPoints.size()/3;
				}else {
					pointNum = topPoints.size()/3 + 1;
				}

				for (int i = 0; i < pointNum; i++) {
					if (i == position) {
						points[i].findViewById(R.id.checked).setVisibility(View.VISIBLE);
					}else {
						points[i].findViewById(R.id.checked).setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		pagerAdapter = new EateryListViewPagerAdapter(getActivity());
		pager.setAdapter(pagerAdapter);

		// The header has to be added before setAdapter so the list wraps the adapter with the
		// header.
		newListView.addHeaderView(headView);
		newListView.setAdapter(adapter);

		bestListView.setAdapter(adapter);
		return view;
	}

	@Override
	public void refresh() {
		if (isBest) {
			bestTask = new GetBestTask("0", true, bestListener, true);
			bestTask.executeA(null,null);
		}else {
			task = new GetPagesTask("\u996d\u5802", "0", true, 10, true);
			task.execute(null,null);
		}
		getTopTask = new GetTopTask(true, gettopListener, true);
		getTopTask.executeA(null,null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(),EateryContentActivity.class);
		if (isBest) {
			intent.putExtra("slm", bestdatas.get(position));
		}else {
			// Position 0 in the newest list is the pager header, so it is ignored and data rows
			// are read at position - 1.
			if (position < 1) {
				return;
			}
			intent.putExtra("slm", datas.get(position-1));
		}
		startActivity(intent);
	}


	@Override
	public void updateUI(boolean isReload) {
		adapter.setData(datas);
		adapter.notifyDataSetChanged();

		isBest = false;

		// Newest results always take over from the best list; isReload also scrolls back to the
		// top.
		if (bestListView.getVisibility() == View.VISIBLE) {
			bestListView.setVisibility(View.GONE);
		}

		if (newListView.getVisibility() == View.GONE) {
			newListView.setVisibility(View.VISIBLE);
		}
		if (isReload) {
			newListView.setSelection(0);
		}
	}

	OnGettopListener gettopListener = new OnGettopListener() {

		@Override
		public void onGettop(boolean isReload) {
			// Hands the new top items to the pager, shows one dot per page of three items, and
			// restarts the auto-advance timer.
			headView.findViewById(R.id.headview).setVisibility(View.VISIBLE);
			pagerAdapter.setPoints(topPoints, isReload);
			pagerAdapter.notifyDataSetChanged();

			int pointNum;
			if (topPoints.size() % 3 == 0) {
				pointNum = topPoints.size()/3;
			}else {
				pointNum = topPoints.size()/3 + 1;
			}

			for (int i = 0; i < pointNum; i++) {
				points[i].setVisibility(View.VISIBLE);
			}

			// The old timer is cancelled first so that only one timer drives the pager.
			if (timer != null) {
				timer.cancel();
			}
			// The first advance comes after 12 seconds and then every 24 seconds. The TimerTask
			// runs on the timer's own thread, so it only sends a message, and the Handler moves
			// the pager on the main thread.
			timer = new Timer();
			timer.schedule (new TimerTask() {	
				@Override
				public void run() {
					handler.sendEmptyMessage(100);
				}		
			},12000,24000);			
			if (isReload) {
				if (isBest) {
					bestListView.setSelection(0);
				}else {
					newListView.setSelection(0);
				}
			}
		}
	};

	OnGetBestListener bestListener = new OnGetBestListener() {

		@Override
		public void onGetBest(boolean isReload) {
			// Mirrors updateUI: it shows bestdatas in the best list and hides the newest list.
			adapter.setData(bestdatas);
			adapter.notifyDataSetChanged();

			isBest = true;

			if (bestListView.getVisibility() == View.GONE) {
				bestListView.setVisibility(View.VISIBLE);
			}

			if (newListView.getVisibility() == View.VISIBLE) {
				newListView.setVisibility(View.GONE);
			}
			if (isReload) {
				bestListView.setSelection(0);
			}
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		// Image loading is paused during a fling and resumes on any other state; more pages are
		// only requested once scrolling goes idle.
		if (state == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			mImageFetcher.setPauseWork(true);
		} else {
			mImageFetcher.setPauseWork(false);
			if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (isBest) {
					// With no header, the best list is at its end when the last visible position
					// equals bestdatas.size() - 1. The id of the last loaded item is passed as the
					// cursor for the next page.
					if (bestListView.getLastVisiblePosition() == bestdatas
							.size() - 1) {
						if (bestdatas.size() < bestdatas.getTotal()
								&& bestTask.getStatus() != AsyncTask.Status.RUNNING) {
							bestTask = new GetBestTask(bestdatas.get(bestdatas.size() - 1).getId(), false, bestListener, false);
							bestTask.executeA(null,null);
						}
					}
				}else {
					// Because the header shifts rows by one, the end of the newest list is
					// position datas.size(). For example, 10 loaded posts put the last row at
					// position 10. A new page is only requested when more than the loaded count
					// exist and no page task is running.
					if (newListView.getLastVisiblePosition() == datas
							.size()) {
						if (datas.size() < datas.getTotal()
								&& task.getStatus() != AsyncTask.Status.RUNNING) {
							task = new GetPagesTask("\u996d\u5802", datas.get(datas.size() - 1).getId(), false, 10,false);
							task.executeA(null,null);
						}
					}
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

}
