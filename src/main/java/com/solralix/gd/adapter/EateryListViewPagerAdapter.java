/*
 * Feeds a ViewPager whose pages each show up to three StarPoint posts side by side, with each
 * post's first photo and author nickname. Tapping a photo opens EateryContentActivity with that
 * post. setPoints splits a flat list into groups of three held in pointsList, either replacing the
 * existing pages or appending to them. getCount counts the groups, and instantiateItem builds one
 * page per group. Because getItemPosition returns POSITION_NONE, every notifyDataSetChanged makes
 * the pager rebuild all pages from the current groups.
 */
package com.solralix.gd.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solralix.gd.EateryContentActivity;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.emoji.ParseMsgUtil;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.StarPoint;

import java.io.Serializable;

public class EateryListViewPagerAdapter extends PagerAdapter implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * One entry per page, each holding one to three posts.
	 */
	ArrayList<ArrayList<StarPoint>> pointsList = new ArrayList<ArrayList<StarPoint>>(); 
	/**
	 * The last list passed to setPoints, returned as is by getPoints.
	 */
	ArrayList<StarPoint> points = new ArrayList<StarPoint>();
	Context context;
	/**
	 * These hold the most recently built page and its slots; each instantiateItem call overwrites
	 * them.
	 */
	View view;
	ImageView headImage1,headImage2,headImage3;
	RelativeLayout headLayout1,headLayout2,headLayout3;
	
	public EateryListViewPagerAdapter(Context context){
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return pointsList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself as the key, so an identity comparison is
		// enough.
		return arg0 == ((View)arg1);
	}
	
	public ArrayList<StarPoint> getPoints(){
		return points;
	}
	
	public void setPoints(ArrayList<StarPoint> points ,boolean isReload){
		this.points = points;
		// An empty list leaves pointsList untouched, even when isReload is set.
		if(this.points.size() > 0){
			// Without isReload the new groups are appended after the existing pages, so the list
			// passed in is expected to hold only the additional posts.
			if(isReload){
				pointsList = new ArrayList<ArrayList<StarPoint>>(); 
			}
			// group the points into pages of three
			ArrayList<StarPoint> temp = new ArrayList<StarPoint>();
			for (StarPoint point : this.points) {
				temp.add(point);
				if(temp.size() == 3){
					pointsList.add(temp);
					temp = new ArrayList<StarPoint>();
				}
			}
			if(temp.size() > 0){
				pointsList.add(temp);
			}
		}
	}

	@Override
	public Object instantiateItem(View container, int position) {
		final ArrayList<StarPoint> point = pointsList.get(position);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.eatery_list_head_item, null);
		try {
			headLayout1 = (RelativeLayout)view.findViewById(R.id.image_left_layout);
			headLayout2 = (RelativeLayout)view.findViewById(R.id.image_middle_layout);
			headLayout3 = (RelativeLayout)view.findViewById(R.id.image_right_layout);
			headImage1 = (ImageView) view.findViewById(R.id.image_left);
			headImage2 = (ImageView) view.findViewById(R.id.image_middle);
			headImage3 = (ImageView) view.findViewById(R.id.image_right);
			// The left slot is shown only for a post with at least one photo. Empty slots are set
			// INVISIBLE rather than GONE, so the remaining slots keep their positions.
			if(point.size() > 0 && point.get(0).getPhotos().size() >0){
				try {
					SolraLixDragonApp.imageLoader.displayImage(point.get(0).getPhotos().get(0).getPicUrl("300-250"),headImage1,SolraLixDragonApp.options);
				} catch (Throwable e) {
				}
				headImage1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context , EateryContentActivity.class);
						intent.putExtra("slm", point.get(0));
						context.startActivity(intent);
						
					}
				});
				SpannableStringBuilder html = ParseMsgUtil.convetToHtml(point.get(0).getUser().getNickname(),context);
				((TextView)headLayout1.findViewById(R.id.name)).setText(html, TextView.BufferType.SPANNABLE);
				headLayout1.setVisibility(View.VISIBLE);
			}else{
				headLayout1.setVisibility(View.INVISIBLE);
			}
			if(point.size() > 1){
				// The image load is guarded, so a post without photos still gets its slot, its
				// click listener and its name.
				try {
					SolraLixDragonApp.imageLoader.displayImage(point.get(1).getPhotos().get(0).getPicUrl("300-250"),headImage2,SolraLixDragonApp.options);
				} catch (Throwable e) {
				}
				headImage2.setVisibility(View.VISIBLE);
				headImage2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context , EateryContentActivity.class);
						intent.putExtra("slm", point.get(1));
						context.startActivity(intent);
						
					}
				});
				SpannableStringBuilder html = ParseMsgUtil.convetToHtml(point.get(1).getUser().getNickname(),context);
				((TextView)headLayout2.findViewById(R.id.name)).setText(html, TextView.BufferType.SPANNABLE);
				headLayout2.setVisibility(View.VISIBLE);
			}else{
				headLayout2.setVisibility(View.INVISIBLE);
			}
			if(point.size() > 2){
				// The right slot checks the photo count directly instead of catching a failed
				// load.
				if(point.get(2).getPhotos().size() > 0)
					SolraLixDragonApp.imageLoader.displayImage(point.get(2).getPhotos().get(0).getPicUrl("300-250"),headImage3,SolraLixDragonApp.options);
				headImage3.setVisibility(View.VISIBLE);
				headImage3.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context , EateryContentActivity.class);
						intent.putExtra("slm", point.get(2));
						context.startActivity(intent);
						
					}
				});
				SpannableStringBuilder html = ParseMsgUtil.convetToHtml(point.get(2).getUser().getNickname(),context);
				((TextView)headLayout3.findViewById(R.id.name)).setText(html, TextView.BufferType.SPANNABLE);
				headLayout3.setVisibility(View.VISIBLE);
			}else{
				headLayout3.setVisibility(View.INVISIBLE);
			}
			((ViewPager)container).addView(view);
		} catch (Throwable e) {

		}
		// Any failure while building the page is swallowed, and the view is returned whether or
		// not it was added to the pager.
		return view;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Reports every page as gone so notifyDataSetChanged forces all pages to be rebuilt from
		// pointsList.
		return POSITION_NONE;
	}


	/**
	 * Removes the view that instantiateItem returned as the page key.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager)container).removeView((View)object);
	}

}
