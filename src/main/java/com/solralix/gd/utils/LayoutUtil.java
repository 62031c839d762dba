/*
 * Lays out a grid board of icons inside a RelativeLayout container, sized to the screen: 3 columns
 * by 4 rows in portrait and 4 by 3 in landscape. getBoardRect picks a square cell size and centres
 * the board. It stores col, row and iconsize in static fields that getIconRect reads, so the board
 * must be computed before any icon rect. makePage inflates and places a new view for each icon.
 * remakePage moves existing views after a layout change and returns slide animations from their
 * old spots.
 */
package com.solralix.gd.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solralix.gd.R;
import com.solralix.gd.entity.Icon;

import java.util.ArrayList;
import java.util.Arrays;

public class LayoutUtil {

	/**
	 * Grid shape and cell size in pixels, holding whatever the most recent getBoardRect call set.
	 */
	public static int col = 3;
	public static int row = 4;
	public static int iconsize = 0;
	public final static int GAP = 0;
	/**
	 * Example in portrait at 720x1280: col=3 and row=4, so iconw=240 and iconh=320. iconsize
	 * becomes 240-10=230, giving a board of 690x920 at left 15 and top 180, that is
	 * Rect(15,180,705,1100).
	 */
	public static Rect getBoardRect(int orientation, int screew, int screenh){
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			col = 4;
			row = 3;
			// In landscape the longer side is always treated as the width, whatever order the
			// caller passed.
			if(screew < screenh){
				int temp = screenh;
				screenh = screew;
				screew = temp;
			}
		}else{
			col = 3;
			row = 4;
		}
		iconsize = 0;
		int iconw = screew/col;
		int iconh = screenh/row;
		// Taking the smaller of the per-column and per-row sizes keeps square cells fitting both
		// ways; 10 px is then removed from each cell.
		if(iconw>iconh){
			iconsize = iconh;
			iconsize = iconsize-10;
		}else{
			iconsize = iconw;
			iconsize = iconsize-10;
		}
		int boardw = col*iconsize + (col - 1) * GAP;
		int boardh = row*iconsize + (row - 1) * GAP;
		int left = (screew - boardw)/2;
		int top = (screenh - boardh)/2;
		return new Rect(left, top, left + boardw, top + boardh);
	}



	/**
	 * Returns the rect, relative to the board, that spans from the cell of the smallest index to
	 * the cell of the largest. The listed cells are therefore expected to form a block with those
	 * two cells as its corners. Example with col=3 and iconsize=230: {4,1} sorts to {1,4}, giving
	 * left 230, top 0, right 460, bottom 460. An empty or null list gives an empty rect.
	 */
	public static Rect getIconRect(int orientation, Integer[] indexs){
		Rect res;
		if(indexs == null || indexs.length == 0){
			res = new Rect(0, 0, 0, 0);
		}else{
			// This sorts the caller's array in place.
			Arrays.sort(indexs);
			int top = (indexs[0])/col * (iconsize + GAP);
			int left = (indexs[0])%col * (iconsize + GAP);
			// The +1 extends bottom and right to the far edge of the last cell.
			int bottom = ((indexs[indexs.length - 1])/col + 1) * (iconsize + GAP) + GAP;
			int right = ((indexs[indexs.length - 1])%col + 1) * (iconsize + GAP) + GAP;
			res = new Rect(left, top, right, bottom);
		}
		return res;
	}

	/**
	 * views must hold at least icons.size() entries, with views[i] belonging to icons[i]. The
	 * container's parent must give it margin layout params, or the cast fails.
	 */
	public static Animation[]remakePage(Context context, int orientation, int screew, int screenh, 
			RelativeLayout container, View[] views, ArrayList<Icon> icons){
		Animation[]animations = new Animation[views.length];
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			if(screew < screenh){
				int temp = screenh;
				screenh = screew;
				screew = temp;
			}
		}
		Rect boardrect = getBoardRect(orientation, screew, screenh);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
		lp.leftMargin = boardrect.left;
		lp.topMargin = boardrect.top;
		lp.width = boardrect.width();
		lp.height = boardrect.height();
		container.setLayoutParams(lp);

		
		LayoutInflater.from(context);
		for(int i=0;i<icons.size();i++){
			Icon icon = icons.get(i);
			Rect iconrect;
			if(orientation == Configuration.ORIENTATION_LANDSCAPE){
				Integer[] horiarray = new Integer[icon.getHoripos().size()];
				icon.getHoripos().toArray(horiarray);
				iconrect = LayoutUtil.getIconRect(orientation, horiarray);
			}else{
				Integer[] vertarray = new Integer[icon.getVertpos().size()];
				icon.getVertpos().toArray(vertarray);
				iconrect = LayoutUtil.getIconRect(orientation, vertarray);
			}
			Log.d("layoututil", iconrect.toString());
			View view = views[i];
			ImageView img = (ImageView)view.findViewById(R.id.img);
			img.setImageResource(R.drawable.sample);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ViewGroup.MarginLayoutParams lp1 = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			// The old margins are read before they are overwritten so that each animation can
			// start from the view's previous place.
			int oldleft = lp1.leftMargin;
			int oldtop = lp1.topMargin;
			lp1.leftMargin = iconrect.left;
			lp1.topMargin = iconrect.top;
			lp1.width = iconrect.width();
			lp1.height = iconrect.height();
			view.setLayoutParams(lp1);
			views[i] = view;
			
			// The animation starts offset by the old margins in pixels and ends at zero offset,
			// the view's new layout spot. Fill-before keeps that start offset applied until it
			// runs. The animations are returned, not started.
			TranslateAnimation	anim = new TranslateAnimation
					(TranslateAnimation.ABSOLUTE, oldleft, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.ABSOLUTE, oldtop, TranslateAnimation.RELATIVE_TO_SELF,0f);
			anim.setDuration(700);
			anim.setFillEnabled(true);
			anim.setFillBefore(true);
			animations[i] = anim;
			Log.d("layoututil", anim.toString());
		}
		return animations;
	}
	
	/**
	 * Landscape boards take each icon's cells from getHoripos, and portrait boards take them from
	 * getVertpos.
	 */
	public static View[]makePage(Context context, int orientation, int screew, int screenh, 
			RelativeLayout container, ArrayList<Icon> icons, int[][]positions){
		View[]views = new View[icons.size()];
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			if(screew < screenh){
				int temp = screenh;
				screenh = screew;
				screew = temp;
			}
		}
		Rect boardrect = getBoardRect(orientation, screew, screenh);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
		lp.leftMargin = boardrect.left;
		lp.topMargin = boardrect.top;
		lp.width = boardrect.width();
		lp.height = boardrect.height();
		container.setLayoutParams(lp);

		
		LayoutInflater inflater = LayoutInflater.from(context);
		for(int i=0;i<icons.size();i++){
			Icon icon = icons.get(i);
			Rect iconrect;
			if(orientation == Configuration.ORIENTATION_LANDSCAPE){
				Integer[] horiarray = new Integer[icon.getHoripos().size()];
				icon.getHoripos().toArray(horiarray);
				iconrect = LayoutUtil.getIconRect(orientation, horiarray);
			}else{
				Integer[] vertarray = new Integer[icon.getVertpos().size()];
				icon.getVertpos().toArray(vertarray);
				iconrect = LayoutUtil.getIconRect(orientation, vertarray);
			}
			Log.d("layoututil", iconrect.toString());
			// With a null root the inflated view has no layout params. addView must come first, so
			// the container supplies RelativeLayout params, which are margin params, before the
			// cast below.
			View view = inflater.inflate(R.layout.board_item, null);
			ImageView img = (ImageView)view.findViewById(R.id.img);
			img.setImageResource(R.drawable.sample);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			container.addView(view);
			ViewGroup.MarginLayoutParams lp1 = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			lp1.leftMargin = iconrect.left;
			lp1.topMargin = iconrect.top;
			lp1.width = iconrect.width();
			lp1.height = iconrect.height();
			view.setLayoutParams(lp1);
			views[i] = view;
		}
		return views;
	}
	
	/**
	 * Two-digit levels get a 7 dp left margin and single digits get 9 dp, each less 1 px. Level 10
	 * uses 7 dp and level 9 uses 9 dp. The TextView must sit in a LinearLayout.
	 */
	public static void setLevelText(Context context,TextView textView,int levelNum){
		LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) textView.getLayoutParams();
		if(levelNum>9){
			layoutParams.leftMargin = Utils.dip2px(context,7.0f)-1;
		}else{
			layoutParams.leftMargin = Utils.dip2px(context,9.0f)-1;
		}
		textView.setLayoutParams(layoutParams);
		textView.setText(String.valueOf(levelNum));
	}
}
