/*
 * Shows a ranked song list in an XListView with pull-to-refresh on and load-more off. Both
 * onCreateView and each refresh call request, which starts a MiLaSongsRankTask for Constants.cid.
 * Its callback stops the list's loading indicators, refills mTop100List in place, and notifies the
 * adapter. Top100Adapter binds each row through a Holder. Tapping any row opens the same MiLa
 * page.
 */
package com.solralix.mila.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.task.MiLaSongsRankTask;
import com.solralix.gd.utils.WidgetUtils;
import com.solralix.snake.entity.SingModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class GameTop100Fragment extends Fragment {

	public static final String TAG = "GameTop100Fragment";
	TextView top2Nick;
	TextView top1Nick;
	TextView top1FlowerCount;
	TextView top2FlowerCount;
	TextView top3Nick;
	TextView top3FlowerCount;

	private XListView mListView;
	private Top100Adapter mAdapter;

	/**
	 * This list is passed to Top100Adapter, whose rows come from getSings(). The callback refills
	 * this same list instead of assigning a new one.
	 */
	private ArrayList<SingModel> mTop100List = new ArrayList<SingModel>();

	public static GameTop100Fragment newInstance() {
		return new GameTop100Fragment();
	}

	MiLaSongsRankTask mTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.game_singer_ranklist, null);

		mListView = (XListView) v.findViewById(R.id.game_singer_list);
		mListView.setPullRefreshEnable(true);
		// Load-more is off, so onLoadMore is left empty.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				request(false);
			}

			@Override
			public void onLoadMore() {

			}
		});
		mAdapter = new Top100Adapter(mTop100List, inflater);
		mListView.setAdapter(mAdapter);
		request(false);
		return v;
	}

	private void request(boolean loadmore) {
		// Each call replaces mTask, so onDestroy cancels only the most recent request.
		mTask = new MiLaSongsRankTask(
				Constants.cid, "http://apiv3.service.example/contest/fansingrank.json", new MiLaSongsRankTask.SongsResultListener() {

					@Override
					public void onPostSingerResultListener(ArrayList<SingModel> sings) {
						// Both indicators are stopped, so whichever one started the request is
						// cleared.
						mListView.stopLoadMore();
						mListView.stopRefresh();
						// The result replaces the list rather than extending it: a refresh that
						// returns 50 songs leaves exactly 50 rows.
						mTop100List.clear();
						mTop100List.addAll(sings);
						mAdapter.notifyDataSetChanged();
						
					}
				});
		mTask.executeA(null, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mTask != null){
			mTask.cancel(true);
		}
	}

	/**
	 * Caches a row's views in the row's tag so that recycled rows skip findViewById.
	 */
	class Holder {
		TextView rankView;
		TextView nickView;
		TextView songNameView;
		TextView voteCountView;
		ImageView headface;
		ImageView changeHeaface;
		ImageView arrawView;
		View changeLayout;
	}

	class Top100Adapter extends SingsBaseAdapter {
		private LayoutInflater mLayoutInflater;

		public Top100Adapter(ArrayList<SingModel> singList,
				LayoutInflater layoutInflater) {
			super(singList);
			mLayoutInflater = layoutInflater;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// A row is inflated only when no recycled view is offered; otherwise its Holder comes
			// back from the tag.
			if (convertView == null) {
				convertView = mLayoutInflater
						.inflate(R.layout.game_top100_item, null);
				holder = new Holder();
				holder.rankView = (TextView) convertView
						.findViewById(R.id.rank_num);
				holder.nickView = (TextView) convertView.findViewById(R.id.nick);
				holder.songNameView = (TextView) convertView.findViewById(R.id.song_name);
				holder.voteCountView = (TextView) convertView.findViewById(R.id.like_count);
				holder.headface = (ImageView) convertView.findViewById(R.id.headface);
				holder.changeHeaface = (ImageView) convertView.findViewById(R.id.change_headface);
				holder.arrawView = (ImageView) convertView.findViewById(R.id.arraw_icon);
				holder.changeLayout = convertView.findViewById(R.id.change_layout);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			SingModel sm = getSings().get(position);
			Picasso.with(SolraLixDragonApp.app).load(MiLaUtil.getPictureUrl(sm.getHmid(), 100, 100, 2, 80, "jpg"))
			.placeholder(R.drawable.loadingimage)
			.into(holder.headface);
			// The rank comes from list order, not from the model: position 0 shows "1".
			holder.rankView.setText(String.valueOf(position+1));
			 WidgetUtils.setEmojiText(holder.nickView, sm.getSinger().getNick());
			 holder.songNameView.setText(sm.getName());
			 holder.voteCountView.setText(String.valueOf(sm.getWinCount()));
			 
			 // With no last changed entry, the arrow icon shows. Otherwise the change layout
			 // shows, with that entry's picture.
			 if(sm.getLastChgSing() == null){
				 holder.arrawView.setVisibility(View.VISIBLE);
				 holder.changeLayout.setVisibility(View.GONE);
			 }else{
				 holder.arrawView.setVisibility(View.GONE);
				 holder.changeLayout.setVisibility(View.VISIBLE);
				 Picasso.with(SolraLixDragonApp.app).load(MiLaUtil.getPictureUrl(sm.getLastChgSing().getHmid(), 100, 100, 2, 80, "jpg"))
					.placeholder(R.drawable.loadingimage)
					.into(holder.changeHeaface);
			 }
			 // A new listener is set on every bind, and every row opens the same page whatever its
			 // position.
			 convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MiLaUtil.startMiLaActivity(getActivity(), Constants.MILA_PACKAGENAME, "http://m.game.example/m.html?apple=0");
				}
			});
			return convertView;
		}
	}
}
