/*
 * Shows a pull-to-refresh ranking list of users fetched page by page through FansTopTask. When the
 * shown uid is the signed-in user's own, it adds a header with that user's score and rank. request
 * starts a task whose callback feeds update, which replaces or extends the shared itemUserInfos
 * list and tells FriendRankAdapter, which reads the same list, to redraw. The first page is
 * requested in onCreate, a pull reloads from offset "0", and reaching the list end while idle asks
 * for the next page at the current item count. Tapping a row opens that user's homepage in
 * StubActivity.
 */
package com.solralix.gd.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.LoginHelper;
import com.solralix.gd.MoreScoreActivity;
import com.solralix.gd.R;
import com.solralix.gd.StubActivity;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.FansEntity;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.http.task.FansTopTask;
import com.solralix.gd.utils.WidgetUtils;
import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FriendRankFragment extends Fragment {
	/**
	 * Backing list for the adapter; its size is the offset for the next page, and the scroll
	 * listener stops paging once it holds 90 items.
	 */
	private List<UserInfo> itemUserInfos = new ArrayList<UserInfo>();
	private FriendRankAdapter adapter;
	private String uid;
	/**
	 * Latest request; the scroll listener checks its status so a second page is not requested
	 * while one is still running.
	 */
	private FansTopTask task;
	private PullToRefreshListView refreshView;
	private ListView friendRankList;
	/**
	 * Last response; it stays null until the first page arrives, and the scroll listener will not
	 * page before then.
	 */
	FansEntity fansEntity;
	
	private ImageView userImage;
	private ImageView vipIcon;
	private TextView score;
	private TextView rank;
	private TextView nextScore;
	
	public FriendRankFragment() {
	}
	
	/**
	 * Sets uid, but onCreate overwrites it from getArguments(), so the arguments must still carry
	 * "uid".
	 */
	public FriendRankFragment(Bundle bundle) {
		uid = bundle.getString("uid");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null here; the first page is requested before onCreateView
		// has built any view.
		uid = getArguments().getString("uid");
		request("0",false);
	}
	
	/**
	 * Non-null only when the list shows the signed-in user's own ranking; update checks it before
	 * touching the header views.
	 */
	View header;
	/**
	 * start is the offset sent to FansTopTask, "0" for a fresh load; loadMore goes through the
	 * task and comes back in postFans to choose between appending and replacing.
	 */
	private void request(String start,final boolean loadMore){
		task = new FansTopTask(start, new FansTopTask.FansCallback() {
			
			@Override
			public void postFans(FansEntity fansEntity,boolean loadMore) {
				// The callback uses adapter and refreshView, both set in onCreateView, and ends
				// any pull-to-refresh spinner whether this was a pull or a page load.
				update(fansEntity,loadMore);
				refreshView.onRefreshComplete();
			}
		}, loadMore, getActivity());
		task.executeA(null,null);
	}
	
	private void update(FansEntity fansEntity,boolean loadMore){
		this.fansEntity = fansEntity;
		// A fresh load replaces the list and refreshes the header rank; a page load appends, so
		// with 30 items held the next page request starts at "30".
		if (!loadMore) {
			itemUserInfos.clear();
			itemUserInfos.addAll(fansEntity.getUsers());
			if (header!=null) {
				updateHeader(fansEntity);
			}
			adapter.notifyDataSetChanged();
			
		}else {
			itemUserInfos.addAll(fansEntity.getUsers());
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.friends_rank_list, null);
		view.findViewById(R.id.get_more_score).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opening MoreScoreActivity is handed to LoginHelper.login as a listener rather
				// than started directly.
				LoginHelper.login(getActivity(), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), MoreScoreActivity.class);
						startActivity(intent);
					}
				});
			}
		});
		refreshView = (PullToRefreshListView) view.findViewById(R.id.friend_rank_list);
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// A pull always reloads from offset "0" in replace mode.
				request("0", false);
			}
		});
		
		friendRankList = refreshView.getRefreshableView();
		friendRankList.setHeaderDividersEnabled(false);
		
		// The header exists only for the signed-in user's own list, and it is added before
		// setAdapter, which older ListView versions require.
		if (uid.equals(SolraLixDragonApp.user.getId())) {
			header = LayoutInflater.from(getActivity()).inflate(R.layout.friends_rank_header, null);
			initHeader(header);
			friendRankList.addHeaderView(header);
		}
		adapter = new FriendRankAdapter();
		friendRankList.setAdapter(adapter);
		friendRankList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Pages only when scrolling has stopped with the last position visible, no request
				// is running, a first response exists and fewer than 90 items are held; getCount
				// includes header rows, so count minus one is the last position of the whole list.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getCount() - 1 == view
								.getLastVisiblePosition()
						&& task.getStatus() != AsyncTask.Status.RUNNING 
						&&fansEntity!=null
						&&itemUserInfos.size()<90) {
					request(itemUserInfos.size()+"",true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		return view;
	}
	
	/**
	 * Caches the header views for updateHeader; it is called only when the header is inflated.
	 */
	private void initHeader(View view){
		userImage = (ImageView) view.findViewById(R.id.user_image);
		vipIcon = (ImageView) view.findViewById(R.id.vip_icon);
		score = (TextView) view.findViewById(R.id.friend_score);
		rank = (TextView) view.findViewById(R.id.friend_rank);
		nextScore = (TextView) view.findViewById(R.id.next_level_score);
		
	}
	
	private void updateHeader(FansEntity fansEntity){
		Picasso.with(SolraLixDragonApp.app).load(SolraLixDragonApp.user.getHeadimage())
		.placeholder(R.drawable.default_user).into(userImage);
		// The header shows the signed-in user's own data from SolraLixDragonApp.user; only the
		// rank comes from the response.
		if (SolraLixDragonApp.user.getVip() != 0) {
			vipIcon.setVisibility(View.VISIBLE);
		}else {
			vipIcon.setVisibility(View.GONE);
		}
		score.setText(SolraLixDragonApp.user.getScore()+"分");
		rank.setText("第"+fansEntity.getMyRank()+"名");
		
		int level = SolraLixDragonApp.user.getUser_level();
		// Level 15 or above counts as the top level; otherwise the gap is the next level's
		// threshold minus the current score, e.g. a threshold of 500 and a score of 320 show 180.
		if (level>=15) {
			nextScore.setText("您已经是最高级别");
		}else {
			// levelScoreMap needs an entry for level+1, because unboxing a missing value into a
			// long throws.
			long nextscore = SolraLixDragonApp.levelScoreMap.get(level+1);
			nextScore.setText("距离下一个等级还差"+(nextscore - SolraLixDragonApp.user.getScore())+"积分");
		}
	}
	
	/**
	 * View holder kept in each row's tag so recycled rows skip findViewById.
	 */
	class Holder{
		ImageView userImage;
		TextView nick;
		ImageView vipIcon;
		TextView score;
		TextView level;
		ImageView taskManIcon;
	}
	
	class FriendRankAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return itemUserInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return itemUserInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView==null) {
				holder = new Holder();
				convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.friend_rank_item, null);
				holder.userImage = (ImageView) convertView.findViewById(R.id.user_img);
				holder.nick = (TextView) convertView.findViewById(R.id.user_name);
				holder.vipIcon = (ImageView) convertView.findViewById(R.id.vip_icon);
				holder.score = (TextView) convertView.findViewById(R.id.user_score);
				holder.level = (TextView) convertView.findViewById(R.id.user_level);
				holder.taskManIcon = (ImageView) convertView.findViewById(R.id.task_man_icon);
				convertView.setTag(holder);
			}else {
				holder = (Holder) convertView.getTag();
			}
			
			final UserInfo user = itemUserInfos.get(position);
			// The avatar is only loaded for a non-null, non-empty URL.
			if (user.getHeadimage()!=null&&!(user.getHeadimage().equals(""))) {
				Picasso.with(SolraLixDragonApp.app).load(user.getHeadimage())
				.placeholder(R.drawable.default_user).into(holder.userImage);
			}
			// The rank number is the row position plus one, so position 0 shows "1." followed by
			// the nickname; the server's list order is used as the ranking.
			String name = (position+1)+"."+user.getNickname();
			WidgetUtils.setEmojiText(holder.nick, name);
			WidgetUtils.setUserGenderIcon(holder.nick, user.getGender());
			WidgetUtils.setUserLevel(holder.level, user.getUser_level());
			WidgetUtils.setUserRcode(holder.taskManIcon, user.getRcode());
			
			holder.score.setText(user.getScore()+"积分");
			
			// Both branches set visibility and colour because a recycled row still carries the
			// previous user's state.
			if (user.getVip() != 0) {
				holder.vipIcon.setVisibility(View.VISIBLE);
				WidgetUtils.setVipLevel(holder.vipIcon, user.getVipLevel());
				holder.nick.setTextColor(Color.RED);
			}else {
				holder.vipIcon.setVisibility(View.GONE);
				holder.nick.setTextColor(Color.parseColor("#313131"));
			}
			
			// A new listener is made on each bind and captures this row's user, so a recycled row
			// opens the right homepage; StubActivity gets the fragment class and a bundle with the
			// user id under "guid".
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),StubActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("guid", user.getId());
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragmentclass", HomepageFragment.class);
					startActivity(intent);
				}
			});
			return convertView;
		}
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops any running refresh indicator when the view goes away.
		refreshView.onRefreshComplete();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
}
