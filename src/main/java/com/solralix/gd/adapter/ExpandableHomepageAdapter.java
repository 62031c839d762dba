/*
 * Displays a home feed as an expandable list where each group is one DayStarPoints entry headed by
 * its formatted time, and each child is a row of up to maxcol (4) square thumbnails taken from
 * that entry's star points. getChildrenCount turns the point count into a row count, and
 * getChildView slices the same point list by childPosition*maxcol to fill one row. Both kinds of
 * view are recycled through holders kept in the view tag, so every bind resets visibility and
 * listeners before filling. Tapping a thumbnail starts EateryContentActivity with the chosen point
 * and its positions.
 */
package com.solralix.gd.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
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
import com.solralix.gd.utils.dLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 可折叠列表适配器
 * 
 *
 */
public class ExpandableHomepageAdapter extends BaseExpandableListAdapter {


	/**
	 * Cells per child row; the row count, the number of cells inflated per row and the row slicing
	 * in getChildView all use this value, so they only agree while it stays the same once rows
	 * have been built.
	 */
	private int maxcol = 4;
	private Context context;
	List<DayStarPoints> datas = new ArrayList<DayStarPoints>();
	private ImageFetcher imageFecther;
	public ExpandableHomepageAdapter
	(Context context,List<DayStarPoints> datas,ImageFetcher imageFecther){
		this.context = context;
		// Keeps the caller's list itself rather than a copy, so groups follow whatever that list
		// holds when the list is next drawn.
		this.datas = datas;
		this.imageFecther = imageFecther;
	}
	
	
	
	@Override
	public int getGroupCount() {
		return datas.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		// Ceiling division of the point count by maxcol: 10 points gives 10%4=2, so 10/4+1 = 3
		// rows, the last holding two cells; 8 points gives exactly 2 rows.
		return datas.get(groupPosition).getStarPoints().size()%maxcol==0?datas.get(groupPosition).getStarPoints().size()/maxcol:datas.get(groupPosition).getStarPoints().size()/maxcol+1;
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

	/**
	 * Cached views of one group header, kept in the header's tag so a recycled header skips
	 * findViewById.
	 */
	class GroupHolder {
		TextView timeLine;
		TextView line;
	}


	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		final GroupHolder h;
	if(convertView==null){
			convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(
							R.layout.user_home_groupitem, null);
			h = new GroupHolder();
			h.line = (TextView)convertView.findViewById(R.id.time_group_driverline);
			h.timeLine = (TextView)convertView.findViewById(R.id.time_line);
			convertView.setTag(h);
		}else{
		h = (GroupHolder) convertView.getTag();
		}
		// The divider above a header is hidden only for the first group, so the list starts
		// without a leading line.
		if(groupPosition==0){
			h.line.setVisibility(View.GONE);
		}else{
			h.line.setVisibility(View.VISIBLE);
		}
		// The time text is sized by its length, alternating 40 and 30 pixel AbsoluteSizeSpans over
		// fixed character ranges.
		String timeStr=TimeUtil.getTimeStr(datas.get(groupPosition).getTime());
		// Strings of up to two characters are drawn entirely at 40 pixels.
		if(timeStr.length()<3){
			Spannable span = new SpannableString(timeStr);
			span.setSpan(new AbsoluteSizeSpan(40), 0, timeStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			h.timeLine.setText(span);
		
	}
		else if(timeStr.length()>2&&timeStr.length()<8){
		Spannable span = new SpannableString(timeStr);
		span.setSpan(new AbsoluteSizeSpan(40), 0, 2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new AbsoluteSizeSpan(30), 2, 3,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new AbsoluteSizeSpan(40), 3, 5,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new AbsoluteSizeSpan(30), 5, 6,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		h.timeLine.setText(span);}
		else{
		Spannable span = new SpannableString(timeStr);
		span.setSpan(new AbsoluteSizeSpan(40), 0, 4,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new AbsoluteSizeSpan(30), 4, 5,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new AbsoluteSizeSpan(40), 5, 7,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new AbsoluteSizeSpan(30), 7, 8,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new AbsoluteSizeSpan(40), 8, 10,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new AbsoluteSizeSpan(30), 10, 11,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		h.timeLine.setText(span);}

		
		return convertView;
	}


	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		try{
		ChildListHolder holder = null;
		// A new row gets exactly maxcol photo_item cells; later binds only change these cells,
		// never add or remove them.
		if(convertView == null){
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.home_photo_child, null);
			holder = new ChildListHolder();
			holder.viewGroup = (ViewGroup) convertView.findViewById(R.id.photo_group_view);
			for (int j = 0; j < maxcol; j++) {
				View v=inflater.inflate(R.layout.photo_item, null);
				holder.viewGroup.addView(v);
				v.findViewById(R.id.like_count).setVisibility(View.GONE);
				v.findViewById(R.id.comment_count).setVisibility(View.GONE);
				// Layout params are read after addView because a view inflated with a null root
				// has none until its parent assigns defaults.
				ViewGroup.LayoutParams params=v.getLayoutParams();
				// Each cell is a square a quarter of the screen wide, for example 270 by 270
				// pixels on a 1080 pixel screen.
				params.width=SolraLixDragonApp.screenwidth*1/maxcol;
				params.height=params.width;
				// Outer cells get 15 px on their screen-edge side and 7 px inside, inner cells 7
				// px on both sides, with 5 px below each.
				if(j==0){
					v.setPadding(15, 0, 7, 5);
				}
				if(j != 0 && j != maxcol -1){
					v.setPadding(7, 0, 7, 5);
				}
				if(j==maxcol-1){
					v.setPadding(7, 0, 15, 5);
				}
				v.setLayoutParams(params);
			}
			
			convertView.setTag(holder);
		}else {
			holder = (ChildListHolder) convertView.getTag();
		}
		
		DayStarPoints dayStarPoints=datas.get(groupPosition);
		
		ArrayList<XFile> row = new ArrayList<XFile>();
		// Slice of star points for this row: row 2 covers indices 8 up to 12, cut to the list
		// size, so 10 points leave 8 and 9.
		int start=childPosition*maxcol;
		int end=start+maxcol;
		if(end>dayStarPoints.getStarPoints().size()){
			end=dayStarPoints.getStarPoints().size();
		}
		row.clear();
		for (int i = start;i<end; i++) {
			// Each point contributes one file: its first photo, else first video, else first
			// music, else an empty XFile so the cell still lines up with its point.
			if(dayStarPoints.getStarPoints().get(i).getPhotos().size()>0){
			row.add(dayStarPoints.getStarPoints().get(i).getPhotos().get(0));}
			else if(dayStarPoints.getStarPoints().get(i).getVideos().size()>0){
				row.add(dayStarPoints.getStarPoints().get(i).getVideos().get(0));}
			else if(dayStarPoints.getStarPoints().get(i).getMusics().size()>0){
				row.add(dayStarPoints.getStarPoints().get(i).getMusics().get(0));}
			else{
				row.add(new XFile());
			}
		}
			
		// Every cell is hidden and its click listener dropped first, so a recycled row never keeps
		// images or taps from the row it showed before.
		int childCount = holder.viewGroup.getChildCount();
		for (int j = 0; j < childCount&&j<maxcol; j++) {
			View v = holder.viewGroup.getChildAt(j);
			final ImageView iv = (ImageView) v.findViewById(R.id.img);
			iv.setVisibility(View.INVISIBLE);// 下载图片之前隐藏所有视图
			iv.setOnClickListener(null);
			v.setVisibility(View.INVISIBLE);
			v.findViewById(R.id.content_voice).setVisibility(View.GONE);
		}		
		for (int j = 0; j < childCount&&j<maxcol&&j < row.size(); j++) {
			final XFile picture = row.get(j);
			// Absolute index of the point behind this cell, used for both the voice badge and the
			// click extras: row 2, cell 1 gives 9.
			final int index = start + j;
			View v = holder.viewGroup.getChildAt(j);
			v.setVisibility(View.VISIBLE);
			final ImageView imageView = (ImageView) v.findViewById(R.id.img);
			imageView.setVisibility(View.VISIBLE);
			imageView.setBackgroundResource(R.drawable.loadingimage);
		// The voice button is shown only when the point's getMtype() is 1300 and it has voices,
		// labelled with the first voice's getTimes() and a trailing apostrophe.
		if(dayStarPoints.getStarPoints().get(index).getMtype()==1300 &&dayStarPoints.getStarPoints().get(index).getMyVoices().size()>0){
			v.findViewById(R.id.content_voice).setVisibility(View.VISIBLE);
			((Button)v.findViewById(R.id.content_voice)).setText(dayStarPoints.getStarPoints().get(index).getMyVoices().get(0).getTimes()+"'");
			}else{
				v.findViewById(R.id.content_voice).setVisibility(View.GONE);
			}
		// A file whose media map has a "300-250" entry loads that image directly, with the URL
		// also stored as the view's tag.
		if(picture.getMediaInfoHashMap()!=null&&picture.getMediaInfoHashMap().get("300-250") != null){
			imageView.setTag(picture.getPicUrl("300-250"));
			imageFecther.loadImage(picture.getPicUrl("300-250"), imageView);
			v.findViewById(R.id.video_icon).setVisibility(View.GONE);
		} else if (picture.getmType() == XFile.FILETYPE_VIDEO) {// 视频
				v.findViewById(R.id.video_icon).setVisibility(View.VISIBLE);
				if(((MediaEntity)picture).getMediaDetails()!=null&&((MediaEntity)picture).getMediaDetails().size()>0&&(((MediaEntity)picture).getMediaDetails()).get(0).getMediaInfoHashMap().get("300-250")!=null){
					imageView.setTag((((MediaEntity)picture).getMediaDetails()).get(0).getPicUrl("300-250"));
				}
				if(((MediaEntity)picture).getMediaDetails()!=null&&((MediaEntity)picture).getMediaDetails().size()>0){
					imageFecther.loadImage((((MediaEntity)picture).getMediaDetails()).get(0).getPicUrl("300-250"),imageView);
				}
			}else{v.findViewById(R.id.video_icon).setVisibility(View.GONE);
			imageView.setImageBitmap(null);
			}
		if(picture.getSuffix().equalsIgnoreCase("gif")){
			v.findViewById(R.id.gif_icon).setVisibility(View.VISIBLE);
		}else{
			v.findViewById(R.id.gif_icon).setVisibility(View.GONE);
		}

			// The tap passes the star point under "slm", the group under "group_index" and the
			// point's absolute index under "child_index".
			imageView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
								Intent intent = new Intent(context,EateryContentActivity.class);
									intent.putExtra("slm",datas.get(groupPosition).getStarPoints().get(index));
									intent.putExtra("group_index", groupPosition);
									intent.putExtra("child_index", index);
									context.startActivity(intent);
						}
					});
					
				}
		}catch (OutOfMemoryError e) {
			// An OutOfMemoryError while binding is only logged, and the row is returned as far as
			// it was filled.
			dLog.e("error",	"OutOfMemoryError");
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class ChildListHolder {
		ViewGroup viewGroup;
	}
}
