/*
 * Shows a two-column grid of StarPoint items for one WebTab, fetched through GetPagesTask into the
 * inherited datas list and task field. A reload comes from onCreate, pull-to-refresh or refresh()
 * and asks for 20 items from spid. Scrolling near the end asks for 20 more after the last item's
 * id. updateUI stops the pull spinner and redraws the grid through VideoListAdapter, which reads
 * datas on every call. Tapping a cell opens ContentActivity with that item.
 */
package com.solralix.gd.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.gd.ContentActivity;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.entity.MediaEntity;
import com.solralix.gd.entity.StarPoint;
import com.solralix.gd.entity.WebTab;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.utils.Utils;
import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshGridView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class VideoListFragment extends SquareBaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener{
	public static final String TAG = VideoListFragment.class.getSimpleName();
	/**
	 * Every reload passes this unchanged "0"; only load-more passes a different start id.
	 */
	private String spid = "0";
	private PullToRefreshGridView refreshableGridView;
	private GridView videoGrid;
	private WebTab webTab;
	/**
	 * Sent in the refresh broadcast so the receiver knows which bubble to clear; stays -1 unless
	 * newInstance sets it, and becomes 0 if the bundle has no "index" key.
	 */
	private int onActivityIndex = -1;  

	/**
	 * The bundle is kept as the fragment's arguments, and its values are also copied straight into
	 * fields for immediate use.
	 */
	public static VideoListFragment newInstance(Bundle bundle){
		VideoListFragment f = new VideoListFragment();
		f.setArguments(bundle);
		f.webTab = (WebTab) bundle.getSerializable("webtab");
		f.onActivityIndex=bundle.getInt("index");
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the framework recreates the fragment it uses the no-arg constructor, so fields set
		// in newInstance are gone; webTab is read back from the state saved in onSaveInstanceState
		// before the first request.
		if (savedInstanceState!=null) {
			webTab = (WebTab) savedInstanceState.getSerializable("webtab");
			request(spid, true, 20, true);
		}else {
			request(spid, true, 20, true);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState!=null) {
			outState.putSerializable("webtab", webTab);
		}
	}

	/**
	 * Does nothing until webTab is known, because its name selects what GetPagesTask fetches; the
	 * new task replaces the task field that the scroll and destroy handlers check.
	 */
	private void request(String spid, boolean reload, int size, boolean local){
		if (webTab==null) {
			return;
		}
		task = new GetPagesTask(webTab.getName(), spid, reload, size, local);
		task.executeA(null,null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.video_list_fragment, null);
		refreshableGridView = (PullToRefreshGridView) view.findViewById(R.id.video_grid);
		// A pull always fetches with local false, so updateUI later calls onRefreshComplete and
		// the spinner stops.
		refreshableGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				request(spid, true, 20, false);
				// 通知上层activity刷新
				Intent intent=new Intent("refreshAction");
				intent.putExtra("clear.top.bubble.index", onActivityIndex);
				intent.putExtra("clear_top_bubble_key", true);
				LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
			}
		});
		videoGrid = refreshableGridView.getRefreshableView();
		// Half the screen width per column gives two columns; getView sizes each cell to match.
		videoGrid.setColumnWidth(SolraLixDragonApp.screenwidth/2);
		videoGrid.setHorizontalSpacing(6);
		videoGrid.setAdapter(new VideoListAdapter());
		videoGrid.setOnItemClickListener(this);
		videoGrid.setOnScrollListener(this);
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Redraws rows from the current datas in case it changed while the fragment was paused.
	 */
	@Override
	public void onResume() {
		super.onResume();
		((VideoListAdapter)videoGrid.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent=new Intent(getActivity(), ContentActivity.class);
		// The grid position maps one-to-one to datas because getItemId and getItem use the raw
		// position.
		intent.putExtra("slm", datas.get(position));
		startActivity(intent);
	}

	@Override
	public void updateUI(boolean reload, boolean local) {
		// Loads with local true leave the pull spinner alone; only non-local loads close it.
		if (refreshableGridView!=null&&!local) {
			refreshableGridView.onRefreshComplete();
		}
		if (videoGrid!=null) {
			((VideoListAdapter)videoGrid.getAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * Reads datas on each call, so notifyDataSetChanged is all that is needed after the list
	 * changes.
	 */
	class VideoListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return datas==null?0:datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reused views keep their Holder in the tag, so findViewById runs only when a row is
			// first inflated.
			Holder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.video_list_item, null);
				holder = new Holder();
				holder.duringTime = (TextView) convertView.findViewById(R.id.video_item_during);
				holder.videoIcon = (ImageView) convertView.findViewById(R.id.video_icon);
				holder.videoInfo = (TextView) convertView.findViewById(R.id.video_item_info);
				holder.videoThumbs = (ImageView) convertView.findViewById(R.id.video_item_img);
				holder.videoItemParent=convertView.findViewById(R.id.video_item_layout);
				convertView.setTag(holder);
			}else {
				holder = (Holder) convertView.getTag();
			}
			// Example: with screenwidth 1080 and dip2px returning 30, the cell is 510 by 510.
			int size= (SolraLixDragonApp.screenwidth/2)-Utils.dip2px(SolraLixDragonApp.app, 10.0F);
			holder.videoItemParent.getLayoutParams().width =size ;
			holder.videoItemParent.getLayoutParams().height =size ;

			FrameLayout.LayoutParams fl=(FrameLayout.LayoutParams)holder.videoThumbs.getLayoutParams();
			if(fl!=null){
				fl.width=(SolraLixDragonApp.screenwidth/2)-Utils.dip2px(SolraLixDragonApp.app, 10.0F);
				// The width is divided before multiplying: 510/3*2 gives 340, and 511/3*2 also
				// gives 340.
				fl.height=fl.width/3*2;
				holder.videoThumbs.setLayoutParams(fl);
			}
			StarPoint starpoint = datas.get(position);
			holder.videoInfo.setText(starpoint.getTitle());
			// Items with a video show the play icon and duration, and the first file of the first
			// video supplies the thumbnail.
			if (starpoint.getVideos().size()>0) {
				holder.videoIcon.setVisibility(View.VISIBLE);
				holder.duringTime.setVisibility(View.VISIBLE);
				MediaEntity me = starpoint.getVideos().get(0);
				if (me!=null) {
					holder.duringTime.setText(getShowTime(me.getTimes()));
					List<XFile> vFiles = me.getMediaDetails();
					if (vFiles!=null && vFiles.size()>0) {
						String url = vFiles.get(0).getPicUrl("300-250");
						Picasso.with(SolraLixDragonApp.app).load(url).into(holder.videoThumbs);
					}
				}

			}else{
				// Without videos the first photo is the thumbnail; with neither, the image is
				// cleared so a reused view does not show an old picture.
				if (starpoint.getPhotos().size()>0) {
					Picasso.with(SolraLixDragonApp.app)
					.load(starpoint.getPhotos().get(0).getPicUrl("300-250"))
					.into(holder.videoThumbs);
				}else{
					holder.videoThumbs.setImageBitmap(null);
				}
				holder.videoIcon.setVisibility(View.GONE);
				holder.duringTime.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Turns seconds into a clock string: 3725 gives 01:02:05, 3605 gives 01:00:05, 45 gives
		 * 00:45, and 0 returns 00:00 straight away.
		 */
		private String getShowTime(int time){
			StringBuilder result=new StringBuilder("");
			if (time==0) {
				return "00:00";
			}
			// Minutes are taken modulo 60 because whole hours are shown on their own.
			int min= time/60%60;
			int hour=time/60/60;
			int sec=time%60;
			if (hour>0) {
				if (hour<10) {
					result.append("0");
				}
				result.append(hour).append(":");
			}
			if (min>0) {
				if (min<10) {
					result.append("0");
				}
				result.append(min).append(":");
			}
			// The minutes field is always printed, even when zero, so results have at least mm:ss.
			if (min<=0) {
				result.append("00:");
			}
			if (sec<10) {
				result.append("0");
			}
			result.append(sec).append("");
			return result.toString();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {	
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The scroll state is not checked, so this runs on every state change.
		int pos=view.getLastVisiblePosition();
		int total=view.getCount();
		int first=view.getFirstVisiblePosition();
		int needLoadCount=total-7;
		// Example: with 40 items, needLoadCount is 33, so a load starts once the last visible
		// position reaches 33 and the first is past 1; lists of 13 or fewer items never load more.
		if(first>1&&pos>=needLoadCount&&needLoadCount>6){
			if (task.getStatus()==AsyncTask.Status.RUNNING) {
				return;
			}
			// The last item's id is the start point for the next page; reload false means the
			// results are added to the list rather than replacing it.
			task = new GetPagesTask(webTab.getName(), datas.get(datas.size()-1).getId(), false, 20, false);
			task.executeA(null,null);
		}
	}

	@Override
	public void onDestroyView() {
		// Closes any open pull spinner before the view is dropped.
		super.onDestroyView();
		if (refreshableGridView!=null) {
			refreshableGridView.onRefreshComplete();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only a task still running is handed the activity and cancelled; the field is then
		// cleared.
		if (task!=null&&task.getStatus()==AsyncTask.Status.RUNNING) {
			task.setAct(getActivity());
			task.cancel(true);
			task = null;
		}
	}

	@Override
	public void refresh() {
		// The log shows null when no webTab has been set yet.
		Log.i(TAG, "tag:"+(webTab==null?null:webTab.getTagtype()));
		request(spid, true, 20, true);
	}

	/**
	 * Caches one row's child views; videoItemParent is the view whose size getView sets.
	 */
	class Holder{
		private ImageView videoThumbs;
		private TextView duringTime;
		private ImageView videoIcon;
		private TextView videoInfo;
		private View videoItemParent;
	}
}
