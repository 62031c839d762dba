/*
 * Shows a user's favourites as an expandable list. Each group is one DayCollects with a
 * size-styled time header, and each child is a row of up to four square thumbnails from that day's
 * files. getChildrenCount turns a day's file count into a row count, and getChildView maps a row
 * index back to a slice of the file list. Tapping a thumbnail opens PictureDialogActivity with the
 * whole day's list and the picture's absolute index. Group and child views are recycled through
 * holders kept in the view tags.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.PictureDialogActivity;
import com.solralix.gd.R;
import com.solralix.gd.entity.DayCollects;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.utils.TimeUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ExpandableFavAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * Thumbnails per row; it also sets each cell's width as a fraction of the screen.
	 */
	private int maxcol = 4;
	private String uid;

	List<DayCollects> datas = new ArrayList<DayCollects>();

	public ExpandableFavAdapter(Context context, List<DayCollects> datas, String uid) {
		this.context = context;
		this.datas = datas;
		this.uid = uid;
	}


	public int getGroupCount() {
		return datas.size();
	}

	public int getChildrenCount(int groupPosition) {
		// Rounds up to whole rows: 8 files give 8/4 = 2 rows, and 9 files give 9/4 + 1 = 3.
		return datas.get(groupPosition).getFiles().size()%maxcol==0?datas.get(groupPosition).getFiles().size()/4:datas.get(groupPosition).getFiles().size()/4+1;
	}

	public Object getGroup(int groupPosition) {
		return datas.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return datas.get(groupPosition).getFiles().get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Ids are positions within their group, and hasStableIds reports true on that basis.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder gh =null;
		if(convertView==null){
			convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.user_home_groupitem, null);
			gh = new GroupHolder();
			gh.line = (TextView)convertView.findViewById(R.id.time_group_driverline);
			gh.timeLine = (TextView)convertView.findViewById(R.id.time_line);
			convertView.setTag(gh);
		}else {
			gh = (GroupHolder)convertView.getTag();
		}
		// The divider line is hidden above the first group only.
		if(groupPosition == 0){
			gh.line.setVisibility(View.GONE);
		}else{
			gh.line.setVisibility(View.VISIBLE);
		}
		String timeStr = TimeUtil.getTimeStr(datas.get(groupPosition).getDate());
		// The header is styled by its length; under three characters, the whole string is sized
		// 40.
		if(timeStr.length()<3){
			Spannable WordtoSpan = new SpannableString(timeStr);   
			WordtoSpan.setSpan(new AbsoluteSizeSpan(40), 0, timeStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);          
			gh.timeLine.setText(WordtoSpan);
		}else if(timeStr.length()>2&&timeStr.length()<8){
			Spannable WordtoSpan = new SpannableString(timeStr);   
			WordtoSpan.setSpan(new AbsoluteSizeSpan(40), 0, 2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);          
			WordtoSpan.setSpan(new AbsoluteSizeSpan(30), 2, 3,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			WordtoSpan.setSpan(new AbsoluteSizeSpan(40), 3, 5,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			WordtoSpan.setSpan(new AbsoluteSizeSpan(30), 5, 6,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			gh.timeLine.setText(WordtoSpan);
		}else{
			// Eight or more characters get six alternating spans reaching index 11, so the string
			// must be at least eleven characters long.
			Spannable WordtoSpan = new SpannableString(timeStr);   
			WordtoSpan.setSpan(new AbsoluteSizeSpan(40), 0, 4,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);          
			WordtoSpan.setSpan(new AbsoluteSizeSpan(30), 4, 5,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			WordtoSpan.setSpan(new AbsoluteSizeSpan(40), 5, 7,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			WordtoSpan.setSpan(new AbsoluteSizeSpan(30), 7, 8,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			WordtoSpan.setSpan(new AbsoluteSizeSpan(40), 8, 10,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			WordtoSpan.setSpan(new AbsoluteSizeSpan(30), 10, 11,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			gh.timeLine.setText(WordtoSpan);
		}
		return convertView;
	}


	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildListHolder clh = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.home_photo_child,
					null);
			clh = new ChildListHolder();
			clh.viewGroup = ((ViewGroup) convertView.findViewById(R.id.photo_group_view));
			// The cells are created once per inflated row. On a 1080-pixel screen each is 1080/4 =
			// 270 pixels square, with 15 pixels of outer padding on the edge cells and 7 between
			// cells.
			for (int i = 0; i < maxcol; i++) {
				View v = inflater.inflate(R.layout.photo_item, null);
				clh.viewGroup.addView(v);
				v.findViewById(R.id.like_count).setVisibility(View.GONE);
				v.findViewById(R.id.comment_count).setVisibility(View.GONE);
				ViewGroup.LayoutParams params = v.getLayoutParams();
				params.width = SolraLixDragonApp.screenwidth*1/maxcol;
				params.height = params.width;
				if(i==0){
					v.setPadding(15, 0, 7, 5);
				}
				if(i!=0&&i!=maxcol-1){
					v.setPadding(7, 0, 7, 5);
				}
				if(i==maxcol-1){
					v.setPadding(7, 0, 15, 5);
				}
				v.setLayoutParams(params);
			}
			convertView.setTag(clh);
		} else {
			clh = (ChildListHolder) convertView.getTag();
		}
		
		ArrayList<XFile> picturesList = new ArrayList<XFile>();
		// Row childPosition covers files from start up to end-1. With 9 files, row 2 has start 8
		// and end clamped from 12 to 9, so it holds one picture.
		int start=childPosition*maxcol;
		int end=start+maxcol;
		if(end>datas.get(groupPosition).getFiles().size()){
			end = datas.get(groupPosition).getFiles().size();
		}
		picturesList.clear();
		for(int i=start;i<end;i++){
			if(datas.get(groupPosition).getFiles().size()>0)
				picturesList.add(datas.get(groupPosition).getFiles().get(i));
		}
		int childCount = clh.viewGroup.getChildCount();
		// All cells are hidden first because a recycled row may have shown more pictures than this
		// one has.
		for (int i = 0; i < childCount && i < maxcol; i++) {
			View v = clh.viewGroup.getChildAt(i);
			ImageView iv = (ImageView) v.findViewById(R.id.img);
			iv.setVisibility(View.INVISIBLE);
			iv.setOnClickListener(null);
			v.setVisibility(View.INVISIBLE);
		}
		for (int i = 0; i < childCount && i < maxcol  && i<picturesList.size(); i++) {
			final XFile picture = picturesList.get(i);
			// The absolute index into the day's file list, passed to the viewer so it opens at
			// this picture.
			final int index =start+i;
			View v = clh.viewGroup.getChildAt(i);
			v.setVisibility(View.VISIBLE);
			ImageView imageView = (ImageView)v.findViewById(R.id.img);
			imageView.setVisibility(View.VISIBLE);
			imageView.setBackgroundResource(R.drawable.loadingimage);
			// Only files with a "300-250" entry in their media map are loaded. Otherwise any
			// pending Picasso request for this recycled view is cancelled so an old image cannot
			// arrive late, and the image is cleared, leaving the loading background.
			if(picture.getMediaInfoHashMap().get("300-250")!=null){
				imageView.setTag(picture.getPicUrl("300-250"));
				Picasso.with(SolraLixDragonApp.app).load(picture.getPicUrl("300-250")).placeholder(R.drawable.loadingimage).into(imageView);
			}else{
				Picasso.with(SolraLixDragonApp.app).cancelRequest(imageView);
				imageView.setTag(null);
				imageView.setImageDrawable(null);
			}
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context,PictureDialogActivity.class);
					intent.putExtra("files",datas.get(groupPosition).getFiles());
					intent.putExtra("index", index);
					intent.putExtra("groupIndex", groupPosition);
					intent.putExtra("like", true);
					intent.putExtra("showlike",true);
					// NEW_TASK allows the activity to start even when context is not an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}
	
	
	

	/**
	 * Holds the container of the cell views created for a row.
	 */
	class ChildListHolder{
		ViewGroup viewGroup;
	}


	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Holds the divider above a group and its time header.
	 */
	class GroupHolder{
		TextView line;
		TextView timeLine;
	}

}
