/*
 * Adapts a list of SingModel songs to rows that each show a ranked song name and the singer's head
 * picture loaded with Picasso. It keeps the list it receives, so changes to that list appear after
 * the adapter is notified. Rows are recycled through a Holder stored in each view's tag.
 */
package com.solralix.mila.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.snake.entity.SingModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SongsRankAdapter extends BaseAdapter{
	
	/**
	 * The constructor replaces this initial empty list with the caller's list.
	 */
	private ArrayList<SingModel> mSongsRankList = new ArrayList<SingModel>();
	
	public SongsRankAdapter(ArrayList<SingModel> list) {
		mSongsRankList = list;
	}
	@Override
	public int getCount() {
		
		return mSongsRankList.size();
	}

	@Override
	public Object getItem(int position) {
		return mSongsRankList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A new row is inflated only when there is no recycled view. Its views are found once and
		// cached in the Holder, so reused rows skip findViewById.
		if(convertView == null) {
			convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.songs_rank_item, null);
			holder = new Holder();
			holder.songNameView = (TextView) convertView.findViewById(R.id.songs_name);
			holder.headfaceView = (ImageView) convertView.findViewById(R.id.songs_headface);
			
			//需要固定图片的宽高
			holder.headfaceView.getLayoutParams().width = SolraLixDragonApp.screenwidth/3-2;
			// Width and height are both set to a third of the screen width minus 2, which gives a
			// square picture. This is done once per inflated row.
			holder.headfaceView.getLayoutParams().height = SolraLixDragonApp.screenwidth/3-2;
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// Numbering starts at 4: position 0 shows "4.", followed by the song name.
		holder.songNameView.setText((position+4)+"."+mSongsRankList.get(position).getName());
		
		// The picture is the singer's head face requested at 300x300 with quality 80. The loading
		// drawable is shown while it loads and if it fails.
		Picasso.with(SolraLixDragonApp.app).load(MiLaUtil.getPictureUrl(mSongsRankList.get(position).getSinger().getHeadface(), 300, 300, 2, 80, "jpg")).placeholder(R.drawable.loadingimage).error(R.drawable.loadingimage).into(holder.headfaceView);
		
		return convertView;
	}
	
	class Holder{
		ImageView headfaceView;
		TextView songNameView;
	}

}
