/*
 * Renders a list of users into vistor_item rows, and flags decide which extra figures each row
 * shows. Each element is cast to UserInfo, and with flowerList the same element is also cast to
 * Fuser for its flower count. The gift-sender mode shows a sum instead, and signList swaps the
 * location line for a consecutive sign-in day count. Head images load through the ImageFetcher
 * when one is given, or else through the app's shared imageLoader. No flag setter calls
 * notifyDataSetChanged, so set the flags before the list is drawn.
 */
package com.solralix.gd.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.solralix.gd.data.UserListHolder;
import com.solralix.gd.emoji.ParseMsgUtil;
import com.solralix.gd.entity.Fuser;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.utils.WidgetUtils;

import java.util.ArrayList;
import java.util.List;

public class VisitorListAdapter extends BaseAdapter{
	/**
	 * A raw list whose elements getView casts to UserInfo, and to Fuser as well when flowerList is
	 * set.
	 */
	private List visitors = new ArrayList();
	private Context mContext;
	/**
	 * Kept only for getGuid and setGuid; getView never reads it.
	 */
	private String guid;
	private ImageFetcher mImageFetcher;
	private boolean signList;
	/**
	 * Set only by the five-argument constructor; there is no setter for it.
	 */
	private boolean flowerList;
	private boolean giftSenderList, giftSendCount;
	
	public void setSignList(boolean signList){
		this.signList = signList;
	}
	
	/** rows show each sender's gift count (UserInfo.getSum()), as "x" + count when giftSendCount */
	public void setGiftSenderList(boolean giftSenderList){
		this.giftSenderList = giftSenderList;
	}

	/**
	 * When true, the gift sum is prefixed with "x", so a sum of 5 shows as "x5".
	 */
	public void setGiftSendCount(boolean giftSendCount){
		this.giftSendCount = giftSendCount;
	}

	/** head images go through the app's image loader */
	public VisitorListAdapter(List visitors , Context mContext , String guid){
		this(visitors, mContext, guid, null);
	}

	/**
	 * A null fetcher makes getView fall back to SolraLixDragonApp.imageLoader.
	 */
	public VisitorListAdapter(List visitors , Context mContext , String guid, ImageFetcher mImageFetcher){
		this.visitors = visitors;
		this.mContext = mContext;
		this.guid = guid;
		this.mImageFetcher = mImageFetcher;
	}

	/**
	 * The only constructor that sets flowerList.
	 */
	public VisitorListAdapter(boolean flowerList, List visitors , Context mContext , String guid, ImageFetcher mImageFetcher) {
		this.flowerList = flowerList;
		this.visitors = visitors;
		this.mContext = mContext;
		this.guid = guid;
		this.mImageFetcher = mImageFetcher;
	}

	public List<Object> getVisitors() {
		return visitors;
	}

	public void setVisitors(List<Object> visitors) {
		this.visitors = visitors;
	}

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	@Override
	public int getCount() {
		return visitors.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the user; read the element through getVisitors().
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserListHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.vistor_item, null);
			holder = new UserListHolder();
			holder.headface = (ImageView) convertView.findViewById(R.id.head_image);
			holder.nick = (TextView) convertView.findViewById(R.id.nickname);
			holder.underName = (TextView) convertView.findViewById(R.id.underName);
			holder.vipIcon = (ImageView) convertView.findViewById(R.id.vip_icon);
			holder.level = (TextView) convertView.findViewById(R.id.level);
			holder.score = (TextView) convertView.findViewById(R.id.user_score);
			holder.taskManIcon = (ImageView) convertView.findViewById(R.id.task_man_icon);
			holder.flowerCount = (TextView) convertView.findViewById(R.id.flower_count);
			holder.adminIcon = (ImageView) convertView.findViewById(R.id.admin_icon);
			holder.signDays = (TextView) convertView.findViewById(R.id.sign_days);
			convertView.setTag(holder);
		}else{
			holder = (UserListHolder) convertView.getTag();
		}

		UserInfo user = (UserInfo) visitors.get(position);

		// flowerList wins over giftSenderList when both are set. With neither set, the count view
		// is hidden.
		if (flowerList) {
			holder.flowerCount.setVisibility(View.VISIBLE);
			holder.flowerCount.setText(String.valueOf(((Fuser)visitors.get(position)).getFlowerCount())) ;
		} else if (giftSenderList) {
			holder.flowerCount.setVisibility(View.VISIBLE);
			holder.flowerCount.setText((giftSendCount ? "x" : "") + user.getSum());
		} else {
			holder.flowerCount.setVisibility(View.GONE);
		}

		// The nickname goes through ParseMsgUtil into a spannable before it is shown.
		SpannableStringBuilder html = ParseMsgUtil.convetToHtml(user.getNickname(), mContext);
		holder.nick.setText(html, TextView.BufferType.SPANNABLE);
		
		// Gender 0 clears the icon, and 1 and 2 set the boy or girl icon. Any other value leaves
		// whatever icon the recycled row already had.
		if(user.getGender() == 0) {
			holder.nick.setCompoundDrawables(null, null, null, null);
		}
		if(user.getGender() == 1) {
			Drawable d = mContext.getResources().getDrawable(R.drawable.boy_list);
			// setCompoundDrawables draws with the drawable's own bounds, so these are set to its
			// minimum size first.
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			holder.nick.setCompoundDrawables(null, null, d, null);
		}
		if(user.getGender() == 2) {
			Drawable d = mContext.getResources().getDrawable(R.drawable.girl_list);
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			holder.nick.setCompoundDrawables(null, null, d, null);
		}

		if (signList) {
			holder.signDays.setVisibility(View.VISIBLE);
			holder.underName.setVisibility(View.GONE);
			// Shows the user's lovedays value inside the sign-in text in place of the location.
			holder.signDays.setText("已连续签到:" + user.getLovedays() + "天");
		} else {
			holder.signDays.setVisibility(View.GONE);
			holder.underName.setVisibility(View.VISIBLE);
			// Example: level1 "A" and level2 "B" show "A,B". When the trimmed text is just ",",
			// the location_error string is shown instead.
			String loc = user.getLevel1() + "," + user.getLevel2() ;
			if (loc!=null&&!loc.trim().equals(",")) {
				holder.underName.setText(loc);
			}else {
				holder.underName.setText(SolraLixDragonApp.app.getString(R.string.location_error));
			}
		}
		// Only vip == 1 counts as VIP, which gives a red nickname and a level icon. Any other
		// value gets the dark gray color, so recycled rows don't stay red.
		if(user.getVip() == 1){
			holder.vipIcon.setVisibility(View.VISIBLE);
			WidgetUtils.setVipLevel(holder.vipIcon, user.getVipLevel());
			holder.nick.setTextColor(Color.RED);
		}else{
			holder.vipIcon.setVisibility(View.GONE);
			holder.nick.setTextColor(Color.parseColor("#313131"));
		}

		WidgetUtils.setUserLevel(holder.level, user.getUser_level());
		holder.score.setText(user.getScore()+"分");
		// The task and admin icons are checked on their own and set visible or gone every time, so
		// a recycled row can't carry a stale icon.
		if(user.getRcode() == UserInfo.TASK_MAN) {
			holder.taskManIcon.setVisibility(View.VISIBLE);
		}else{
			holder.taskManIcon.setVisibility(View.GONE);
		}
		if (user.getRcode() == UserInfo.ADMIN) {
			holder.adminIcon.setVisibility(View.VISIBLE);
		} else {
			holder.adminIcon.setVisibility(View.GONE);
		}

		// The loader is chosen per row, but it depends only on the fetcher fixed at construction.
		if (mImageFetcher != null)
			mImageFetcher.loadImage(user.getHeadimage(), holder.headface);
		else
			SolraLixDragonApp.imageLoader.displayImage(user.getHeadimage(), holder.headface, SolraLixDragonApp.options);
		return convertView;
	}
}
