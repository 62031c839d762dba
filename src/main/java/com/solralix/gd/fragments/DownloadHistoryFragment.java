/*
 * Lists the user's download history in a pull-to-refresh list and lets each row be downloaded
 * again. request runs DownloadListTask from an offset and, on its result, refills the medias list
 * behind DownloadAdapter. For each row the adapter picks a type label, a size entry and a
 * thumbnail by looking up format keys that depend on the row's type code. The re-download button
 * asks DownloadUtil.check and, on success, notifies the parent callback and queues an item with
 * DownloadManager; other outcomes show a toast or nothing.
 */
package com.solralix.gd.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.download.DownloadManager;
import com.solralix.gd.download.DownloadUtil;
import com.solralix.gd.entity.DownloadMedia;
import com.solralix.gd.entity.RPicture;
import com.solralix.gd.http.task.DownloadListTask;
import com.solralix.gd.utils.TimeUtil;
import com.solralix.gd.utils.Utils;
import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadHistoryFragment extends Fragment {
	
	private List<DownloadMedia> medias = new ArrayList<DownloadMedia>();
	private ListView downloadList;
	
	PullToRefreshListView refreshView;
	
	DownloadAdapter mAdapter;
	
	/**
	 * Set only through newInstance; it stays null otherwise, which the re-download handler checks
	 * for.
	 */
	DownloadParentFragment.CallLoadingFragment callback;
	
	/**
	 * The callback is kept in a field rather than in the arguments bundle.
	 */
	public static DownloadHistoryFragment newInstance(DownloadParentFragment.CallLoadingFragment callLoading){
		DownloadHistoryFragment fragment = new DownloadHistoryFragment();
		fragment.callback = callLoading;
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.download_list, null);
		refreshView = (PullToRefreshListView) view.findViewById(R.id.download_list);
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Pulling down reloads from offset "0" and replaces the current list.
				request("0",false);
				
			}
		});
		downloadList = refreshView.getRefreshableView();
		mAdapter = new DownloadAdapter();
		downloadList.setAdapter(mAdapter);
		request("0",false);
		return view;
	}
	
	/**
	 * Each call replaces mTask without cancelling the earlier one. The listener stops the refresh
	 * animation first, clears the list unless loadmore is true, then appends and refreshes the
	 * adapter.
	 */
	private void request(String start, final boolean loadmore) {
		mTask = new DownloadListTask(start, new DownloadListTask.DownloadListListener() {
			
			@Override
			public void onpostDownloadList(List<DownloadMedia> medias) {
				refreshView.onRefreshComplete();
				if(!loadmore){
					// Qualified because the callback parameter named medias shadows the field.
					DownloadHistoryFragment.this.medias.clear();
				}
				DownloadHistoryFragment.this.medias.addAll(medias);
				mAdapter.notifyDataSetChanged();
			}
		});
		mTask.executeA(new Void[]{null,null});
	}
	
	DownloadListTask mTask;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the most recent task is cancelled.
		if(mTask != null){
			mTask.cancel(true);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops any refresh animation still running when the view is torn down.
		refreshView.onRefreshComplete();
	}
	
	class DownloadAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return medias.size();
		}

		@Override
		public Object getItem(int position) {
			return medias.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder ;
			// Holder pattern: subviews are looked up once per inflated row and reused from the tag
			// when the row is recycled.
			if(convertView == null){
				holder = new Holder();
				convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.download_history_item, null);
				holder.fileInfo = (TextView) convertView.findViewById(R.id.fileinfo);
				holder.time = (TextView) convertView.findViewById(R.id.download_time);
				holder.fileSize = (TextView) convertView.findViewById(R.id.file_size);
				holder.thumbs = (ImageView) convertView.findViewById(R.id.download_thumbs);
				holder.redownload = convertView.findViewById(R.id.reload);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			final DownloadMedia item = medias.get(position);
			holder.time.setText(TimeUtil.getBeforeTimeStr(item.getCreateTime()));
			final HashMap<String, RPicture> mediaMaps = item.getMediaInfoHashMap();
			final String mid = item.getMid();
			// Each type code selects its own label and its own format key for the size. A missing
			// entry shows a placeholder label instead of a size.
			switch (item.getXpType()) {
			case 402:
				holder.fileInfo.setText(Html.fromHtml(DownloadParentFragment.getFormatString("视频", item.getName())));
				if(mediaMaps.get("200-102") != null){
					holder.fileSize.setText(Utils.getFileFormatSize(mediaMaps.get("200-102").getSize()));
				}else{
					holder.fileSize.setText("未知");
				}
				break;
			case 403:
				holder.fileInfo.setText(Html.fromHtml(DownloadParentFragment.getFormatString("图片", item.getName())));
				if(mediaMaps.get("300-0") != null){
					holder.fileSize.setText(Utils.getFileFormatSize(mediaMaps.get("300-0").getSize()));
				}else{
					holder.fileSize.setText("未知");
				}
				break;
			case 404:
				holder.fileInfo.setText(Html.fromHtml(DownloadParentFragment.getFormatString("音频", item.getName())));
				if(mediaMaps.get("400-300") != null){
					holder.fileSize.setText(Utils.getFileFormatSize(mediaMaps.get("400-300").getSize()));
				}else{
					holder.fileSize.setText("未知");
				}
				break;

			}
			// Uses the "300-250" entry as the thumbnail when present, else the user's head image.
			// The same choice is reused below as the thumbnail of the queued download.
			final RPicture mediaInfo = mediaMaps.get("300-250");
			if(mediaInfo == null){
				Picasso.with(SolraLixDragonApp.app).load(SolraLixDragonApp.user.getHeadimage()).placeholder(R.drawable.default_user).into(holder.thumbs);
			}else{
				Picasso.with(SolraLixDragonApp.app).load(mediaInfo.getUrl()).placeholder(R.drawable.default_user).into(holder.thumbs);
			}
			// A new listener is attached on every bind, capturing this position's item, map and
			// thumbnail, so a recycled row never keeps the previous item's handler.
			holder.redownload.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// If the type is not one of the three cases or its format entry is missing,
					// check receives an empty URL, size 0 and an empty format.
					String url = "";
					long size = 0;
					String format = "";
					switch (item.getXpType()) {
					case 402:
						if(mediaMaps.get("200-102") != null){
						    url = mediaMaps.get("200-102").getUrl();
						    size = mediaMaps.get("200-102").getSize();
							format = "200-102";
						}
						break;
					case 404:
						if(mediaMaps.get("400-300") != null){
							url = mediaMaps.get("400-300").getUrl();
							size = mediaMaps.get("400-300").getSize();
							format = "400-300";
						}
						break;
					case 403:
						if(mediaMaps.get("300-0") != null){
							url = mediaMaps.get("300-0").getUrl();
							size = mediaMaps.get("300-0").getSize();
							format = "300-0";
						}
						break;
					}
				// The target file name is the mid followed by DownloadUtil.getSuffix(url), inside
				// Utils.getDownloadMediaPath().
				int result = DownloadUtil.check(url, Utils.getDownloadMediaPath(), "", size, mid + DownloadUtil.getSuffix(url));
					if(result == DownloadUtil.CODE_SUCCESS){
						if(callback != null){
							callback.call();
						}
						String thumbs;
						if(mediaInfo == null){
							thumbs = SolraLixDragonApp.user.getHeadimage();
						}else{
							thumbs = mediaInfo.getUrl();
						}
						DownloadManager.getInstance(SolraLixDragonApp.downloadHandler).addItem(DownloadUtil.getDownloadItem(item.getMediaInfoHashMap(), 403, item.getMid(), format, thumbs, item.getName()));
					}else if(result == DownloadUtil.CODE_EXIST_QUEUE){
						Toast.makeText(SolraLixDragonApp.app, "下载队列中以存在此文件!", Toast.LENGTH_SHORT).show();
					}else if(result == DownloadUtil.CODE_EXIST){
						Toast.makeText(SolraLixDragonApp.app,Utils.getDownloadMediaPath() + "目录下以有此文件,无需重新下载!", Toast.LENGTH_SHORT).show();
					}
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Caches one row's subviews so getView avoids repeated findViewById calls.
	 */
	class Holder{
		TextView fileInfo;
		TextView time;
		TextView fileSize;
		ImageView thumbs;
		private View redownload;
	}
	
}
