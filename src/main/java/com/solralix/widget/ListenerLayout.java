/*
 * Builds a tab-like frame with two text views: a centered, single-line white title whose height
 * comes from the tab_sel drawable, and a small bold badge pinned to the top-right corner that
 * starts invisible. Both are added as children in the constructor and then handed to FontSizeUtil
 * with a pair of sizes each. The index id and RefreshInterface are only stored and returned here,
 * for callers to read back.
 */
package com.solralix.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solralix.gd.R;
import com.solralix.gd.fragments.RefreshInterface;
import com.solralix.gd.utils.FontSizeUtil;
import com.solralix.gd.utils.TextViewUitils;

public class ListenerLayout extends FrameLayout{
	private TextView titleText;
	private TextView newsText;
	private RefreshInterface ri;
	private int indexId;
	
	public int getIndexId() {
		return indexId;
	}

	public void setIndexId(int indexId) {
		this.indexId = indexId;
	}

	public ListenerLayout(Context context) {
		super(context);
		titleText = new TextView(context);
		titleText.setTextColor(Color.WHITE);
		titleText.setGravity(Gravity.CENTER);
		titleText.setSingleLine(true);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleText.setShadowLayer(1, -1, -1, getResources().getColor(R.color.textshadow));
		
		Drawable dw = context.getResources().getDrawable(R.drawable.tab_sel);
		
		// Taking the drawable's intrinsic height makes the title as tall as the tab_sel image, so
		// gravity-centered text sits in the middle of that area.
		titleText.setHeight(dw.getIntrinsicHeight());
	
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		addView(titleText, lp);
		
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fl.gravity = Gravity.RIGHT|Gravity.TOP;
		newsText = new TextView(context);
		newsText.setTextSize(10);
		fl.width = LayoutParams.WRAP_CONTENT;
		fl.height = LayoutParams.WRAP_CONTENT;
		TextViewUitils.setBoldText(newsText);
		newsText.setGravity(Gravity.CENTER);
		newsText.setTextColor(Color.WHITE);
		// INVISIBLE keeps the badge measured in its corner while hidden; callers reach it through
		// getNewsText to show it.
		newsText.setVisibility(View.INVISIBLE);
		addView(newsText,fl);
		
		FontSizeUtil.setFontSize(titleText, 20, 25);
		FontSizeUtil.setFontSize(newsText, 10, 13);
		
	}

	public TextView getTitleText() {
		return titleText;
	}

	/**
	 * Only the field is replaced; the title view added as a child in the constructor stays in the
	 * layout, while getTitleText then returns the new one.
	 */
	public void setTitleText(TextView titleText) {
		this.titleText = titleText;
	}

	public TextView getNewsText() {
		return newsText;
	}

	public void setNewsText(TextView newsText) {
		this.newsText = newsText;
	}

	public RefreshInterface getRi() {
		return ri;
	}

	public void setRi(RefreshInterface ri) {
		this.ri = ri;
	}
	
	
}
