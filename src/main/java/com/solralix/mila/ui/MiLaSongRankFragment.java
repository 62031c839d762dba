/*
 * Shows a weekly song ranking as a pull-to-refresh list: the first three entries go into a custom
 * header and the rest into list rows. onCreateView builds the list and header, sizes the three
 * header images from the screen width, and fires request, which onRefresh also calls. Each
 * response stops the refresh indicators, fills the header from entries 0 to 2, refills mTop100List
 * from entry 3 onward and then notifies the adapter. Every header image and row click goes to
 * MiLaUtil.startMiLaActivity, and onDestroy cancels the latest task.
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
import java.util.List;

import me.maxwin.view.XListView;

public class MiLaSongRankFragment extends Fragment{

	public static final String TAG = "GameTop100Fragment";
	
	
	private XListView mListView;
	View mHeaderView;
	
	ImageView top1, top2, top3;
	TextView top1Nick, top2Nick, top3Nick; 
	TextView top1FlowerCount, top2FlowerCount, top3FlowerCount;
	View chg1View, chg2View, chg3View; 
	
	/**
	 * The adapter gets this list once, and each response clears and refills it in place rather
	 * than replacing it.
	 */
	private Top100Adapter mAdapter;
	/**
	 * Each request overwrites this field, so onDestroy can cancel only the most recent task.
	 */
	MiLaSongsRankTask mTask;
	private ArrayList<SingModel> mTop100List = new ArrayList<SingModel>();

	

	public static MiLaSongRankFragment newInstance() {
		return new MiLaSongRankFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.game_singer_ranklist, null);
		mListView = (XListView) view.findViewById(R.id.game_singer_list);
		// Only pull-to-refresh is used here: load-more stays off and its callback below does
		// nothing.
		mListView.setPullRefreshEnable(true);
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
		
		// initHeader must cache the header widgets before any response arrives, because fillHeader
		// writes into them.
		mHeaderView = inflater.inflate(R.layout.game_top100_header, null);
		initHeader();
		mListView.addHeaderView(mHeaderView);
		mAdapter = new Top100Adapter(mTop100List, inflater);
		mListView.setAdapter(mAdapter);
		
		// The first load starts as soon as the view is built; after that, loads come only from
		// pull-to-refresh.
		request(false);
		return view;
	}


	/**
	 * Caches the header widgets and sizes the three square avatars so that rank 1 is the largest,
	 * then splits the leftover width into padding.
	 */
	private void initHeader() {
		top1 = (ImageView)mHeaderView.findViewById(R.id.first_image);
		top2 = (ImageView)mHeaderView.findViewById(R.id.second_image);
		top3= (ImageView)mHeaderView.findViewById(R.id.third_image);
		top1Nick = (TextView)mHeaderView.findViewById(R.id.first_nick);
		top2Nick = (TextView)mHeaderView.findViewById(R.id.second_nick);
		top3Nick = (TextView)mHeaderView.findViewById(R.id.third_nick);
		top1FlowerCount = (TextView)mHeaderView.findViewById(R.id.first_followcount);
		top2FlowerCount = (TextView)mHeaderView.findViewById(R.id.second_followcount);
		top3FlowerCount = (TextView)mHeaderView.findViewById(R.id.third_followcount);
		chg1View = mHeaderView.findViewById(R.id.change_1_layout);
		chg2View = mHeaderView.findViewById(R.id.change_2_layout);
		chg3View = mHeaderView.findViewById(R.id.change_3_layout);
		
		// For a screen width of 1080: top1Size = 432 - 5 = 427, top2Size = 1281/4 - 5 = 315 and
		// top3Size = 854/3 - 5 = 279, so totalMargin = 1080 - 1021 = 59. Integer division
		// truncates at each step.
		int top1Size = SolraLixDragonApp.screenwidth*2/5 - 5;
		int top2Size = top1Size*3/4 - 5;
		int top3Size = top1Size*2/3 - 5;
		int totalMargin = SolraLixDragonApp.screenwidth - (top1Size + top2Size + top3Size);
		
		top1.getLayoutParams().width = top1Size;
		top1.getLayoutParams().height = top1Size;
		top2.getLayoutParams().width = top2Size;
		top2.getLayoutParams().height = top2Size;	
		top3.getLayoutParams().width = top3Size;
		top3.getLayoutParams().height = top3Size;
		
		View top1Layout = mHeaderView.findViewById(R.id.top1_layout);
		View top2Layout = mHeaderView.findViewById(R.id.top2_layout);
		View top3Layout = mHeaderView.findViewById(R.id.top3_layout);
		
		// On the rank-2, rank-1 and rank-3 layouts, each outer side gets a quarter of the margin
		// and each inner side an eighth. With 59 that gives 14/7, 7/7 and 7/14, which totals 56,
		// so the truncated remainder stays unused.
		top2Layout.setPadding(totalMargin/4, 0, totalMargin/8, 0);
		top1Layout.setPadding(totalMargin/8, 0, totalMargin/8, 0);
		top3Layout.setPadding(totalMargin/8, 0, totalMargin/4, 0);
		
	}
	
	/**
	 * Each call creates a new task, stores it in mTask and reloads the whole ranking into both the
	 * header and the list.
	 */
	private void request(boolean loadmore){
		mTask  = new MiLaSongsRankTask(Constants.cid, "http://api.songrank.example/app/contest/weekrank.json", new MiLaSongsRankTask.SongsResultListener() {
			
			@Override
			public void onPostSingerResultListener(ArrayList<SingModel> seperateSingers) {
				// Both indicators are stopped on every response, so the pull gesture ends however
				// the request was started.
				mListView.stopLoadMore();
				mListView.stopRefresh();
				// Clearing before the refill keeps rows from piling up across refreshes. Header
				// slots are overwritten instead, and any slot past the response size keeps its
				// earlier content.
				mTop100List.clear();
				fillHeader(seperateSingers);

				// Rows start at index 3 because indices 0 to 2 are shown in the header; with 10
				// entries, 7 rows are added.
				if(seperateSingers.size()>3){
					mTop100List.addAll(seperateSingers.subList(3, seperateSingers.size()));
				}
				
				mAdapter.notifyDataSetChanged();
			}
		});
		mTask.executeA(new Void[]{null, null});
	}
	
	private void fillHeader(List<SingModel> singers) {
		// Handles at most three entries; with a shorter list, only the matching leading slots are
		// updated.
		for(int i=0;i<singers.size() && i<3;i++){
			SingModel singer = singers.get(i);
			switch (i) {
			case 0:
				// Each slot loads a 200x200, type 2, quality 70 JPEG and shows the loading image
				// both while loading and on failure.
				Picasso.with(SolraLixDragonApp.app).load(MiLaUtil.getPictureUrl(singers.get(i).getHmid(), 200, 200, 2, 70, "jpg"))
				.placeholder(R.drawable.loadingimage).error(R.drawable.loadingimage).into(top1);
				WidgetUtils.setEmojiText(top1Nick, singers.get(0).getSinger().getNick());	
				top1FlowerCount.setText(""+singers.get(i).getWinCount());
				// A click either starts the installed app's launcher activity or opens the
				// download page.
				top1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MiLaUtil.startMiLaActivity(getActivity(), Constants.MILA_PACKAGENAME, "http://m.appdownload.example/m.html?apple=0");
					}
				});
				// Index 0 uses the rank-1 change view and its inner image id; cases 1 and 2 follow
				// the same pattern for ranks 2 and 3.
				setChgViews(singer, R.id.change_1_headface, chg1View);
				break;
			case 1:
				Picasso.with(SolraLixDragonApp.app).load(MiLaUtil.getPictureUrl(singers.get(i).getHmid(), 200, 200, 2, 70, "jpg"))
				.placeholder(R.drawable.loadingimage).error(R.drawable.loadingimage).into(top2);
				WidgetUtils.setEmojiText(top2Nick, singers.get(i).getSinger().getNick());	
				top2FlowerCount.setText(""+singers.get(i).getWinCount());
				top2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MiLaUtil.startMiLaActivity(getActivity(), Constants.MILA_PACKAGENAME, "http://m.appdownload.example/m.html?apple=0");
					}
				});
				setChgViews(singer, R.id.change_2_headface, chg2View);
				break;
			case 2:
				Picasso.with(SolraLixDragonApp.app).load(MiLaUtil.getPictureUrl(singers.get(i).getHmid(), 200, 200, 2, 70, "jpg"))
				.placeholder(R.drawable.loadingimage).error(R.drawable.loadingimage).into(top3);
				WidgetUtils.setEmojiText(top3Nick, singers.get(i).getSinger().getNick());	
				top3FlowerCount.setText(""+singers.get(i).getWinCount());
				top3.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MiLaUtil.startMiLaActivity(getActivity(), Constants.MILA_PACKAGENAME, "http://m.appdownload.example/m.html?apple=0");
					}
				});
				setChgViews(singer, R.id.change_3_headface, chg3View);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// mTask is null only before the first request, and onCreateView makes that request.
		if (mTask != null) {
			mTask.cancel(true);
		}
	}
	
	
	/**
	 * Shows the change badge only when the entry has a last changed song, loading that song's
	 * 100x100, quality 80 picture into the child with viewId; otherwise the whole badge is hidden.
	 */
	private void setChgViews(SingModel singer , int viewId , View chgView){
		if(singer.getLastChgSing()==null){
			chgView.setVisibility(View.GONE);
		}
		else{
			chgView.setVisibility(View.VISIBLE);
			Picasso.with(SolraLixDragonApp.app).load(MiLaUtil.getPictureUrl(singer.getLastChgSing().getHmid(), 100, 100, 2, 80, "jpg"))
			.placeholder(R.drawable.loadingimage).into((ImageView)chgView.findViewById(viewId));
		}
	}
	
	
	/**
	 * Row adapter for ranks 4 and beyond; it inflates rows with the fragment's inflater.
	 */
	class Top100Adapter extends SingsBaseAdapter{
		
		private LayoutInflater mLayoutInflater;


		public Top100Adapter(ArrayList<SingModel> singers , LayoutInflater layoutInflater) {
			super(singers);
			mLayoutInflater = layoutInflater;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row caches its child views in a Holder tag, and a reused
			// row reads them back instead of searching the layout again.
			Holder holder = null;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.game_top100_item, null);
				holder = new Holder();
				holder.rankView = (TextView) convertView.findViewById(R.id.rank_num);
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
			
			// position counts rows in this adapter, so it indexes the list that already excludes
			// the top three.
			SingModel sm = getSings().get(position);
			
			Picasso.with(SolraLixDragonApp.app).load(MiLaUtil.getPictureUrl(sm.getHmid(),100,100,2, 80,"jpg"))
			.placeholder(R.drawable.loadingimage).into(holder.headface);
			// the first three ranks are shown in the header
			holder.rankView.setText(String.valueOf(position + 4));
			WidgetUtils.setEmojiText(holder.nickView , sm.getSinger().getNick());
			holder.nickView.setText(sm.getSinger().getNick());
			holder.songNameView.setText(sm.getName());
			holder.voteCountView.setText(String.valueOf(sm.getWinCount()));
		
			// A row shows either the change badge with the last changed song's picture or the
			// arrow icon, never both. Both branches set both visibilities because a recycled row
			// keeps its previous state.
			if(sm.getLastChgSing() != null){
				holder.arrawView.setVisibility(View.GONE);
				holder.changeLayout.setVisibility(View.VISIBLE);
				Picasso.with(SolraLixDragonApp.app).load(MiLaUtil.getPictureUrl(sm.getLastChgSing().getHmid(),100,100,2, 80,"jpg"))
					.placeholder(R.drawable.loadingimage).into(holder.changeHeaface);
			}else{
				holder.arrawView.setVisibility(View.VISIBLE);
				holder.changeLayout.setVisibility(View.GONE);
			}
			// The listener is attached on every bind and opens the app or its download page.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				    MiLaUtil.startMiLaActivity(getActivity(), Constants.MILA_PACKAGENAME, "http://m.appdownload.example/m.html?apple=0");
				}
			});
			return convertView;
		}
	}
	
	
	/**
	 * Child views of one ranking row, kept as that row's tag.
	 */
	class Holder {
		TextView rankView ,nickView, songNameView, voteCountView;
		ImageView headface ,changeHeaface, arrawView;
		View changeLayout;
	}


}
