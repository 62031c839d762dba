/*
 * Shows a paged spending ranking for the user whose id is uid. When that id is the current user's,
 * it also adds a header with their avatar, balance, rank and amount spent, plus a recharge button.
 * CoinRankAsyncTask fetches pages from a start offset. A first page replaces itemUserInfos, the
 * list CoinRankAdapter reads, and later pages are appended when the list is scrolled to its end.
 * Pull-to-refresh reloads from offset 0, and coinRankEntity keeps the latest response, which the
 * scroll check needs.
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
import com.solralix.gd.R;
import com.solralix.gd.StubActivity;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.CoinRankEntity;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.http.task.CoinRankAsyncTask;
import com.solralix.gd.utils.WidgetUtils;
import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CoinRankFragment extends Fragment{
	private ListView coinRankList;
	private PullToRefreshListView refreshView;
	private CoinRankAdapter adapter;
	View header;
	CoinRankEntity coinRankEntity;
	private TextView rankLabel;
	private ImageView userImage;
	private ImageView vipIcon;
	private TextView score;
	private TextView rank;
	private TextView nextScore;
	private List<UserInfo> itemUserInfos=new ArrayList<UserInfo>();
	private CoinRankAsyncTask task;
	/**
	 * Compared with the current user's id to decide whether the header and the recharge button
	 * appear. Must be non-null, since onCreateView calls equals on it.
	 */
	private String uid;

	public CoinRankFragment() {
	}
	
	public CoinRankFragment(Bundle bundle) {
		uid = bundle.getString("uid");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read from the fragment arguments, so they must contain "uid". This overrides any value
		// the bundle constructor set.
		uid = getArguments().getString("uid");
		request("0", false);
	}
	
	/**
	 * start is the item offset as a string. morePage goes to the task and comes back to the
	 * callback as more, which update uses to choose between append and replace.
	 */
	private void request(String start, boolean morePage){
		task = new CoinRankAsyncTask(start, new CoinRankAsyncTask.CoinRankCallback() {
			
			@Override
			public void postCoinRank(CoinRankEntity entity, boolean more) {
				refreshView.onRefreshComplete();
				update(entity, more);
			}
		}, morePage, getActivity());
		task.executeA(new Void[]{null, null});
	}
	
	private void update(CoinRankEntity entity, boolean morePage){
		coinRankEntity = entity;
		if(!morePage){
			itemUserInfos.clear();
			itemUserInfos.addAll(entity.getUsers());
			// The header exists only for the current user's own ranking, so updateHeader is
			// skipped otherwise.
			if(header != null){
				updateHeader(entity);
			}
			adapter.notifyDataSetChanged();
		}else{
			itemUserInfos.addAll(entity.getUsers());
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.friends_rank_list, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText("消费榜");
		TextView ok = (TextView) view.findViewById(R.id.get_more_score);
		if(uid.equals(SolraLixDragonApp.user.getId())){
			ok.setVisibility(View.VISIBLE);
			ok.setText("充值");
			ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(), StubActivity.class);
					Bundle bundle = new Bundle();
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragmentclass", PaySelectFragment.class);
					startActivity(intent);
				}
			});
		}else{
			ok.setVisibility(View.GONE);
		}
		refreshView = (PullToRefreshListView) view.findViewById(R.id.friend_rank_list);
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				request("0", false);
			}
		});
		coinRankList = refreshView.getRefreshableView();
		coinRankList.setHeaderDividersEnabled(false);
		// Same own-ranking check as the button. The header must be added before setAdapter.
		if(uid.equals(SolraLixDragonApp.user.getId())){
			header = LayoutInflater.from(getActivity()).inflate(R.layout.friends_rank_header, null);
			initHeader(header);
			coinRankList.addHeaderView(header);
		}
		adapter = new CoinRankAdapter();
		coinRankList.setAdapter(adapter);
		coinRankList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// load the next page when scrolled to the bottom, up to 90 entries
				if (scrollState == SCROLL_STATE_IDLE
						&& view.getCount() - 1 == view.getLastVisiblePosition()) {
					// Skips the request while a fetch is running or before any response, so
					// repeated scrolls do not load the same page twice.
					if(task.getStatus() != AsyncTask.Status.RUNNING && coinRankEntity != null){
						// With 30 entries it requests start "30" and appends the result. With
						// fewer than 30 the first page was short, so no more pages are asked for.
						if(itemUserInfos.size() > 29 && itemUserInfos.size() < 90){
							request(String.valueOf(itemUserInfos.size()), true);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		return view;
	}
	
	private void initHeader(View view){
		userImage = (ImageView) view.findViewById(R.id.user_image);
		vipIcon = (ImageView) view.findViewById(R.id.vip_icon);
		score = (TextView) view.findViewById(R.id.friend_score);
		rank = (TextView) view.findViewById(R.id.friend_rank);
		rankLabel = (TextView) view.findViewById(R.id.rank_label);
		rankLabel.setText("我的财富: ");
		nextScore = (TextView) view.findViewById(R.id.next_level_score);
		nextScore.setText("消费了0米");
		nextScore.setVisibility(View.VISIBLE);
	}
	
	private void updateHeader(CoinRankEntity entity){
		Picasso.with(SolraLixDragonApp.app).load(SolraLixDragonApp.user.getHeadimage()).
		placeholder(R.drawable.default_user).into(userImage);
		if(SolraLixDragonApp.user.getVip() != 0){
			vipIcon.setVisibility(View.VISIBLE);
		}else{
			vipIcon.setVisibility(View.GONE);
		}
		// The balance comes from the global user, while the rank and amount spent come from the
		// latest response.
		score.setText(SolraLixDragonApp.user.getXcoinRest() + "米");
		rank.setText("第" + entity.getRank() + "名");
		nextScore.setText("消费了" + entity.getSum() + "米");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		refreshView.onRefreshComplete();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	class CoinRankAdapter extends BaseAdapter{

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
			Holder holder;
			if(convertView == null){
				holder = new Holder();
				convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.friend_rank_item, null);
				holder.userImage = (ImageView) convertView.findViewById(R.id.user_img);
				holder.nick = (TextView) convertView.findViewById(R.id.user_name);
				holder.vipIcon = (ImageView) convertView.findViewById(R.id.vip_icon);
				holder.sum = (TextView) convertView.findViewById(R.id.user_score);
				holder.level = (TextView) convertView.findViewById(R.id.user_level);
				holder.taskManIcon = (ImageView) convertView.findViewById(R.id.task_man_icon);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			final UserInfo user = itemUserInfos.get(position);
			// The avatar load is skipped when the URL is null or empty.
			if(user.getHeadimage() != null && !user.getHeadimage().equals("")){
				Picasso.with(SolraLixDragonApp.app).load(user.getHeadimage()).placeholder(R.drawable.default_user).into(holder.userImage);
			}
			// The rank prefix is the list position plus one, for example "1." for position 0, not
			// a value from the response.
			String nickStr = (position + 1) + ".";
			nickStr += user.getNickname();
			WidgetUtils.setEmojiText(holder.nick, nickStr);
			WidgetUtils.setUserGenderIcon(holder.nick, user.getGender());
			WidgetUtils.setUserRcode(holder.taskManIcon, user.getRcode());
			WidgetUtils.setUserLevel(holder.level, user.getUser_level());	
			holder.sum.setText("消费了" + String.valueOf(user.getSum()) + "米");
			// Both branches set the nickname color, because reused row views would otherwise keep
			// a previous row's color.
			if(user.getVip() != 0 ){
				holder.vipIcon.setVisibility(View.VISIBLE);
				holder.nick.setTextColor(Color.RED);
				WidgetUtils.setVipLevel(holder.vipIcon, user.getVipLevel());
			}else{
				holder.vipIcon.setVisibility(View.GONE);
				holder.nick.setTextColor(Color.parseColor("#313131"));
			}
			// Opens the tapped user's homepage, passing their id under "guid".
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), StubActivity.class);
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
	
	class Holder{
		ImageView userImage;
		TextView nick;
		ImageView vipIcon;
		TextView sum;
		TextView level;
		ImageView taskManIcon;
	}
	
}
