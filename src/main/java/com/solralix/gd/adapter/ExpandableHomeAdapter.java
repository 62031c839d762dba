/*
 * Shows each day's star points as a grid of thumbnails in an expandable list. Each DayStarPoints
 * is a group with a hidden header, and its children are rows of up to maxcol cells.
 * getChildrenCount turns a day's item count into a row count, and getChildView maps a row back to
 * the slice of items starting at row * maxcol. Each row builds its cells once per inflated view,
 * then fills each cell from the first photo, video or music of an item. Tapping a thumbnail opens
 * EateryContentActivity with that item and its indexes.
 */
package com.solralix.gd.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.solralix.gd.EateryContentActivity;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.entity.DayStarPoints;
import com.solralix.gd.entity.MediaEntity;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.utils.TimeUtil;
import com.solralix.gd.utils.Utils;
import com.solralix.gd.utils.dLog;

import java.util.ArrayList;
import java.util.List;

public class ExpandableHomeAdapter extends BaseExpandableListAdapter {

	/**
	 * Number of cells per row; the cell width and the row slice are both derived from it.
	 */
	private int maxcol = 3;
	List<DayStarPoints> datas = new ArrayList<DayStarPoints>();
	private Context context;
	ImageFetcher mImageFetcher;

	public ExpandableHomeAdapter(Context context,
			List<DayStarPoints> day, ImageFetcher imageFetcher) {
		this.context = context;
		this.datas = day;
		this.mImageFetcher = imageFetcher;
	}

	@Override
	public int getGroupCount() {
		return datas.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Rounds up: 7 items give 7 / 3 + 1 = 3 rows, 6 give 2 rows, and 0 gives none.
		return datas.get(groupPosition).getStarPoints().size() % maxcol == 0 ? datas
				.get(groupPosition).getStarPoints().size() / 3 : datas
				.get(groupPosition).getStarPoints().size() / 3 + 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return datas.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return datas.get(groupPosition).getStarPoints().get(childPosition);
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
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// The header is an empty, hidden TextView, so only the child rows are visible.
		TextView groupView;
		if (convertView == null) {
			groupView = new TextView(context);
		} else {
			groupView = (TextView) convertView;
		}
		groupView.setVisibility(View.GONE);
		return groupView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// On OutOfMemoryError during binding, the error is logged and convertView is returned in
		// whatever state it reached.
		try{
			ChildListHolder holder;
			if (convertView == null) {
				final LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.home_photo_child, null);
	
				holder = new ChildListHolder();
	
				holder.viewGroup = (ViewGroup) convertView.findViewById(R.id.photo_group_view);
				holder.day = (TextView) convertView.findViewById(R.id.day);
				holder.month = (TextView) convertView.findViewById(R.id.month);
				holder.year = (TextView) convertView.findViewById(R.id.year);
				// Builds maxcol square cells once per row view and hides their like and comment
				// counts; for example, a 1080-pixel screen minus a 150-pixel inset gives (1080 -
				// 150) / 3 = 310 per cell.
				for (int j = 0; j < maxcol; j++) {			 
					View v = inflater.inflate(R.layout.photo_item, null);
					holder.viewGroup.addView(v);
					v.findViewById(R.id.like_count).setVisibility(View.GONE);
					v.findViewById(R.id.comment_count).setVisibility(View.GONE);
					// The params are read after addView, by which point the container has assigned
					// the cell layout params.
					android.view.ViewGroup.LayoutParams params = v.getLayoutParams();
					params.width = (SolraLixDragonApp.screenwidth * 1 - Utils.dip2px(context, 75))
							/ maxcol;
					params.height = params.width;
	
					// Outer cells get 10 pixels on their outside edge, and middle cells get 5 on
					// each side.
					if (j == 0) {
						v.setPadding(10, 0, 3, 5);
					}
	
					if (j != 0 && j != maxcol - 1) {
						v.setPadding(5, 0, 5, 5);
					}
	
					if (j == maxcol - 1) {
						v.setPadding(5, 0, 10, 5);
					}
					v.setLayoutParams(params);
				}
				convertView.setTag(holder);
			} else {
				holder = (ChildListHolder) convertView.getTag();
			}
	
			// Only a day's first row shows its date; the year label appears only when it differs
			// from the first four characters of the formatted current time.
			if (childPosition == 0) {
				holder.day.setVisibility(View.VISIBLE);
				holder.month.setVisibility(View.VISIBLE);
				String date = TimeUtil.timeStamp2Date("" + System.currentTimeMillis());		
				if(!date.substring(0, 4).equals(TimeUtil.getYear(datas.get(groupPosition).getTime()))){
					holder.year.setText(TimeUtil.getYear(datas.get(groupPosition).getTime()) + SolraLixDragonApp.app.getString(R.string.year));
					holder.year.setVisibility(View.VISIBLE);
				}else{
					holder.year.setVisibility(View.INVISIBLE);
				}	
				
							
			} else {
				// INVISIBLE keeps the date column's space, so later rows stay aligned with the
				// first.
				holder.month.setVisibility(View.INVISIBLE);
				holder.day.setVisibility(View.INVISIBLE);	
				holder.year.setVisibility(View.INVISIBLE);	
			}
	
			final DayStarPoints dayStarPoints = datas.get(groupPosition);
			holder.day.setText(TimeUtil.getDay(dayStarPoints.getTime()));
			holder.month.setText(TimeUtil.getMonth(dayStarPoints.getTime()) + SolraLixDragonApp.app.getString(R.string.month));
	
			ArrayList<XFile> row = new ArrayList<XFile>();
			// Example: row 2 covers items 6 to 8, but with 7 items the end is clamped to 7, so
			// only item 6 is shown.
			int start = childPosition * maxcol;
			final int index = start;
			int end = start + maxcol;
			if (end > dayStarPoints.getStarPoints().size()) {
				end = dayStarPoints.getStarPoints().size();
			}
	
			row.clear();
			// Each item adds exactly one entry, falling back to an empty XFile, so position i in
			// row still maps to item start + i.
			for (int i = start; i < end; i++) {
				if(dayStarPoints.getStarPoints().get(i).getPhotos().size() > 0){
					row.add(dayStarPoints.getStarPoints().get(i).getPhotos().get(0));
				}else if(dayStarPoints.getStarPoints().get(i).getVideos().size() > 0){
					row.add(dayStarPoints.getStarPoints().get(i).getVideos().get(0));
				}else if(dayStarPoints.getStarPoints().get(i).getMusics().size() > 0){
					row.add(dayStarPoints.getStarPoints().get(i).getMusics().get(0));
				}else{
					row.add(new XFile());
				}
		
			
			}
			// Every cell is cleared first because a recycled row may have had more filled cells
			// than this one.
			int childCount = holder.viewGroup.getChildCount();		
			for(int j = 0;j < childCount && j < maxcol;j++){
				View v = holder.viewGroup.getChildAt(j);
				ImageView iv = (ImageView) v.findViewById(R.id.img);
				iv.setVisibility(View.INVISIBLE);
				iv.setOnClickListener(null);
				v.setVisibility(View.INVISIBLE);
				v.findViewById(R.id.content_voice).setVisibility(View.GONE);
			}
			for(int i = 0;i< childCount && i < maxcol && i < row.size();i++){
				final XFile pic = row.get(i);
				// Flat index of the item within the day's list; the click handler captures it and
				// uses it again.
				final int index2 = index + i;
				View v = holder.viewGroup.getChildAt(i);
				
				v.setVisibility(View.VISIBLE);
				
				ImageView iv = (ImageView) v.findViewById(R.id.img);
				iv.setVisibility(View.VISIBLE);
				iv.setBackgroundResource(R.drawable.loadingimage);
				
	
				// When the item's mtype is 1300 and it has voice entries, the label shows the
				// first voice's times followed by an apostrophe.
				if(dayStarPoints.getStarPoints().get(index2).getMtype() == 1300 && dayStarPoints.getStarPoints().get(index2).getMyVoices().size() > 0){	//音频
					v.findViewById(R.id.content_voice).setVisibility(View.VISIBLE);
					((Button)v.findViewById(R.id.content_voice)).setText(dayStarPoints.getStarPoints().get(index2).getMyVoices().get(0).getTimes() + "'");
				}else{
					v.findViewById(R.id.content_voice).setVisibility(View.GONE);
				}
				
				// If the file has a "300-250" media entry, its URL is loaded and used as the tag.
				// Otherwise videos are cast to MediaEntity and load from their first media detail
				// with the video icon shown, and any other file has its image cleared.
				if(pic.getMediaInfoHashMap() != null && pic.getMediaInfoHashMap().get("300-250") != null){
					iv.setTag(pic.getPicUrl("300-250"));
					mImageFetcher.loadImage(pic.getPicUrl("300-250"), iv);					
					v.findViewById(R.id.video_icon).setVisibility(View.GONE);
				}else{
					if(pic.getmType() == XFile.FILETYPE_VIDEO){									
						v.findViewById(R.id.video_icon).setVisibility(View.VISIBLE);		
						if(((MediaEntity)pic).getMediaDetails() != null && ((MediaEntity)pic).getMediaDetails().size() > 0 && ((MediaEntity)pic).getMediaDetails().get(0).getMediaInfoHashMap().get("300-250") != null){
							iv.setTag(((MediaEntity)pic).getMediaDetails().get(0).getPicUrl("300-250"));
						}
						if(((MediaEntity)pic).getMediaDetails() != null && ((MediaEntity)pic).getMediaDetails().size() > 0){
							mImageFetcher.loadImage(((MediaEntity)pic).getMediaDetails().get(0).getPicUrl("300-250"), iv);
						}
					}else{
						v.findViewById(R.id.video_icon).setVisibility(View.GONE);		
						iv.setImageBitmap(null);
					}			
				}
	
				// The GIF badge depends only on the suffix, compared without case.
				if(pic.getSuffix().equalsIgnoreCase("gif")){
					v.findViewById(R.id.gif_icon).setVisibility(View.VISIBLE);
				}else{
					v.findViewById(R.id.gif_icon).setVisibility(View.GONE);
				}
				
				// The extras carry the tapped item, its group position, and its flat item index
				// rather than the row index.
				iv.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View view) {  				
						Intent intent = new Intent(context,
								EateryContentActivity.class);
						intent.putExtra("slm",datas.get(groupPosition).getStarPoints().get(index2));					
						intent.putExtra("group_index", groupPosition);
						intent.putExtra("child_index", index2);
						context.startActivity(intent);
					}
				});
			}
		}catch(OutOfMemoryError oom){
			dLog.e("error", "OutOfMemoryError");
		}
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	/**
	 * viewGroup holds the maxcol cells added when the row view is inflated.
	 */
	class ChildListHolder {	
		TextView day;
		TextView month;
		TextView year;	
		ViewGroup viewGroup;
	}

}
