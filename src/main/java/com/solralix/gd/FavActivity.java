/*
 * Lists a user's favourites grouped by day in an expandable list, loading them page by page
 * through MyFavTask. onCreate reads uid and nick from the intent, builds the views, fetches the
 * first page and registers a local receiver for UPDATE_ACTION, which reloads from the start;
 * onDestroy unregisters it. Task callbacks go to setDays or noFavData, which change the shared
 * datas list behind the adapter in place. Scrolling to the end fetches the next page at an offset
 * equal to the current count. A VIP banner and a paging block apply when a non-VIP views another
 * user's favourites.
 */
package com.solralix.gd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solralix.gd.Analytics.Analytic;
import com.solralix.gd.Analytics.AnalyticBaseActivity;
import com.solralix.gd.adapter.ExpandableFavAdapter;
import com.solralix.gd.entity.Collects;
import com.solralix.gd.entity.DayCollects;
import com.solralix.gd.fragments.BuyVipFragment;
import com.solralix.gd.http.task.MyFavTask;
import com.solralix.gd.utils.WidgetUtils;

import java.util.ArrayList;
import java.util.List;

public class FavActivity extends AnalyticBaseActivity {
	/**
	 * Local broadcast action; receiving it makes an open instance reload its first page.
	 */
	public final static String UPDATE_ACTION = "com.solralix.update.action";
	ExpandableListView favListView;
	ExpandableFavAdapter favAdapter;
	View footerView,vipLayout;
	private String uid;
	private String nick;
	private Collects collects;
	/**
	 * The adapter is built on this same list, so setDays and noFavData change it in place and then
	 * call notifyDataSetChanged.
	 */
	private List<DayCollects> datas = new ArrayList<DayCollects>();
	/**
	 * Holds the latest fetch; the scroll listener checks its status so that only one request runs
	 * at a time.
	 */
	private MyFavTask task;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters on the same application-context LocalBroadcastManager that onCreate
		// registered with.
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(updateReceiver);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.fav_layout);
		uid = getIntent().getStringExtra("uid");
		nick = getIntent().getStringExtra("nick");
		initViews();
		// Assigns task before any scroll event can arrive, so the scroll listener's task.getStatus
		// call has an object to read.
		getDays(false);
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(updateReceiver, new IntentFilter(UPDATE_ACTION));
	}
	BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			getDays(false);
		}
	};
	private void initViews() {
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title);
		favListView = (ExpandableListView) findViewById(R.id.fav_list);
		footerView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.foot_view, null);
		((TextView) footerView.findViewById(R.id.comment_footer_tip))
				.setText(R.string.loading_fav);
		// Compares the requested uid with the logged-in user's id; the intent must carry "uid",
		// because a null uid throws here.
		if (uid.equals(SolraLixDragonApp.user.getId())) {
			title.setText("我的收藏");
			((TextView) footerView.findViewById(R.id.comment_footer_tip))
					.setText(R.string.loading_fav);
		}else {
			WidgetUtils.setEmojiText(title, nick+"的收藏");
			((TextView) footerView.findViewById(R.id.comment_footer_tip))
			.setText("该用户还没有收藏!");
		}
		// The footer is added before setAdapter and shows the loading text until data arrives.
		favListView.addFooterView(footerView);
		favAdapter = new ExpandableFavAdapter(getApplicationContext(), datas,
				uid);
		favListView.setAdapter(favAdapter);

		favListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// The last visible position equals count minus one (the footer included) only
					// when the list is scrolled to its end.
					if (view.getCount() - 1 == view.getLastVisiblePosition()) {
						// Loads more only when no fetch is running, a first page has arrived and
						// fewer day groups are held than getTotalpoint reports; for example, 20 of
						// 45 gives an offset of "20".
						if (task.getStatus() != Status.RUNNING
								&& collects != null
								&& datas.size() < collects.getTotalpoint()) {
							// only the owner or a VIP may load more
							if (!uid.equals(SolraLixDragonApp.user.getId())&&
									SolraLixDragonApp.user.getVip()!=1) {
								return;
							}
							// Offset is the current count and loadmore is true, so setDays appends
							// instead of replacing.
							task = new MyFavTask(String.valueOf(datas.size()),
									true, new MyFavTask.GetDaysCallBack() {

										@Override
										public void getDays(Collects collects,
												boolean loadmore) {
											setDays(collects, loadmore);
										}

										@Override
										public void noData(boolean loadmore) {
											noFavData(loadmore);
										}
									}, FavActivity.this, uid);
							task.executeA(null, null);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		vipLayout = findViewById(R.id.vip_layout);
		if (!uid.equals(SolraLixDragonApp.user.getId())&&SolraLixDragonApp.user.getVip()!=1) {
			vipLayout.setVisibility(View.VISIBLE);
			// Spans go by character index over the 12-character text: 0–5 white at size 25, 5–7
			// yellow (0xfffde01a) at size 35, 7–12 white at size 25.
			Spannable WordtoSpan = new SpannableString("会员可查看所有收藏内容!");
			WordtoSpan.setSpan(new AbsoluteSizeSpan(25), 0, 5,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			WordtoSpan.setSpan(new AbsoluteSizeSpan(35), 5, 7,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			WordtoSpan.setSpan(new AbsoluteSizeSpan(25), 7, 12,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			WordtoSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 5,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			WordtoSpan.setSpan(new ForegroundColorSpan(0xfffde01a), 5, 7,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			WordtoSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 7, 12,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			TextView vipText = (TextView)findViewById(R.id.vip_text);
			vipText.setText(WordtoSpan);
			findViewById(R.id.become_vip).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Analytic.onAnalyticEvent("VIP_from_visitLike");
					Intent intent = new Intent(FavActivity.this, StubActivity.class);
					Bundle bundle = new Bundle();
					// StubActivity receives an empty bundle plus the fragment class to host, here
					// BuyVipFragment.
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragmentclass", BuyVipFragment.class);
					startActivity(intent);
				}
			});
			findViewById(R.id.close_vip_layout).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					vipLayout.setVisibility(View.GONE);
				}
			});
		}else {
			vipLayout.setVisibility(View.GONE);
		}
		// Expands only the groups present at this point; setDays expands again after each load.
		expandGroup();
	}

	private void getDays(boolean loadmore) {
		// Always starts at offset "0"; with loadmore false, setDays clears datas before adding the
		// new groups.
		task = new MyFavTask("0", loadmore, new MyFavTask.GetDaysCallBack() {

			@Override
			public void getDays(Collects collects, boolean loadmore) {
				setDays(collects, loadmore);
			}

			@Override
			public void noData(boolean loadmore) {
				noFavData(loadmore);
			}
		}, FavActivity.this, uid);
		task.executeA(null, null);
	}

	private void setDays(Collects collects, boolean loadmore) {
		this.collects = collects;
		// A first-page load replaces the list, while a load-more appends to it.
		if (!loadmore) {
			datas.clear();
		}
		datas.addAll(collects.getDayCollects());
		// The footer is removed once at least one day group exists, and this class has no step
		// that adds it back.
		if (datas.size() > 0) {
			favListView.removeFooterView(footerView);
		}
		favAdapter.notifyDataSetChanged();
		expandGroup();
	}

	private void noFavData(boolean loadmore) {
		// A load-more that finds no data changes nothing; an empty first page clears the list and
		// switches the footer text to fav_rec.
		if (!loadmore) {
			datas.clear();
			favAdapter.notifyDataSetChanged();
			((TextView) footerView.findViewById(R.id.comment_footer_tip))
					.setText(R.string.fav_rec);
		}
	}

	private void expandGroup() {
		// Groups in an ExpandableListView start collapsed, so every group is expanded after each
		// data change.
		for (int i = 0; i < favAdapter.getGroupCount(); i++) {
			favListView.expandGroup(i);
		}
	}
}
