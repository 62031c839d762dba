/*
 * Binds a list of Group sections to an expandable list. Each Group becomes a header with a titled
 * icon, and each GroupItem inside it becomes a child row showing avatar, name, intro text, rank,
 * unread count and member count. The constructor decodes shared bitmaps once and derives pixel
 * offsets from their widths. getGroupView and getChildView then use those offsets to indent
 * headers and child backgrounds. Child rows keep their view lookups in a Holder tag, and the first
 * child row bound stores its computed background margin and avatar frame size in instance fields
 * for later rows to reuse.
 */
package com.solralix.gd.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.emoji.ParseMsgUtil;
import com.solralix.gd.entity.Group;
import com.solralix.gd.entity.GroupItem;
import com.solralix.gd.entity.Letter;
import com.solralix.gd.utils.TextViewUitils;
import com.solralix.gd.utils.TimeUtil;
import com.solralix.gd.utils.Utils;
import com.solralix.gd.utils.WidgetUtils;

import java.util.Date;
import java.util.List;

public class ExpandableGroupAdapter extends BaseExpandableListAdapter{

	/**
	 * Kept as passed in and read by index on every call, so any change to it must be followed by a
	 * refresh of the list.
	 */
	public  List<Group> groups;
	/**
	 * Fractions applied to decoded bitmap widths; for example a 600-pixel-wide line bitmap gives
	 * 600 * 0.0583 = 34.98, truncated to a lineLeftDistance of 34.
	 */
	public static float line_scale = 0.0583f;
	public static float group_icon_scale = 0.1274f;
	public static float group_bg_scale = 0.0328f;
	public static float rank_scale = 0.07f;
	public static int groupIconDistance = 20;
	public static int groupBgDistance = 15;
	/**
	 * Static, so every constructor call overwrites it for all instances; both header titles and
	 * child backgrounds are indented from it.
	 */
	public static int lineLeftDistance;
	/**
	 * Only used as the avatar's left margin, minus 5 pixels.
	 */
	public static int rankDistance;
	
	Bitmap lineBitmap;
	Bitmap groupBgBitmap;
	Bitmap groupBitmap;
	/**
	 * Zero means not yet computed; the first child row bound computes and stores it.
	 */
	private int itemBgLeftMargin =  0;
	/**
	 * Only its width and height are read, to enlarge the avatar frame.
	 */
	Bitmap bubbleBitmap;
	private int  groupAvatarLeftMargin = 0;
	private int groupAvatarSize = 0;

	/**
	 * Zero means not yet computed; both frame sizes are filled from the first child row bound.
	 */
	private int groupAvatarLayoutHeight = 0; 
	private int groupAvatarLayoutWidth = 0;
	public ExpandableGroupAdapter(List<Group> groups,Context context , ImageFetcher imageFetcher) {
		this.groups = groups;
		// Decodes through the application object, so SolraLixDragonApp.app must already be set
		// when the adapter is built.
		lineBitmap = Utils.buidlBitmapFromResource(SolraLixDragonApp.app.getResources(), R.drawable.my_group_line);
		groupBgBitmap = Utils.buidlBitmapFromResource(SolraLixDragonApp.app.getResources(), R.drawable.my_group_bg);
		lineLeftDistance = (int) (lineBitmap.getWidth() * line_scale);
		rankDistance = (int) (groupBgBitmap.getWidth() * rank_scale);
		bubbleBitmap = Utils.buidlBitmapFromResource(SolraLixDragonApp.app.getResources(), R.drawable.bubble);
		groupAvatarSize = Utils.dip2px(SolraLixDragonApp.app, 60);
		mContext = context;
		this.imageFetcher = imageFetcher;
	}
	private Context mContext;
	private ImageFetcher imageFetcher;
	
	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The child count is the size of that Group's item list, which getChild and getChildView
		// index with the same positions.
		return groups.get(groupPosition).getGroups().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getGroups().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, which shift whenever the list changes.
		return false;
	}

	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		 
		if(convertView == null){
			convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.group_list_group_item, null);	
		}
		
		TextView titleView = (TextView) convertView.findViewById(R.id.group_icon);
		// The cast requires the title view's parent in group_list_group_item to be a LinearLayout.
		LinearLayout.LayoutParams lp =  (LinearLayout.LayoutParams) titleView.getLayoutParams();
		lp.leftMargin = lineLeftDistance * 1;

		// type 0: my groups, type 1: hot groups
		switch (groups.get(groupPosition).getType()) {
		case Group.RELATE_ME_GROUP:
			titleView.setBackgroundResource(R.drawable.my_group_icon);
			titleView.setText(R.string.my_group_text);
			break;
		case Group.HOT_GROUP:
			titleView.setBackgroundResource(R.drawable.hot_group_icon);
			titleView.setText(R.string.hot_group_text);
		default:
			break;
		}
		
		
		
		return convertView;
	}

	class Holder{
		
		TextView date;
	    TextView groupIntr;
	    TextView groupName;
	    TextView hintCount;
	    TextView rank;
	    ImageView groupAvatar;
	    ImageView lineStyle;
	    LinearLayout itemBg;
	    ImageView rankImage;
	    ImageView groupIcon;
	    TextView memberCount;
	    FrameLayout avatarLayout;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Holder holder;
		// Lookups run once per inflated view and are then read back from the tag.
		if(convertView == null){
			convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.group_list_child_item, null);
			holder = new Holder();
			
			holder.date = (TextView) convertView.findViewById(R.id.update_date);
			holder.rank = (TextView) convertView.findViewById(R.id.place_position);
			holder.hintCount = (TextView) convertView.findViewById(R.id.hint_count);
			holder.groupName = (TextView) convertView.findViewById(R.id.group_name);
			holder.groupIntr = (TextView) convertView.findViewById(R.id.group_intr);
			holder.memberCount = (TextView)convertView.findViewById(R.id.member_count);
			holder.groupAvatar = (ImageView) convertView.findViewById(R.id.group_avatar);
			holder.lineStyle = (ImageView) convertView.findViewById(R.id.group_line);
			holder.itemBg = (LinearLayout) convertView.findViewById(R.id.item_bg);
			holder.groupIcon =(ImageView) convertView.findViewById(R.id.group_icon);
			holder.avatarLayout = (FrameLayout) convertView.findViewById(R.id.avatar_layout);
			
			
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}

		LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) holder.itemBg.getLayoutParams();
		
		// Example: with lineLeftDistance 34, 15 * 0.0328 = 0.492 truncates to 0, so the margin is
		// 34.
		if(itemBgLeftMargin ==  0){
			lp.leftMargin =  lineLeftDistance * 1 - (int) (groupBgDistance * group_bg_scale);
			itemBgLeftMargin =  lp.leftMargin;
		}else{
			lp.leftMargin =  itemBgLeftMargin;
		}
		
		
		// With a 700-pixel-wide background bitmap, rankDistance is 49 and the avatar's left margin
		// becomes 44.
		FrameLayout.LayoutParams flp = (android.widget.FrameLayout.LayoutParams) holder.groupAvatar.getLayoutParams();
		flp.leftMargin =  rankDistance - 5;

		flp.height = groupAvatarSize;
		flp.width = groupAvatarSize;
		
		// The frame adds half the bubble size plus 2 pixels to the square avatar; for a 120-pixel
		// avatar and a bubble 40 pixels high, the height is 120 + 20 + 2 = 142.
		if(groupAvatarLayoutHeight  == 0){
			holder.avatarLayout.getLayoutParams().height = flp.height + bubbleBitmap.getHeight() / 2 + 2;
			groupAvatarLayoutHeight = holder.avatarLayout.getLayoutParams().height;
	
			holder.avatarLayout.getLayoutParams().width = flp.width + bubbleBitmap.getWidth() / 2 + 2;
			groupAvatarLayoutWidth = holder.avatarLayout.getLayoutParams().width;
		}else{
			holder.avatarLayout.getLayoutParams().height = groupAvatarLayoutHeight;
			holder.avatarLayout.getLayoutParams().width = groupAvatarLayoutWidth;
		}

		
		Group g = groups.get(groupPosition);
		GroupItem ts = g.getGroups().get(childPosition);
		// Picks drawables the same way as the header, so a row matches its section.
		switch (g.getType()) {
		case Group.RELATE_ME_GROUP:
			holder.itemBg.setBackgroundResource(R.drawable.my_group_bg);
			holder.lineStyle.setImageResource(R.drawable.my_group_line);
			break;
		case Group.HOT_GROUP:
			holder.itemBg.setBackgroundResource(R.drawable.hot_group_bg);
			holder.lineStyle.setImageResource(R.drawable.hot_group_line);
		default:
			break;
		}
		// Related groups show the last activity date as MM-dd and the last content; other groups
		// hide the date and show the group intro.
		if (g.getType() == Group.RELATE_ME_GROUP) {
			holder.date.setVisibility(View.VISIBLE);
			holder.date.setText(TimeUtil.getTime(new Date(ts.getDate()), "MM-dd"));
			
			// Text content is set as a spannable, and null becomes an empty string; only this
			// branch moves the date to lineLeftDistance + 35.
			if(ts.getCtype() == Letter.CTYPE_TEXT){
				SpannableStringBuilder contentStr = ts.getLastContent();
				if(contentStr != null){
					holder.groupIntr.setText(contentStr,TextView.BufferType.SPANNABLE);
				}else{
					holder.groupIntr.setText("");
				}
				android.widget.FrameLayout.LayoutParams personFl = (android.widget.FrameLayout.LayoutParams)holder.date.getLayoutParams();
				personFl.leftMargin = lineLeftDistance + 35;
			}else{
				holder.groupIntr.setText(ts.getLastContent());
			}
			
			
		} else {
			holder.date.setVisibility(View.GONE);
			SpannableStringBuilder descStr = ts.getIntr();
			if(descStr != null){
				holder.groupIntr.setText(descStr,TextView.BufferType.SPANNABLE);
			}else{
				holder.groupIntr.setText("");
			}
		}
		holder.rank.setText(String.valueOf(ts.getRank()));
		// Zero or negative counts hide the badge; 42 shows "42", and 1000 shows "N".
		if(ts.getMsgCount() >  0){
			holder.hintCount.setVisibility(View.VISIBLE);
			if(ts.getMsgCount() > 999){
				holder.hintCount.setText("N");
			}else{
				holder.hintCount.setText(String.valueOf(ts.getMsgCount()));
			}
			
			
		}else{
			holder.hintCount.setVisibility(View.GONE);
		}
		
		
		// The name is trimmed and converted by ParseMsgUtil before it is set bold and styled from
		// the creator's vip value.
		SpannableStringBuilder html = ParseMsgUtil.convetToHtml(ts.getGroupName().trim(), mContext);
		holder.groupName.setText(html, TextView.BufferType.SPANNABLE);
		TextViewUitils.setBoldText(holder.groupName);
		WidgetUtils.setVipRedFont(holder.groupName, ts.getCreater().getVip());
		// The placeholder background stays behind the view while imageFetcher loads the avatar
		// into it.
		holder.groupAvatar.setBackgroundResource(R.drawable.loadingimage);
		// For example, 12 members give "(" + total + ":12" + human + ")" using the two string
		// resources.
		holder.memberCount.setText("(" + SolraLixDragonApp.app.getString(R.string.total) + ":" + String.valueOf(ts.getMemberCount()) + SolraLixDragonApp.app.getString(R.string.human) + ")");
		
		imageFetcher.loadImage(ts.getGroupAvatar(), holder.groupAvatar);
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
