/*
 * Shows a monthly singer ranking in a pull-to-refresh list, with the first three singers in a
 * picture header and the rest in the list rows. onCreateView builds the list, adds the header,
 * binds the adapter to mSingerRankList and starts the first request. Each request, and each
 * pull-to-refresh, creates a new MiLaSingerRankTask. Its callback stops the refresh indicator,
 * fills the header from the first three results and refills the shared list with the remainder.
 * onDestroy cancels the most recent task.
 */
package com.solralix.mila.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.task.MiLaSingerRankTask;
import com.solralix.gd.utils.TimeUtil;
import com.solralix.snake.entity.UserModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class SingersRankFragment extends Fragment{
	
	private XListView mSingerRankListView;
	
	MiLaSingerRankTask  mTask;
	
	public static final String TAG =  "HotSingerRankFragment";
	
	
	private View mHeader;
	
	/** 歌手排行榜单 */
	private ArrayList<UserModel> mSingerRankList = new ArrayList<UserModel>();
	
	/**
	 * Bound to mSingerRankList; the request callback changes that list and then calls
	 * notifyDataSetChanged so the rows redraw.
	 */
	private SingerRankAdapter mAdapter;
	
	public static SingersRankFragment newInstance() {
		
		return new SingersRankFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.singer_rank_detail_fragment, null);
		
		mSingerRankListView = (XListView) view.findViewById(R.id.singer_rank_list);
		
		// Only pull-to-refresh is enabled, which is why onLoadMore does nothing; the request
		// parameter loadmore is also unused.
		mSingerRankListView.setPullLoadEnable(false);
		mSingerRankListView.setPullRefreshEnable(true);
		
		// The header holds the three top-ranked slots; fillHeader later looks up its image and
		// text views by id.
		mHeader = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.songs_rank_header, null);
		mSingerRankListView.addHeaderView(mHeader);
		mSingerRankListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// The refresh time label is set when the request starts, not when its result
				// arrives.
				request(false);
                mSingerRankListView.setRefreshTime(TimeUtil.getBeforeTimeStr(System.currentTimeMillis()));
			}
			
			@Override
			public void onLoadMore() {
				
			}
		});
		
		
		mSingerRankListView.setSelector(android.R.color.transparent);
		mSingerRankListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
		
		// The adapter receives the same list object that the request callback clears and refills.
		mAdapter = new SingerRankAdapter(mSingerRankList, getActivity());
		mSingerRankListView.setAdapter(mAdapter);
		
		// The first load starts as soon as the view exists, without waiting for a pull.
		request(false);
		
		return view;
	}
	
	private void request(boolean loadmore) {
		// Each call overwrites mTask, so onDestroy can cancel only the latest request; an earlier
		// one still running will still reach its callback.
		mTask = new MiLaSingerRankTask(Constants.cid, "http://apiv5.starshow.example/starshow/contest/monthrank.json", 
				new MiLaSingerRankTask.SingersResultListener() {
					
					@Override
					public void onPostSingerResultListener(
							ArrayList<UserModel> singers) {
						
						// Both indicators are stopped, although load-more is disabled.
						mSingerRankListView.stopLoadMore();
						mSingerRankListView.stopRefresh();
						
						fillHeader(singers);
						
						// Clearing and notifying first leaves the list empty when three or fewer
						// singers arrive, because those all go into the header. Example: with 5
						// singers, indices 0 to 2 fill the header and subList(3, 5) puts indices 3
						// and 4 in the list.
						mSingerRankList.clear();
						mAdapter.notifyDataSetChanged();
						// The adapter is notified again when more than three results arrive.
						if(singers.size() > 3) {
							mSingerRankList.addAll(singers.subList(3, singers.size()));
							mAdapter.notifyDataSetChanged();
						}	
						
					}
				});
		mTask.executeA(null, null);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// mTask is null only when the fragment is destroyed before onCreateView has run request.
		if (mTask != null) {
			mTask.cancel(true);
		}
		
	}
	
	private void fillHeader(List<UserModel> users) {
		


		// Only the first three users are used. With fewer users, the remaining header slots keep
		// the content they already had.
		for(int i=0; i<users.size(); i++) {

			if(i>=3) {
				break;
			}
			switch (i) {
			case 0:
				
				// Slot 1 asks for an 800x800 picture and resizes it to width 800 and the image
				// view's layout height. It hides rank_1_text_2 and writes the nick into
				// rank_1_text_1, which is the reverse of slots 2 and 3.
				ImageView image1 = (ImageView) mHeader.findViewById(R.id.rank_1_image);
				
				Picasso.with(SolraLixDragonApp.app).load(MiLaUtil.getPictureUrl(users.get(i).getHeadface(), 800, 800, 2, 70, "jpg"))
				.centerCrop().resize(800, image1.getLayoutParams().height).placeholder(R.drawable.loadingimage).error(R.drawable.loadingimage).into(image1);
				
				mHeader.findViewById(R.id.rank_1_text_2).setVisibility(View.GONE);
				TextView rank1Username = (TextView) mHeader.findViewById(R.id.rank_1_text_1);
				rank1Username.setText(users.get(i).getNick());
				
				// Every header image opens the same page whichever user it shows; the user is not
				// passed on.
				image1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						MiLaUtil.startMiLaActivity(getActivity(), Constants.MILA_PACKAGENAME, "http://m.singerpage.example/m.html?apple=0");
						
					}
				});

				break;
			case 1:
				// Slots 2 and 3 use 400x400 pictures, hide their text_1 view and show the nick in
				// text_2.
				ImageView image2 = (ImageView) mHeader.findViewById(R.id.rank_2_image);
				Picasso.with(SolraLixDragonApp.app).load(MiLaUtil.getPictureUrl(users.get(i).getHeadface(), 400, 400, 2, 70, "jpg"))
				.centerCrop().resize(400, image2.getLayoutParams().height).placeholder(R.drawable.loadingimage).error(R.drawable.loadingimage).into(image2);
				
				mHeader.findViewById(R.id.rank_2_text_1).setVisibility(View.GONE);
				TextView rank2Username = (TextView) mHeader.findViewById(R.id.rank_2_text_2);
				rank2Username.setText(users.get(i).getNick());
				
				image2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MiLaUtil.startMiLaActivity(getActivity(), Constants.MILA_PACKAGENAME, "http://m.singerpage.example/m.html?apple=0");
					}
				});
				break;
				
				
			case 2:
				ImageView image3 = (ImageView) mHeader.findViewById(R.id.rank_3_image);
				Picasso.with(SolraLixDragonApp.app).load(MiLaUtil.getPictureUrl(users.get(i).getHeadface(), 400, 400, 2, 70, "jpg"))
				.centerCrop().resize(400, image3.getLayoutParams().height).placeholder(R.drawable.loadingimage).error(R.drawable.loadingimage).into(image3);
				
				
				mHeader.findViewById(R.id.rank_3_text_1).setVisibility(View.GONE);
				TextView rank3Username = (TextView) mHeader.findViewById(R.id.rank_3_text_2);
				rank3Username.setText(users.get(i).getNick());
				
				image3.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MiLaUtil.startMiLaActivity(getActivity(), Constants.MILA_PACKAGENAME, "http://m.singerpage.example/m.html?apple=0");
					}
				});
				
				break;

			default:
				break;
			}
			
	}
	}

}
