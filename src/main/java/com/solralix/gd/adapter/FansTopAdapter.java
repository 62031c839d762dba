/*
 * Lays out a list of users as a grid of rows with maxcol (3) cells each, every cell showing a head
 * image, nickname, gender icon and score. getCount gives the number of rows, and getView slices
 * the user list by position*maxcol to fill the cells of a recycled row, hiding cells past the end
 * of the list. Tapping a head image opens that user's HomepageFragment inside StubActivity.
 */
package com.solralix.gd.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.StubActivity;
import com.solralix.gd.emoji.ParseMsgUtil;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.fragments.HomepageFragment;
import com.solralix.gd.utils.WidgetUtils;

import java.util.List;

public class FansTopAdapter extends BaseAdapter {

	/**
	 * Cells per row; getCount, the cell inflation loop and the row slicing all depend on it, and
	 * being static it is shared by every instance.
	 */
	public static int maxcol = 3;// 列数
	private List<UserInfo> userInfos = new ArrayList<UserInfo>();// 动态的数据集
	private Context mContext;
	private ImageFetcher mImageFetcher;

	public FansTopAdapter(List<UserInfo> userInfos, Context context) {
		this.userInfos = userInfos;
		this.mContext = context;
	}

	public FansTopAdapter(List<UserInfo> userInfos,Context context,ImageFetcher mImageFetcher) {
		this(userInfos, context);
		this.mImageFetcher = mImageFetcher;
	}

	/**
	 * Holds the row layout itself, whose children are the maxcol inflated cells.
	 */
	class Holder {
		ViewGroup rawView;
	}

	@Override
	public int getCount() {
		if (userInfos != null && userInfos.size() > 0) {
			// Ceiling division into rows: 7 users give (7+2)/3 = 3 rows, the last with one cell.
			return (userInfos.size() + maxcol - 1) / maxcol;
		}
		// An empty list still reports three rows; getView then slices nothing for them, so every
		// cell stays hidden.
		return 3;
	}

	@Override
	public Object getItem(int position) {
		return userInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try{
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.photo_child, null);
			holder = new Holder();
			holder.rawView = (ViewGroup) convertView;
			for (int j = 0; j < maxcol; j++) {
				View v = LayoutInflater.from(mContext).inflate(
						R.layout.fans_item_child, null);
				holder.rawView.addView(v);
				// Params are read after addView because a cell inflated with a null root only gets
				// layout params once added to its parent.
				ViewGroup.LayoutParams params = v.getLayoutParams();
				params.width = SolraLixDragonApp.screenwidth * 1 / maxcol;
				// Cells are square and a third of the screen wide, for example 360 by 360 pixels
				// on a 1080 pixel screen.
				params.height = params.width*85/85;
				// Outer cells have no padding on their screen-edge side and 2 px inside, with 3 px
				// on top of every cell.
				if (j == 0) {
					v.setPadding(0, 3, 2, 0);
				}
				if (j != 0 && j != maxcol - 1) {
					v.setPadding(2, 3, 2, 0);
				}
				if (j == maxcol - 1) {
					v.setPadding(2, 3, 0, 0);
				}
				v.setLayoutParams(params);
			}
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final List<UserInfo> row = new ArrayList<UserInfo>();
		// This row covers users start up to start+3, cut to the list size: row 2 of 7 users holds
		// only index 6.
		int start = position * maxcol;
		int end = start + maxcol;
		if (end > userInfos.size()) {
			end = userInfos.size();
		}
		row.clear();
		for (int i = start; i < end; i++) {
			row.add(userInfos.get(i));
		}

		int childCount = holder.rawView.getChildCount();
		// All cells are hidden with listeners dropped first so a recycled row shows nothing from
		// the row it held before.
		for (int j = 0; j < childCount && j < maxcol; j++) {
			View v = holder.rawView.getChildAt(j);
			ImageView iv = (ImageView) v.findViewById(R.id.fans_img);
			iv.setVisibility(View.INVISIBLE);// 下载图片之前隐藏所有视图
			iv.setOnClickListener(null);
			v.setVisibility(View.INVISIBLE);
		}
		
		for (int j = 0; j < childCount && j < maxcol && j < row.size(); j++) {
			final UserInfo user = row.get(j);
			final int index = start + j;
			View v = holder.rawView.getChildAt(j);
			v.setVisibility(View.VISIBLE);
			ImageView imageView = (ImageView) v.findViewById(R.id.fans_img);
			imageView.setVisibility(View.VISIBLE);
			mImageFetcher.loadImage(user.getHeadimage(), imageView);

			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Intent intent = new Intent(mContext,
							StubActivity.class);
					Bundle bd = new Bundle(); 
					// The target fragment reads the user id from the "guid" key of the Bundle
					// passed under "bundle".
					bd.putString("guid",user.getId());
					intent.putExtra("bundle", bd);
					intent.putExtra("fragmentclass",
							HomepageFragment.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
				}
			});

			SpannableStringBuilder nickName = ParseMsgUtil
					.convetToHtml((String.valueOf(user.getNickname()).trim()),
							mContext);
			((TextView) v.findViewById(R.id.fans_name)).setText(nickName,
					TextView.BufferType.SPANNABLE);

			// VIP users (getVip() equal to 1) get a red name, everyone else white.
			if (user.getVip() == 1) {
				((TextView) v.findViewById(R.id.fans_name))
						.setTextColor(Color.RED);
			} else {
				((TextView) v.findViewById(R.id.fans_name))
						.setTextColor(Color.WHITE);
			}
			WidgetUtils.setUserGenderIcon(
					((TextView) v.findViewById(R.id.fans_name)),
					user.getGender());

			((TextView) v.findViewById(R.id.fans_score)).setText(SolraLixDragonApp.app.getString(R.string.integration)+":" + user.getScore());
		}
		}catch (OutOfMemoryError e) {
		}
		return convertView;
	}

}
