/*
 * Shows Ftuan search results as rows in the hot-group style. The constructor decodes bitmaps and
 * turns their widths, through the scale ratios, into static pixel distances. getView uses those
 * distances to set the row's left margin and the avatar's size and frame, caching the first
 * computed values in instance fields for later rows. It then binds rank, description, name, member
 * count and avatar. A tap opens GroupInfoActivity for groups not joined, and TuanChatActivity for
 * the others.
 */
package com.solralix.gd.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solralix.gd.GroupInfoActivity;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.TuanChatActivity;
import com.solralix.gd.emoji.ParseMsgUtil;
import com.solralix.gd.entity.Ftuan;
import com.solralix.gd.utils.Utils;
import com.solralix.gd.utils.WidgetUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 搜索圈子结果适配器
 *
 */
public class SearchGroupAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<Ftuan> groups;
	
	/**
	 * Decoded in the constructor; only their dimensions are read later.
	 */
	Bitmap lineBitmap, groupBgBitmap, bubbleBitmap,groupBitmap;

	/**
	 * Each ratio times a bitmap width gives a pixel distance; these are static and shared by every
	 * instance.
	 */
	public static float line_scale = 0.0583F;//背景线长在图片中的比例 

	public static float group_icon_scale = 0.1274F;//一度游图标长在像素图片中的比例

	public static float group_bg_scale = 0.0328F;//一度游 headview长在图片中的比例

	public static float rank_scale = 0.07F;//数字长在图片中的比例

	/**
	 * Static and assigned in the constructor, so creating another adapter overwrites them for all
	 * instances.
	 */
	public static int  lineLeftDistance;//背景线据左的距离
	public static int  groupIconDistance=20;
	public static int  groupBgDistance=15;
	public static int  rankDistance;
	
	/**
	 * These fields use 0 to mean not yet computed; the first bound row fills them and later rows
	 * reuse them.
	 */
	private int itemBgLeftMargin = 0;
	private int groupAvatarSize = 0;
	private int groupAvatarLayoutHeight = 0;
	private int groupAvatarLayoutWidth = 0;
	
	public SearchGroupAdapter(Context context, List<Ftuan> ftuans) {
		super();
		this.mContext = context;
		this.groups = ftuans;
		
		lineBitmap = Utils.buidlBitmapFromResource(SolraLixDragonApp.app.getResources(), R.drawable.my_group_line);
		groupBgBitmap = Utils.buidlBitmapFromResource(SolraLixDragonApp.app.getResources(), R.drawable.my_group_bg);
		// For a 600 px wide line bitmap, 600 × 0.0583 = 34.98, truncated to 34; a 600 px
		// background gives rankDistance = 42.
		lineLeftDistance = (int) (lineBitmap.getWidth()*line_scale);
		rankDistance = (int) (groupBgBitmap.getWidth()*rank_scale);
		
		bubbleBitmap = Utils.buidlBitmapFromResource(SolraLixDragonApp.app.getResources(), R.drawable.bubble);
		// Avatar side length is 60 dp converted to pixels for the device density.
		groupAvatarSize = Utils.dip2px(SolraLixDragonApp.app, 60);
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.group_list_child_item, null);
			holder = new Holder();
			holder.date = (TextView) convertView.findViewById(R.id.update_date);
			holder.rank = (TextView) convertView.findViewById(R.id.place_position);
			holder.hintCount = (TextView) convertView.findViewById(R.id.hint_count);
			holder.groupName = (TextView) convertView.findViewById(R.id.group_name);
			holder.groupIntr = (TextView) convertView.findViewById(R.id.group_intr);
			holder.memberCount = (TextView) convertView.findViewById(R.id.member_count);
			holder.groupAvatar = (ImageView) convertView.findViewById(R.id.group_avatar);
			holder.lineStyle = (ImageView) convertView.findViewById(R.id.group_line);
			holder.itemBg = (LinearLayout) convertView.findViewById(R.id.item_bg);
			holder.groupIcon = (ImageView) convertView.findViewById(R.id.group_icon);
			holder.avatarLayout = (FrameLayout) convertView.findViewById(R.id.avatar_layout);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.itemBg.getLayoutParams();
		// With the defaults, 15 × 0.0328 = 0.492 truncates to 0, so the margin equals
		// lineLeftDistance; once computed, it is reused for every later row.
		if (itemBgLeftMargin == 0) {
			lp.leftMargin = lineLeftDistance*1-(int)(groupBgDistance*group_bg_scale);
			itemBgLeftMargin = lp.leftMargin;
		} else {
			lp.leftMargin = itemBgLeftMargin;
		}

		
		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)holder.groupAvatar.getLayoutParams();
		// The avatar sits 5 px left of rankDistance and is resized to a square on every bind,
		// since recycled rows may carry older parameters.
		flp.leftMargin=rankDistance-5;	
		flp.height = groupAvatarSize;
		flp.width = groupAvatarSize;

		// The frame is the avatar size plus half the bubble plus 2 px; a 120 px avatar and a 40 ×
		// 40 bubble give a 142 × 142 frame, cached after the first row.
		if (groupAvatarLayoutHeight==0) {
			holder.avatarLayout.getLayoutParams().height = flp.height+bubbleBitmap.getHeight()/2+2;
			groupAvatarLayoutHeight = holder.avatarLayout.getLayoutParams().height;
			holder.avatarLayout.getLayoutParams().width = flp.width+bubbleBitmap.getWidth()/2+2;
			groupAvatarLayoutWidth = holder.avatarLayout.getLayoutParams().width;
		} else {
			holder.avatarLayout.getLayoutParams().height = groupAvatarLayoutHeight;
			holder.avatarLayout.getLayoutParams().width = groupAvatarLayoutWidth;
		}

		Ftuan groupItem = groups.get(position);
			
			// Every row uses the hot-group background and line, and hides the date and hint count
			// whatever the data holds.
			holder.itemBg.setBackgroundResource(R.drawable.hot_group_bg);
			holder.lineStyle.setImageResource(R.drawable.hot_group_line);
			holder.date.setVisibility(View.GONE);

			holder.groupIntr.setText(groupItem.getDescrp());
			holder.rank.setText(String.valueOf(groupItem.getRank()));
			holder.hintCount.setVisibility(View.GONE);
			// The app name is wrapped in square brackets before the trimmed group name, then
			// ParseMsgUtil turns the text into a spannable.
			String name = "[" + groupItem.getAppName() + "]" + groupItem.getName().trim();
			SpannableStringBuilder html = ParseMsgUtil.convetToHtml(name, mContext);
			holder.groupName.setText(html, TextView.BufferType.SPANNABLE);
			holder.groupName.setText(html, TextView.BufferType.SPANNABLE);
			// Sets the name's font from the VIP value of the group's user info, so getUserInfo
			// must not be null.
			WidgetUtils.setVipRedFont(holder.groupName, groupItem.getUserInfo().getVip());
			// Example with the resource words shown as T and H: a group with 8 current members
			// shows "(T:8H)".
			holder.memberCount.setText("(" + SolraLixDragonApp.app.getString(R.string.total) + ":"+String.valueOf(groupItem.getCurrMember())+SolraLixDragonApp.app.getString(R.string.human)+")");
			Picasso.with(SolraLixDragonApp.app).load(groupItem.getHeadface()).placeholder(R.drawable.loadingimage).into(holder.groupAvatar);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reads the group again at click time by position.
					Ftuan ftuan = groups.get(position);
					// A joined value of 0 sends the user to the group info screen as a non-member;
					// any other value opens the group chat with main_app set.
					if (ftuan.getJoined() == 0) {
						//没进入
						Intent intent = new Intent(mContext, GroupInfoActivity.class);
						intent.putExtra("ftuan", ftuan);
						intent.putExtra("ismember", false);
						mContext.startActivity(intent);
					} else {
						Intent intent = new Intent(mContext, TuanChatActivity.class);
						intent.putExtra("ftuan", ftuan);
						intent.putExtra("main_app", true);
						mContext.startActivity(intent);
					}
				}
			});

		return convertView;
	}
	
	/**
	 * Caches each recycled row's views, set once when the row is inflated.
	 */
	class Holder {
		
		TextView date;
		TextView rank;
		TextView hintCount;
		TextView groupName, groupIntr;
		TextView memberCount;
		ImageView groupAvatar, lineStyle;
		LinearLayout itemBg;
		ImageView rankImage;
		ImageView groupIcon;
		FrameLayout avatarLayout;
	}
}
