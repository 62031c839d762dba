/*
 * Builds CustomItemView rows for a timeline from a list of ViewData, every row as wide as
 * bOptions1. Each item's own left-or-right value drives its top padding and image alignment. Its
 * mType picks the image frame background and size: 400 gives a music layout, 300 or 1300 a
 * picture, and 200 a video with a play time. The list's getHeight supplies the total height
 * through getTotalHeight. All binding steps run inside one try block, so a failure stops the rest
 * of that row's setup, but the row is still returned.
 */
package com.solralix.gd.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.ViewData;
import com.solralix.gd.utils.FontSizeUtil;
import com.solralix.widget.CustomItemView;

public class TimeDataAdapter extends BaseAdapter {
	/**
	 * Custom list type from the entity package; besides holding its items it reports a total
	 * height through getHeight.
	 */
	private ArrayList<ViewData> mDatas;
	private Context mContext;
	/**
	 * Loads each row's image into the image view of its CustomItemView.
	 */
	private ImageFetcher mImageFetcher;

	/**
	 * Compared with each item's getLeftOrRight value when a row is bound.
	 */
	public final static int LEFT_DIRECTION = 0;
	public final static int RIGHT_DIRECTION = 1;

	
	public TimeDataAdapter(Context context,ArrayList<ViewData> datas,int direction,ImageFetcher imageFetcher) {
		this.mDatas=datas;
		this.mContext = context;
		this.mImageFetcher=imageFetcher;
	}
	
	
	
	
	/**
	 * Returns the height stored by the list itself, not a sum of measured rows.
	 */
	public int getTotalHeight(){
		return mDatas.getHeight();
	}
	

	@Override
	public int getCount() {
		// A null list counts as empty here, but getItem and getView still expect a non-null list.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		CustomItemView layout;
		if (view == null) {
			
			// New rows are built in code rather than inflated, with width from bOptions1 and
			// height MATCH_PARENT until setLpValue below changes it.
			layout = new CustomItemView(mContext,SolraLixDragonApp.bOptions1.getWidth(),ViewGroup.LayoutParams.MATCH_PARENT);
		} else {
			layout = (CustomItemView)view;
		}
		
		try {
			// Only the last item gets an explicit height from its data. All others use
			// WRAP_CONTENT.
			if(position==mDatas.size()-1){
				layout.setLpValue(SolraLixDragonApp.bOptions1.getWidth(), mDatas.get(position).getHeight());
			}
			else{
				layout.setLpValue(SolraLixDragonApp.bOptions1.getWidth(),ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			
			
			ViewData viewData=mDatas.get(position);
			// The direction comes from each item, so left and right rows can alternate within one
			// list.
			int direction=viewData.getLeftOrRight();
			
			layout.setLpDir(direction);
			
			// Only a first row on the right gets 40 pixels of top padding; every other row gets
			// 10.
			if(position==0&&direction==RIGHT_DIRECTION){
				layout.getContentView().setPadding(0,40,0, 0);
			}
			else{
				layout.getContentView().setPadding(0,10,0, 0);
			}
			
			
			// With a non-empty URL the image area is shown for any type; without one, types other
			// than 400, 300, 1300 and 200 hide it. Within each branch, left and right rows get
			// identical frames and sizes.
			if(mDatas.get(position).getImgUrl()!=null&&!mDatas.get(position).getImgUrl().equals("")){
				if(direction==LEFT_DIRECTION){
					layout.getImagelayout().setVisibility(View.VISIBLE);
					// Type 400 gets right_img_style_2 sized by bOptions2 and, unlike types 300,
					// 1300 and 200, no loadingimage background.
					if(mDatas.get(position).getmType()==400)
					{
						layout.getImageFrame().setBackgroundResource(R.drawable.right_img_style_2);
						layout.setImageSize(SolraLixDragonApp.bOptions2.getWidth(), SolraLixDragonApp.bOptions2.getHeight());
						layout.setImageFrameSize(SolraLixDragonApp.bOptions2.getWidth(), SolraLixDragonApp.bOptions2.getHeight());
						
					}
					else if(mDatas.get(position).getmType()==300||mDatas.get(position).getmType()==1300)
					{
						layout.getImageFrame().setBackgroundResource(R.drawable.pic_item_bg);
						layout.getImageView().setBackgroundResource(R.drawable.loadingimage);
						layout.setImageSize(SolraLixDragonApp.bOptions1.getWidth(), SolraLixDragonApp.bOptions1.getHeight());
						layout.setImageFrameSize(SolraLixDragonApp.bOptions1.getWidth(), SolraLixDragonApp.bOptions1.getHeight());
					}
					else if(mDatas.get(position).getmType()==200)
					{
						layout.getImageFrame().setBackgroundResource(R.drawable.left_img_style_3);
						layout.getImageView().setBackgroundResource(R.drawable.loadingimage);
						layout.setImageSize(SolraLixDragonApp.bOptions3.getWidth(), SolraLixDragonApp.bOptions3.getHeight());
						layout.setImageFrameSize(SolraLixDragonApp.bOptions3.getWidth(), SolraLixDragonApp.bOptions3.getHeight());
						
					}
					
				}
				else{
					layout.getImagelayout().setVisibility(View.VISIBLE);
					if(mDatas.get(position).getmType()==400)
					{
						layout.getImageFrame().setBackgroundResource(R.drawable.right_img_style_2);
						layout.setImageSize(SolraLixDragonApp.bOptions2.getWidth(), SolraLixDragonApp.bOptions2.getHeight());
						layout.setImageFrameSize(SolraLixDragonApp.bOptions2.getWidth(), SolraLixDragonApp.bOptions2.getHeight());
						
					}
					else if(mDatas.get(position).getmType()==300||mDatas.get(position).getmType()==1300)
					{
						layout.getImageFrame().setBackgroundResource(R.drawable.pic_item_bg);
						layout.getImageView().setBackgroundResource(R.drawable.loadingimage);
						layout.setImageSize(SolraLixDragonApp.bOptions1.getWidth(), SolraLixDragonApp.bOptions1.getHeight());
						layout.setImageFrameSize(SolraLixDragonApp.bOptions1.getWidth(), SolraLixDragonApp.bOptions1.getHeight());
					}
					else if(mDatas.get(position).getmType()==200)
					{
						layout.getImageFrame().setBackgroundResource(R.drawable.left_img_style_3);
						layout.getImageView().setBackgroundResource(R.drawable.loadingimage);
						layout.setImageSize(SolraLixDragonApp.bOptions3.getWidth(), SolraLixDragonApp.bOptions3.getHeight());
						layout.setImageFrameSize(SolraLixDragonApp.bOptions3.getWidth(), SolraLixDragonApp.bOptions3.getHeight());
						
					}
				
				}
			}
			else {
				// With no URL, the final else in each direction hides the image area for types
				// that have no frame style.
				if (direction == LEFT_DIRECTION) {
					layout.getImagelayout().setVisibility(View.VISIBLE);
					if(mDatas.get(position).getmType()==400)
					{
						layout.getImageFrame().setBackgroundResource(R.drawable.right_img_style_2);
						layout.setImageSize(SolraLixDragonApp.bOptions2.getWidth(), SolraLixDragonApp.bOptions2.getHeight());
						layout.setImageFrameSize(SolraLixDragonApp.bOptions2.getWidth(), SolraLixDragonApp.bOptions2.getHeight());
						
					}
					else if(mDatas.get(position).getmType()==300||mDatas.get(position).getmType()==1300)
					{
						layout.getImageFrame().setBackgroundResource(R.drawable.pic_item_bg);
						layout.getImageView().setBackgroundResource(R.drawable.loadingimage);
						layout.setImageSize(SolraLixDragonApp.bOptions1.getWidth(), SolraLixDragonApp.bOptions1.getHeight());
						layout.setImageFrameSize(SolraLixDragonApp.bOptions1.getWidth(), SolraLixDragonApp.bOptions1.getHeight());
					}
					else if(mDatas.get(position).getmType()==200)
					{
						layout.getImageFrame().setBackgroundResource(R.drawable.left_img_style_3);
						layout.getImageView().setBackgroundResource(R.drawable.loadingimage);
						layout.setImageSize(SolraLixDragonApp.bOptions3.getWidth(), SolraLixDragonApp.bOptions3.getHeight());
						layout.setImageFrameSize(SolraLixDragonApp.bOptions3.getWidth(), SolraLixDragonApp.bOptions3.getHeight());
						
					}
					else
					{
						layout.getImagelayout().setVisibility(View.GONE);
					}
					
					
				} else {
					layout.getImagelayout().setVisibility(View.VISIBLE);
					if(mDatas.get(position).getmType()==400)
					{
						layout.getImageFrame().setBackgroundResource(R.drawable.right_img_style_2);
						layout.setImageSize(SolraLixDragonApp.bOptions2.getWidth(), SolraLixDragonApp.bOptions2.getHeight());
						layout.setImageFrameSize(SolraLixDragonApp.bOptions2.getWidth(), SolraLixDragonApp.bOptions2.getHeight());
						
					}
					else if(mDatas.get(position).getmType()==300||mDatas.get(position).getmType()==1300)
					{
						layout.getImageFrame().setBackgroundResource(R.drawable.pic_item_bg);
						layout.getImageView().setBackgroundResource(R.drawable.loadingimage);
						layout.setImageSize(SolraLixDragonApp.bOptions1.getWidth(), SolraLixDragonApp.bOptions1.getHeight());
						layout.setImageFrameSize(SolraLixDragonApp.bOptions1.getWidth(), SolraLixDragonApp.bOptions1.getHeight());
					}
					else if(mDatas.get(position).getmType()==200)
					{
						layout.getImageFrame().setBackgroundResource(R.drawable.left_img_style_3);
						layout.getImageView().setBackgroundResource(R.drawable.loadingimage);
						layout.setImageSize(SolraLixDragonApp.bOptions3.getWidth(), SolraLixDragonApp.bOptions3.getHeight());
						layout.setImageFrameSize(SolraLixDragonApp.bOptions3.getWidth(), SolraLixDragonApp.bOptions3.getHeight());
						
					}
					else
					{
						layout.getImagelayout().setVisibility(View.GONE);
					}
					
				}
			
			
			}
			// The fetcher receives the URL for every row, including rows whose URL is null or
			// empty.
			mImageFetcher.loadImage(mDatas.get(position).getImgUrl(), layout.getImageView());
			layout.setIndex(mDatas.get(position).getId());
			layout.setTitleText(mDatas.get(position).getTitle());
			
			// The reply count shows getSeeCount, while the comment count is written straight into
			// its TextView.
			layout.setReplyCount(String.valueOf(mDatas.get(position).getSeeCount()));
			layout.setReplyTime(String.valueOf(mDatas.get(position).getReplyTime()));
			layout.getCommentCount().setText(String.valueOf(mDatas.get(position).getCommentCount()));
			
			// A reply time of 0 hides both the time text and its icon; any other value shows them.
			if(mDatas.get(position).getReplyTime()==0l){
				layout.getReplyTime().setVisibility(View.GONE);
				layout.getReplyTimeIcon().setVisibility(View.GONE);
			}
			else {
				layout.getReplyTime().setVisibility(View.VISIBLE);
				layout.getReplyTimeIcon().setVisibility(View.VISIBLE);
			}
			// Location is hidden on every row, though its font size is still set below.
			layout.getLocation().setVisibility(View.GONE);
			
	
			// Only type 200 shows the video icon and a play time formatted by getShowTime, placed
			// 20 pixels times auto_fit_scale from the right, e.g. 30 at scale 1.5; both directions
			// use the same margin.
			if(mDatas.get(position).getmType()!=200)
			{
				layout.getVideoIcon().setVisibility(View.GONE);
				layout.getPlayTime().setVisibility(View.GONE);
			}
			else
			{
				layout.getVideoIcon().setVisibility(View.VISIBLE);
				layout.getPlayTime().setVisibility(View.VISIBLE);
				layout.getPlayTime().setText(getShowTime(mDatas.get(position).getPlayTime()));
				FrameLayout.LayoutParams flp=(android.widget.FrameLayout.LayoutParams)layout.getPlayTime().getLayoutParams();
				
				if(direction==RIGHT_DIRECTION)
				{
					flp.rightMargin=(int)(20*SolraLixDragonApp.auto_fit_scale);
					
				}
				else
				{
					flp.rightMargin=(int)(20*SolraLixDragonApp.auto_fit_scale);
				}
				layout.getPlayTime().setLayoutParams(flp);
			}
			
			
			
			// Type 400 swaps the title layout for the music title and icon, and reuses getTitle as
			// the music title.
			if(mDatas.get(position).getmType()==400)
			{
				layout.getTitleLayout().setVisibility(View.GONE);
				layout.getMusicInnerLayout().setVisibility(View.VISIBLE);
				layout.getMusicTitle().setVisibility(View.VISIBLE);
				layout.getMusicIcon().setVisibility(View.VISIBLE);
				layout.getMusicTitle().setText(mDatas.get(position).getTitle());
				
			}
			else
			{

				layout.getTitleLayout().setVisibility(View.VISIBLE);
				layout.getMusicTitle().setVisibility(View.GONE);
				layout.getMusicIcon().setVisibility(View.GONE);
				layout.getMusicInnerLayout().setVisibility(View.GONE);
			}
			
			
			// Left rows align the image area to the right, and right rows align it to the left.
			if(direction==LEFT_DIRECTION)
			{
				LinearLayout.LayoutParams flp=(android.widget.LinearLayout.LayoutParams)layout.getImagelayout().getLayoutParams();
				flp.gravity=Gravity.RIGHT;
				layout.getImagelayout().setLayoutParams(flp);
				
			}
			else
			{
				LinearLayout.LayoutParams flp=(android.widget.LinearLayout.LayoutParams)layout.getImagelayout().getLayoutParams();
				flp.gravity=Gravity.LEFT;
				layout.getImagelayout().setLayoutParams(flp);
				
			}
			// The user area is hidden on every row, yet the nickname's font size is still set
			// below.
			layout.getUserLayout().setVisibility(View.GONE);
			
			// Titles, nickname and music title use size 18, and the counts and reply time use 13;
			// location and play time go through FontSizeUtil's setFontSize.
			FontSizeUtil.setTimeLineFontSize(layout.getTitleView(),18);
			FontSizeUtil.setTimeLineFontSize(layout.getNickName(),18);
			FontSizeUtil.setTimeLineFontSize(layout.getMusicTitle(),18);
			FontSizeUtil.setFontSize(layout.getLocation());
			FontSizeUtil.setFontSize(layout.getPlayTime());
			
			FontSizeUtil.setTimeLineFontSize(layout.getReplyCount(),13);
			FontSizeUtil.setTimeLineFontSize(layout.getCommentCount(),13);
			FontSizeUtil.setTimeLineFontSize(layout.getReplyTime(),13);
		} catch (Throwable e) {
			// rendering errors leave the item as it is
		}
		
		
		return layout;
	}

	 /**
	  * Swaps in the new list reference and notifies the list view; the old list itself is not
	  * cleared.
	  */
	 public void resetData(ArrayList<ViewData> newData){
			mDatas = newData;
			super.notifyDataSetChanged();
	}
	 
	 
	 
	 /**
	  * Formats a duration in seconds as hours, minutes and seconds, each followed by ‘, skipping
	  * zero hours or minutes but always writing seconds: 3725 gives 1‘2‘5‘, 65 gives 1‘5‘, 60
	  * gives 1‘0‘, and 0 gives 0秒.
	  */
	 private String getShowTime(int time) {
		StringBuilder builder=new StringBuilder("");
	
		if(time==0)
		{
			
			builder.append("0秒");
		}
		else
		{
			// Minutes are taken modulo 60 so that whole hours are not counted again; hours come
			// from plain division of the minutes by 60.
			int min=(time/60)%60;
			
			int hour=(time/60)/60;
			
			int sec=time%60;
			
			
			
			if(hour>0)
			{
				builder.append(hour).append("‘");
			}
			
			if(min>0)
			{
	
				builder.append(min).append("‘");
			}
			
			
			builder.append(sec).append("‘");
			
		}
		return builder.toString();
	}

	
	
}
