/*
 * Binds each FtuanConversation to a group_list_child_item row showing the creation date, rank,
 * unread badge, app-prefixed group name, a preview of the first letter in its message and the
 * member count, with the avatar loaded by Picasso. The constructor decodes the line, background
 * and bubble bitmaps once and turns their widths into pixel offsets. getView works out the row's
 * background margin and avatar frame size on the first bind and keeps them in instance fields for
 * later rows. A click clears the unread count, redraws and opens TuanChatActivity for that group.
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

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.TuanChatActivity;
import com.solralix.gd.emoji.ParseMsgUtil;
import com.solralix.gd.entity.FtuanConversation;
import com.solralix.gd.entity.Letter;
import com.solralix.gd.fragments.GroupListFragment;
import com.solralix.gd.utils.TimeUtil;
import com.solralix.gd.utils.Utils;
import com.solralix.gd.utils.WidgetUtils;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.List;

/**
 * 应援团聊天列表适配器
 */
public class GroupListAdapter extends BaseAdapter {

	List<FtuanConversation> groups = null;
	
	/**
	 * line_scale and rank_scale multiply bitmap widths in the constructor; group_bg_scale
	 * multiplies groupBgDistance in getView.
	 */
	public static float line_scale = 0.0583f;
	public static float group_icon_scale = 0.1274f;
	public static float group_bg_scale = 0.0328f;
	public static float rank_scale = 0.0700f;
	
	/**
	 * lineLeftDistance and rankDistance are static but written by every constructor, so all
	 * adapters read the values from the most recently built one.
	 */
	public static int lineLeftDistance = 0;
	public static int groupIconDistance = 20;
	public static int groupBgDistance = 15;
	public static int rankDistance = 0;
	
	Bitmap lineBitmap;
	Bitmap groupBgBitmap;
	Bitmap bubbleBitmap;
	Bitmap groupBitmap;
	
	/**
	 * Zero marks these cached sizes as not yet computed; getView fills them on its first bind.
	 */
	private int itemBgLeftMargin = 0;
	private int groupAvatarSize = 0;
	
	private int groupAvatarLayoutHeight = 0;
	private int groupAvatarLayoutWidth = 0;

	/**
	 * 群组聊天列表适配器的构造函数
	 * @param groups
	 * 群组列表
	 * @param context
	 * 上下文
	 */
	public GroupListAdapter(List<FtuanConversation> groups,Context context) {

		this.groups = groups;
		this.lineBitmap = Utils.buidlBitmapFromResource(SolraLixDragonApp.app.getResources(), R.drawable.my_group_line);
		this.groupBgBitmap = Utils.buidlBitmapFromResource(SolraLixDragonApp.app.getResources(), R.drawable.my_group_bg);
		// Example: a line bitmap 600 px wide gives (int)(600 * 0.0583) = (int)34.98 = 34 px.
		this.lineLeftDistance = (int) (lineBitmap.getWidth()*line_scale);
		this.rankDistance =(int) (groupBgBitmap.getWidth()*rank_scale);
		this.bubbleBitmap = Utils.buidlBitmapFromResource(SolraLixDragonApp.app.getResources(),R.drawable.bubble);
		// 60 dp in pixels for the current density, e.g. 120 px at density 2, used as both avatar
		// width and height.
		this.groupAvatarSize = Utils.dip2px(SolraLixDragonApp.app, 60);
		this.mContext = context;
	}

	@Override
	public int getCount() {

		return groups.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.group_list_child_item, null);
			holder = new Holder();
			holder.date = (TextView)convertView.findViewById(R.id.update_date);
			holder.rank = (TextView)convertView.findViewById(R.id.place_position);
			holder.hintCount = (TextView)convertView.findViewById(R.id.hint_count);
			holder.groupName = (TextView)convertView.findViewById(R.id.group_name);
			holder.groupIntr = (TextView)convertView.findViewById(R.id.group_intr);
			holder.memberCount = (TextView)convertView.findViewById(R.id.member_count);
			holder.groupAvatar = (ImageView)convertView.findViewById(R.id.group_avatar);
			holder.lineStyle = (ImageView)convertView.findViewById(R.id.group_line);
			holder.itemBg = (LinearLayout)convertView.findViewById(R.id.item_bg);
			holder.groupIcon = (ImageView)convertView.findViewById(R.id.group_icon);
			holder.avatarLayout = (FrameLayout)convertView.findViewById(R.id.avatar_layout);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.itemBg.getLayoutParams();
		if (itemBgLeftMargin == 0) {
			// With the defaults, 15 * 0.0328 = 0.492 truncates to 0, so the margin equals
			// lineLeftDistance, e.g. 34; a computed margin of 0 leaves the sentinel in place and
			// is recomputed next bind.
			lp.leftMargin =lineLeftDistance*1-(int)(groupBgDistance*group_bg_scale);
			itemBgLeftMargin = lp.leftMargin;			
		} else {
			lp.leftMargin = itemBgLeftMargin;
		}
		
		// The avatar is offset rankDistance minus 5 px from the left and forced square at
		// groupAvatarSize.
		FrameLayout.LayoutParams flp = (android.widget.FrameLayout.LayoutParams) holder.groupAvatar.getLayoutParams();
		
		//set rank position
		flp.leftMargin =rankDistance -5;
		//groupAvatar layout
		flp.height =  groupAvatarSize;
		flp.width =  groupAvatarSize;
		//avatar layout
		if (groupAvatarLayoutHeight == 0) {
			// The frame adds half the bubble bitmap plus 2 px on each axis, e.g. a 120 px avatar
			// and a 40 px tall bubble give 120 + 20 + 2 = 142 px.
			holder.avatarLayout.getLayoutParams().height =  flp.height+ bubbleBitmap.getHeight()/2+2;
			groupAvatarLayoutHeight = holder.avatarLayout.getLayoutParams().height;
			holder.avatarLayout.getLayoutParams().width = flp.width+bubbleBitmap.getWidth()/2+2;
			groupAvatarLayoutWidth = holder.avatarLayout.getLayoutParams().width;
		} else {
			holder.avatarLayout.getLayoutParams().height = groupAvatarLayoutHeight;
			holder.avatarLayout.getLayoutParams().width = groupAvatarLayoutWidth;
		}

		final FtuanConversation groupItem = groups.get(position);

		holder.date.setVisibility(View.VISIBLE);
		holder.date.setText(TimeUtil.getTime(new Date(groupItem.getFtuan().getCreateDate()), "MM-dd"));
		
		
		if(groupItem.getFmessage().getLetters().size()>0){
			// Text letters are parsed into spans; media letters show a bracketed label, and audio
			// and video append getTimes(), e.g. 12 gives "[label:12 "]".
			switch (groupItem.getFmessage().getLetters().get(0).getCtype()) {
			case Letter.CTYPE_TEXT:
				SpannableStringBuilder content = ParseMsgUtil
						.convetToHtml(
								groupItem.getFmessage().getLetters().get(0)
										.getContent(), SolraLixDragonApp.app);
				holder.groupIntr.setText(content);
				break;

			case Letter.CTYPE_IMAGE:
				holder.groupIntr.setText(new SpannableStringBuilder("["
						+ SolraLixDragonApp.app.getString(R.string.pic) + "]"));
				break;
			case Letter.CTYPE_AUDIO:
				holder.groupIntr.setText(new SpannableStringBuilder("["
						+ SolraLixDragonApp.app.getString(R.string.audio) + ":"
						+ groupItem.getFmessage().getLetters().get(0).getMediaEntity()
								.getTimes() + " \"]"));
				break;

			case Letter.CTYPE_VIDEO:
				holder.groupIntr.setText(new SpannableStringBuilder("["
						+ SolraLixDragonApp.app.getString(R.string.video) + ":"
						+ groupItem.getFmessage().getLetters().get(0).getMediaEntity()
								.getTimes() + " \"]"));
				break;

			
			case Letter.CTYPE_STICKER:
				holder.groupIntr.setText(new SpannableStringBuilder("["
						+ SolraLixDragonApp.app.getString(R.string.emoji) + "]"));
				break;

			default:
				break;
			}
		}else{
			// An empty letter list clears the preview so a recycled row does not keep another
			// group's text.
			holder.groupIntr.setText("");
		}
		
		holder.rank.setText(String.valueOf(groupItem.getFtuan().getRank()));
		// Counts 1 to 99 show as numbers, anything above 99 as "N", and zero or less hides the
		// badge.
		if (groupItem.getUnreadCount() > 0) {
			holder.hintCount.setVisibility(View.VISIBLE);
			if (groupItem.getUnreadCount()>99) {
				holder.hintCount.setText("N");
			} else {
				holder.hintCount.setText(String.valueOf(groupItem.getUnreadCount()));
			}
			
		} else {
			holder.hintCount.setVisibility(View.GONE);
		}
		
			// The name becomes "[appName]" plus the trimmed name, then ParseMsgUtil turns any
			// markup into spans before setVipRedFont styles it by
			// getFtuan().getUserInfo().getVip().
			String name = "["
					+ groupItem.getFtuan().getAppName()
					+ "]"+groupItem.getFtuan().getName().trim();
		// 增加span解析
		SpannableStringBuilder html = ParseMsgUtil.convetToHtml(name, mContext);
		holder.groupName.setText(html, TextView.BufferType.SPANNABLE);
		
		WidgetUtils.setVipRedFont(holder.groupName, groupItem.getFtuan().getUserInfo().getVip());

		holder.memberCount.setText("("
				+ SolraLixDragonApp.app.getString(R.string.total) + ":"
				+ String.valueOf(groupItem.getFtuan().getCurrMember()) + SolraLixDragonApp.app.getString(R.string.human) + ")");
		Picasso.with(SolraLixDragonApp.app)
				.load(groupItem.getFtuan().getHeadface())
				.placeholder(R.drawable.loadingimage).into(holder.groupAvatar);
		
		// The listener looks the group up by the captured position at click time and zeroes its
		// unread count before notifyDataSetChanged, and also in GroupListFragment.ftuanMap keyed
		// by the id as a string, where exceptions are ignored so the chat still opens.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, TuanChatActivity.class);
				intent.putExtra("ftuan", groups.get(position).getFtuan());
				intent.putExtra("main_app", true);
				groups.get(position).setUnreadCount(0);
				try {
					if (GroupListFragment.ftuanMap.containsKey("" + groups.get(position).getFtuan().getId())) {
						GroupListFragment.ftuanMap.get("" + groups.get(position).getFtuan().getId()).setUnreadCount(0);
					}
				} catch (Exception e) {
				}
				notifyDataSetChanged();
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	class Holder {
		TextView date;
		TextView groupIntr;
		TextView groupName;
		ImageView groupAvatar;
		ImageView lineStyle;
		TextView rank;
		ImageView rankImage;
		TextView hintCount;
		TextView memberCount;
		LinearLayout itemBg;
		ImageView groupIcon;
		FrameLayout avatarLayout;
	}
	
	/**
	 * Used for name span parsing and launching the chat; inflation, strings and Picasso use the
	 * application context instead.
	 */
	private Context mContext;
}
