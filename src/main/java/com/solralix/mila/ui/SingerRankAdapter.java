/*
 * Binds a list of users to recycled rows that show a square avatar and a numbered name; clicking a
 * row opens the app or its download page. getView creates a Holder and sizes the avatar for new
 * rows, and reads the holder back for reused ones.
 */
package com.solralix.mila.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.http.Constants;
import com.solralix.snake.entity.UserModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SingerRankAdapter extends BaseAdapter {
	
	class Holder{
		ImageView singerHeadface;
		TextView singerName;
	}
	
	private ArrayList<UserModel> mSingerRankList = new ArrayList<UserModel>();
	private Activity activity;
	
	/**
	 * Keeps the given list itself in place of the empty default, so the caller's later changes
	 * show after notifyDataSetChanged.
	 */
	public SingerRankAdapter(ArrayList<UserModel> singerRankList, Activity activity) {
		mSingerRankList = singerRankList;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return mSingerRankList.size();
	}

	@Override
	public Object getItem(int position) {
		return mSingerRankList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.singer_rank_item, null);
			holder = new Holder();
			holder.singerHeadface = (ImageView)convertView.findViewById(R.id.singer_headface);
			holder.singerName = (TextView)convertView.findViewById(R.id.singer_name);
			// The side is a third of the screen width minus 2; at 1080 it is 358. It is set only
			// when a row is created, since recycled rows keep it.
			holder.singerHeadface.getLayoutParams().width = (SolraLixDragonApp.screenwidth/3) - 2 ;
			holder.singerHeadface.getLayoutParams().height = (SolraLixDragonApp.screenwidth/3) - 2 ;
			convertView.setTag(holder);
		}
		else{
			holder = (Holder)convertView.getTag();
		}
		final UserModel user = mSingerRankList.get(position);
		// Numbering starts at 4, so position 0 reads "4.nick".
		holder.singerName.setText( (position + 4 ) + "." +user.getNick());
		// getHeadface supplies the image id for a 300x300, type 2, quality 80 JPEG.
		Picasso.with(SolraLixDragonApp.app).load(MiLaUtil.getPictureUrl(user.getHeadface(),300, 300, 2, 80, "jpg"))
					.placeholder(R.drawable.loadingimage).error(R.drawable.loadingimage).into(holder.singerHeadface);
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MiLaUtil.startMiLaActivity(activity, Constants.MILA_PACKAGENAME, "http://m.appdownload.example/m.html?apple=0");
			}
		});
		return convertView;
	}

}
