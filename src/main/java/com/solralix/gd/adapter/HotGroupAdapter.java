/*
 * Lists hot groups, binding each Ftuan's avatar, name, current/maximum member count and
 * description into a newgroup_list_item row, with the rank view always hidden. Only the final row
 * swaps the inset bottom line for the full-width one. Tapping a row opens GroupInfoActivity for
 * that group.
 */
package com.solralix.gd.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.gd.GroupInfoActivity;
import com.solralix.gd.R;
import com.solralix.gd.entity.Ftuan;
import com.solralix.widget.StrokeTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门群组适配器
 *
 */
public class HotGroupAdapter extends BaseAdapter {
	/**
	 * 存放实体（热门群组）的数据
	 */
	private List<Ftuan> list = new ArrayList<Ftuan>();
	private Context mContext;

	/**
	 * 热门群组列表适配器的构造方法
	 * @param context
	 *: 上下文
	 * @param list
	 * : 热门群组的基本信息的数据集合
	 */
	public HotGroupAdapter(Context context, List<Ftuan> list) {
		mContext = context;
		this.list = list;
	}

	public int getCount() {

		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * 重写BaseAdapter的getView方法，自定义样式
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// The position is copied into a final local so the anonymous click listener can capture
		// it; the listener reads the list again at click time.
		final int newPosition = position;
		HoldView holdView;
		// Views are looked up once per inflated row and kept in a HoldView tag for reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.newgroup_list_item, null);
			holdView = new HoldView();
			holdView.imageView = (ImageView) convertView
					.findViewById(R.id.newgroup_listitem_image);
			holdView.title = (TextView) convertView
					.findViewById(R.id.newgroup_listitem_title);
			holdView.groupOwner = (TextView) convertView
					.findViewById(R.id.newgroup_listitem_image_groupowner);
			holdView.number = (TextView) convertView
					.findViewById(R.id.newgroup_listitem_num);
			holdView.groupRank = (StrokeTextView) convertView
					.findViewById(R.id.newgroup_listitem_level);
			holdView.lastTalk = (TextView) convertView
					.findViewById(R.id.newgroup_listitem_lasttalk);
			holdView.marLine = (TextView) convertView
					.findViewById(R.id.newgroup_listitem_bottomline_mar);
			holdView.matchLine = (TextView) convertView
					.findViewById(R.id.newgroup_listitem_bottomline_match);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		Ftuan ftuan = list.get(position);
		Picasso.with(mContext).load(ftuan.getHeadface()).into(holdView.imageView);
		// e.g. 25 of 100 members reads "25/100".
		holdView.number.setText(ftuan.getCurrMember() + "/"
				+ ftuan.getMaxMember());
		holdView.title.setText(ftuan.getName());
		// Rank is hidden on every bind, so no recycled row shows it.
		holdView.groupRank.setVisibility(View.GONE);
		// Both lines are set on every bind because a recycled row may have been the last one; e.g.
		// with 10 groups only position 9 shows matchLine.
		if (position == (list.size() - 1)) {
			holdView.marLine.setVisibility(View.GONE);
			holdView.matchLine.setVisibility(View.VISIBLE);
		} else {
			holdView.marLine.setVisibility(View.VISIBLE);
			holdView.matchLine.setVisibility(View.GONE);
		}
		holdView.lastTalk.setText(ftuan.getDescrp());
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, GroupInfoActivity.class);
				// The group opens with ismember false, meaning as a non-member.
				intent.putExtra("ftuan", list.get(newPosition));
				intent.putExtra("ismember", false);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * 缓存ui的相应控件，加快ui的加载速度
	 *
	 */
	class HoldView {
		ImageView imageView;
		TextView title;
		TextView groupOwner;
		TextView number;
		TextView lastTalk;
		StrokeTextView groupRank;
		TextView marLine;
		TextView matchLine;
	}
}
