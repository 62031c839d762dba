/*
 * Lists recommended apps that GetAppsTask fetches each time the view is created, appending them to
 * scoreApps for AppAdapter. Each row shows the app name, an icon loaded with Picasso and a label
 * with the app's score. Apps not yet installed get a red label that opens the store page when
 * tapped. Installed ones get a grey label with no action.
 */
package com.solralix.gd.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.entity.AppItem;
import com.solralix.gd.http.task.GetAppsTask;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MoreAppRecommendFragment extends Fragment {
	ListView appList;
	AppAdapter mAdapter;
	ArrayList<AppItem> scoreApps = new ArrayList<AppItem>();
	GetAppsTask mTask = null;
	/**
	 * The bundle is ignored; the no-argument constructor is the one the framework uses when it
	 * recreates the fragment.
	 */
	public MoreAppRecommendFragment(Bundle bundle){}
	public MoreAppRecommendFragment(){}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.app_recommend_fragment, null);
		appList = (ListView) view.findViewById(R.id.app_list);
		mAdapter = new AppAdapter();
		appList.setAdapter(mAdapter);

		getApps();
		
		return view;
	}

	private void getApps() {
		
		mTask = new GetAppsTask(getActivity(), new GetAppsTask.GetAppsInfo() {
			
			@Override
			public void onpostAppsInfo(ArrayList<AppItem> appInfor) {
				// Results are appended to scoreApps, not swapped in, and the adapter is notified
				// once per batch.
				scoreApps.addAll(appInfor);
				mAdapter.notifyDataSetChanged();
			}
		});
		
		mTask.executeA(null,null);
	}
	
	class AppAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return scoreApps.size();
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
			Holder holder;
			if(null == convertView){
				convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.app_reclist_item, null);
				holder = new Holder();
				holder.appName = (TextView) convertView.findViewById(R.id.app_name);
				holder.downloadApp = (TextView) convertView.findViewById(R.id.download_app);
				holder.appThumbs = (ImageView) convertView.findViewById(R.id.app_icon);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			final AppItem item = scoreApps.get(position);
			holder.appName.setText(item.getName());
			// getInstall() returning 0 is the not-installed case; any other value shows the earned
			// state.
			if(item.getInstall()==0){
				holder.downloadApp.setText("下载获得\n"+ item.getScore()+"积分");
				holder.downloadApp.setBackgroundColor(0xffff0000);
				holder.downloadApp.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//链接到google play 下载app
						try {
							Intent viewIntent = 
									new Intent("android.intent.action.VIEW",
											Uri.parse("market://details?id=" + item.getPackageName()));
							startActivity(viewIntent);
						} catch (ActivityNotFoundException anfe) {
							//如果没装google play
							Intent viewIntent = 
									new Intent("android.intent.action.VIEW",
											Uri.parse("http://play.google.com/store/apps/details?id=" + item.getPackageName()));
							startActivity(viewIntent);
						}
					}
				});
			}else{
				holder.downloadApp.setBackgroundColor(0xff888888);
				holder.downloadApp.setText("已获得\n"+ item.getScore()+"积分");
				// Clears a listener that a recycled row may carry from a not-installed item.
				holder.downloadApp.setOnClickListener(null);
			}
			// Picasso cancels any earlier request bound to a recycled ImageView and shows the
			// placeholder until the "300-200" picture loads.
			Picasso.with(SolraLixDragonApp.app).load(item.getMediaEntity().getPicUrl("300-200")).placeholder(R.drawable.loadingimage)
			.into(holder.appThumbs);
			return convertView;
		}
		
	}
	class Holder{
		TextView appName;
		TextView downloadApp;
		ImageView appThumbs;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
}
