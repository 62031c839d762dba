/*
 * Static helpers that map user attributes and counts onto TextView and ImageView state, mostly by
 * choosing a drawable or colour from an int code. Drawables come from the application object's
 * resources rather than the view's context. setPointLayout and upDatePointLayout work as a pair:
 * the first builds the dot children of a ViewGroup, the second repaints them for a selected index.
 */
package com.solralix.gd.utils;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.emoji.ParseMsgUtil;
import com.solralix.gd.entity.UserInfo;

import java.util.HashMap;

public class WidgetUtils {
	
	/**
	 * VIP level to drawable for levels 1 to 9, filled once in the static block and read by
	 * setVipLevel.
	 */
	static HashMap<Integer, Integer> vipLevelMap = new HashMap<Integer, Integer>();

	static{
		vipLevelMap.put(1, R.drawable.vip_1);
		vipLevelMap.put(2, R.drawable.vip_2);
		vipLevelMap.put(3, R.drawable.vip_3);
		vipLevelMap.put(4, R.drawable.vip_4);
		vipLevelMap.put(5, R.drawable.vip_5);
		vipLevelMap.put(6, R.drawable.vip_6);
		vipLevelMap.put(7, R.drawable.vip_7);
		vipLevelMap.put(8, R.drawable.vip_8);
		vipLevelMap.put(9, R.drawable.vip_9);
	}
	
	/**
	 * Null or blank text returns early and leaves the view's earlier text in place; otherwise the
	 * text is parsed into a spannable with emoji.
	 */
	public  static void setEmojiText(TextView view,String text){
		if(text == null || text.trim().length() == 0)
			return;
		view.setText(ParseMsgUtil.convetToHtml(text, SolraLixDragonApp.app), TextView.BufferType.SPANNABLE);
	}

	/**
	 * Gender 1 and 2 put an icon on the right, 0 clears all compound drawables, and any other
	 * value leaves the view unchanged.
	 */
	public static void setUserGenderIcon(TextView view ,int gender){
		if(gender==0)
			view.setCompoundDrawables(null, null, null, null); 
		
		if(gender==1){
			Drawable drawable= SolraLixDragonApp.app.getResources().getDrawable(R.drawable.boy_list);
			// setCompoundDrawables draws using the drawable's bounds, so they are set first, to
			// its minimum size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());	
			view.setCompoundDrawables(null, null, drawable, null); 
		}
		
		if(gender==2){
			Drawable drawable= SolraLixDragonApp.app.getResources().getDrawable(R.drawable.girl_list);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());	
			view.setCompoundDrawables(null, null, drawable, null); 
		}
	}
	
	/**
	 * Shows a badge only for ADMIN or TASK_MAN and hides the view with GONE otherwise;
	 * setHUserRcode keeps the same rule with other drawables.
	 */
	public static void setUserRcode(ImageView view , int rCode){
		if(rCode == UserInfo.ADMIN||rCode == UserInfo.TASK_MAN){
			view.setVisibility(View.VISIBLE);
			if(rCode == UserInfo.ADMIN){
				view.setImageResource(R.drawable.tuan_admin);
			}else{
				view.setImageResource(R.drawable.home_task_man_icon);
			}
		}else{
			view.setVisibility(View.GONE);
		}
	}
	
public static void setHUserRcode(ImageView view , int rCode){
		
		if(rCode == UserInfo.ADMIN||rCode == UserInfo.TASK_MAN){
			view.setVisibility(View.VISIBLE);
			if(rCode == UserInfo.ADMIN){
				view.setImageResource(R.drawable.admin_icon);
			}else{
				view.setImageResource(R.drawable.task_man_icon);
			}
		}else{
			view.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Levels 1-5 use the rank background, 6-10 the middle one, and anything else, including 0 and
	 * negatives, the big one; e.g. 7 gives user_mid_level.
	 */
	public static void setUserLevel(TextView view, int level){
		if(level>0 && level<6){
			view.setBackgroundResource(R.drawable.user_home_rank_bg);
		}else if(level>5 && level<11){
			view.setBackgroundResource(R.drawable.user_mid_level);
		}else{
			view.setBackgroundResource(R.drawable.user_big_level);
		}
		view.setText(String.valueOf(level));
	}
	
	
	public static void setVipRedFont(TextView view,int vipType){
		if(vipType == 1){
			view.setTextColor(Color.RED);
		}else{
			view.setTextColor(Color.BLACK);
		}
	}
	
	public static void setVipLevel(ImageView view,int vipLevel){
		// A level outside 1 to 9 has no drawable, so the image is cleared.
		Integer res = vipLevelMap.get(vipLevel);
		if(res != null){
			view.setImageResource(res);
		}else{
			view.setImageDrawable(null);
		}
	}

	/** counts from 10000 up as tenths of 万, e.g. 12345 gives "1.2万" */
	public static String getTenThouandsCountStr(int count){
		// Integer division truncates rather than rounds: 19999 gives 1.9万, and exactly 10000 gives
		// 1.0万.
		return count < 10000 ? String.valueOf(count) : count / 10000 + "." + count % 10000 / 1000 + "万";
	}

	/** fills layout with count page dots, the first one selected */
	public static void setPointLayout(ViewGroup layout, int count){
		// Old dots are removed first so repeated calls do not pile up; count 0 leaves the layout
		// empty.
		layout.removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView point = new ImageView(layout.getContext());
			point.setPadding(5, 0, 5, 0);
			layout.addView(point);
		}
		upDatePointLayout(layout, 0);
	}

	/**
	 * Every child is cast to ImageView, so the layout must hold only dots; an out-of-range
	 * selected index paints all dots point_w.
	 */
	public static void upDatePointLayout(ViewGroup layout, int selected){
		for (int i = 0; i < layout.getChildCount(); i++)
			((ImageView) layout.getChildAt(i)).setImageResource(i == selected ? R.drawable.point_r : R.drawable.point_w);
	}

}
