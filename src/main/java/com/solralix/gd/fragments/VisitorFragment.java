/*
 * Shows who visited a user's profile. onCreate starts a GetVisitorsTask for the first page, and
 * its callback passes the result to showData, which updates the two count labels and fills the
 * visitor list that VisitorAdapter renders. Pull-to-refresh reloads from "0". Scrolling to the
 * bottom while idle requests the next page, using the current list size as the start and appending
 * instead of replacing. The task field holds the latest request, so the scroll check can skip a
 * new one while it runs, and onDestroy cancels it. Viewers of another user's page who are not VIP
 * see a promotion banner and cannot load more.
 */
package com.solralix.gd.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.gd.Analytics.Analytic;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.StubActivity;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.entity.Visitors;
import com.solralix.gd.http.task.GetVisitorsTask;
import com.solralix.gd.utils.TimeUtil;
import com.solralix.gd.utils.WidgetUtils;
import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class VisitorFragment extends Fragment {

	private TextView totalViewCount;
	private TextView todayViewCount;
	private ListView visitorList;
	private View vipLayout;
	private String uid;
	private Visitors visitorEntry;
	/**
	 * Backing list for VisitorAdapter; its size is the second argument of every load-more request.
	 */
	private List<UserInfo> visitor = new ArrayList<UserInfo>();
	private PullToRefreshListView refreshableView;
	VisitorAdapter adapter = null;
	public VisitorFragment() {
	}
	/**
	 * The uid set here is overwritten in onCreate from getArguments(), so the arguments bundle
	 * must also carry "uid".
	 */
	public VisitorFragment(Bundle b) {
		uid = b.getString("uid");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null and hold "uid"; onCreateView calls uid.equals, so a
		// missing value fails there.
		uid = getArguments().getString("uid");
		// visitor is still empty here, so the first request passes "0", and loadMore false makes
		// showData replace rather than append.
		task = new GetVisitorsTask(uid, String.valueOf(visitor.size()), false, getActivity(), new GetVisitorsTask.VisitorsCallback() {

			@Override
			public void getVisitors(Visitors users) {
				showData(users, false);
			}
		});
		task.executeA(new Void[]{null,null});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.visitor_fragment, null);
		totalViewCount = (TextView) view.findViewById(R.id.total_viewcount);
		todayViewCount = (TextView) view.findViewById(R.id.today_viewcount);
		refreshableView = (PullToRefreshListView) view.findViewById(R.id.visitor_list);
		refreshableView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Refresh always restarts at "0". showData with loadMore false clears the old rows
				// before adding the new ones, and onRefreshComplete hides the pull indicator only
				// once the callback has run.
				task = new GetVisitorsTask(uid, String.valueOf(0), true, getActivity(), new GetVisitorsTask.VisitorsCallback() {

					@Override
					public void getVisitors(Visitors users) {
						showData(users, false);
						refreshableView.onRefreshComplete();
					}
				});
				task.executeA(new Void[]{null,null});
			}
		});
		vipLayout = view.findViewById(R.id.vip_layout);
		// The banner is hidden when the viewer is on their own page or is VIP; the same condition
		// gates load-more in the scroll listener.
		if(uid.equals(SolraLixDragonApp.user.getId())||SolraLixDragonApp.user.getVip()==1){
			vipLayout.setVisibility(View.GONE);
		}else {
			vipLayout.setVisibility(View.VISIBLE);
			String word = "会员可查看300条访问记录!";  
	        Spannable WordtoSpan = new SpannableString(word);  
	          
			// Spans index into the 14-character text: 0–5 is the first five characters, 5–8 is
			// "300" and 8–14 the rest. "300" gets size 35 and colour 0xfffde01a, and the rest gets
			// size 25 in white.
			WordtoSpan.setSpan(new AbsoluteSizeSpan(25), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
	        WordtoSpan.setSpan(new AbsoluteSizeSpan(35), 5, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
	        WordtoSpan.setSpan(new AbsoluteSizeSpan(25), 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
	        
	        WordtoSpan.setSpan(new ForegroundColorSpan(0xffffffff), 0, 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
	        WordtoSpan.setSpan(new ForegroundColorSpan(0xfffde01a), 5, 8, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
	        WordtoSpan.setSpan(new ForegroundColorSpan(0xffffffff), 8, 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
			TextView vipText = (TextView) view.findViewById(R.id.vip_text);
			vipText.setText(WordtoSpan);
			view.findViewById(R.id.become_vip).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Logs the event, then opens BuyVipFragment inside StubActivity with an empty
					// bundle.
					Analytic.onAnalyticEvent("VIP_from_vistors");
					Intent intent = new Intent(getActivity(), StubActivity.class);
					Bundle bundle = new Bundle();
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragmentclass", BuyVipFragment.class);
					startActivity(intent);
				}
			});
			view.findViewById(R.id.close_vip_layout).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Hides the banner only for this view; it shows again the next time
					// onCreateView runs for a viewer who is not VIP.
					vipLayout.setVisibility(View.GONE);
				}
			});
		}
		visitorList = refreshableView.getRefreshableView();
		visitorList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only when scrolling stops with the last row visible, no
				// request is running, a first result exists and fewer rows are shown than
				// getVisicount. For example, 20 shown of 45 total sends "20" as the start.
				if(scrollState==SCROLL_STATE_IDLE&&view.getCount()-1==view.getLastVisiblePosition()&&task.getStatus()!=AsyncTask.Status.RUNNING&&visitorEntry!=null&&visitor.size()<visitorEntry.getVisicount()){
					if (uid.equals(SolraLixDragonApp.user.getId())||SolraLixDragonApp.user.getVip()==1) {//自己或会员才能加载更多
						task = new GetVisitorsTask(uid, String.valueOf(visitor.size()), false, getActivity(), new GetVisitorsTask.VisitorsCallback() {

							@Override
							public void getVisitors(Visitors users) {
								// loadMore true appends this page to visitor instead of clearing
								// it.
								showData(users,true);
							}
						});
						task.executeA(new Void[]{null,null});
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		adapter = new VisitorAdapter();
		visitorList.setAdapter(adapter);
		return view;
	}

	/**
	 * Stores users as the latest result. On a non-zero total it writes both counters and either
	 * replaces the rows (loadMore false) or appends the page's users. A null result or a zero
	 * total only sets both counters to 0 and leaves the list as it is. visitorEntry is overwritten
	 * even with null, so the scroll listener stops paging until a later non-null result.
	 */
	private void showData(Visitors users, boolean loadMore) {
		this.visitorEntry = users;
		if(visitorEntry!=null&&visitorEntry.getVisicount()!=0){
			totalViewCount.setText("总浏览量:"+visitorEntry.getVisicount());
			todayViewCount.setText("今日浏览量:" + visitorEntry.getTodayvisicount());
			if(!loadMore){
				visitor.clear();
			}
			visitor.addAll(visitorEntry.getUsers());
			adapter.notifyDataSetChanged();
		}else {
			totalViewCount.setText("总浏览量:0");
			todayViewCount.setText("今日浏览量:0");
		}
	}

	GetVisitorsTask task;
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the most recently started request is referenced here, so that is the one cancelled.
		if(task!=null){
			task.cancel(true);
			task =null;
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * View references for one row, stored as the row's tag so recycled rows skip the findViewById
	 * lookups.
	 */
	class Holder {
		TextView nickName;
		TextView visitorTime;
		ImageView userImage;
		ImageView vipIcon;
		ImageView taskManIcon;
		TextView level;
	}

	class VisitorAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return visitor.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// A new row is inflated from the application context and its children are cached in a
			// Holder; a recycled row reuses its Holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(SolraLixDragonApp.app)
						.inflate(R.layout.visitor_listitem, null);
				holder = new Holder();
				holder.nickName = (TextView) convertView
						.findViewById(R.id.user_name);
				holder.visitorTime = (TextView) convertView
						.findViewById(R.id.visit_time);
				holder.userImage = (ImageView) convertView
						.findViewById(R.id.user_img);
				holder.vipIcon = (ImageView) convertView.findViewById(R.id.vip_icon);
				holder.level = (TextView) convertView.findViewById(R.id.user_level);
				holder.taskManIcon = (ImageView) convertView.findViewById(R.id.task_man_icon);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			final UserInfo userinfo = visitor.get(position);
			Picasso.with(SolraLixDragonApp.app).load(userinfo.getHeadimage()).placeholder(R.drawable.default_vis).into(holder.userImage);
			WidgetUtils.setEmojiText(holder.nickName, userinfo.getNickname());
			WidgetUtils.setUserGenderIcon(holder.nickName, userinfo.getGender());
			WidgetUtils.setUserLevel(holder.level, userinfo.getUser_level());
			WidgetUtils.setUserRcode(holder.taskManIcon, userinfo.getRcode());
			// Both branches set the nickname colour and the vipIcon visibility, so a recycled row
			// from a VIP user doesn't keep red text or the icon for a user who is not VIP.
			if (userinfo.getVip() == 1) {
				holder.vipIcon.setVisibility(View.VISIBLE);
				holder.nickName.setTextColor(Color.RED);
				WidgetUtils.setVipLevel(holder.vipIcon, userinfo.getVipLevel());
			}else {
				holder.nickName.setTextColor(0xff313131);
				holder.vipIcon.setVisibility(View.GONE);
			}
			holder.visitorTime.setText(TimeUtil.getBeforeTimeStr(userinfo
					.getVisitime()) + " 访问了您的主页");
			// A new listener is set on each bind and captures this row's userinfo, opening
			// HomepageFragment with that user's id under "guid".
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							StubActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("guid", userinfo.getId());
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragmentclass",
							HomepageFragment.class);
					VisitorFragment.this.startActivity(intent);

				}
			});
			return convertView;
		}

	}
}
