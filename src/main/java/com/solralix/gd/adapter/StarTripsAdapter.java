/*
 * Shows star trips in an expandable list, where each group is a HashMap and only its first entry's
 * StarPoint list supplies the children. Group rows just inflate a fixed layout. Each child row
 * shows a date label relative to today, a title bar coloured by trip type through getIconRes, and
 * support or gift details chosen by SolraLixDragonApp.internationalVersion. The date shows only on
 * the first child of each group. When mainApp is false, tapping a child opens
 * StarTripContentActivity with that point.
 */
package com.solralix.gd.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.StarTripContentActivity;
import com.solralix.gd.entity.StarPoint;
import com.solralix.gd.utils.TimeUtil;
import com.solralix.gd.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StarTripsAdapter extends BaseExpandableListAdapter{
	
	/**
	 * Only the first entry of each map, in its iteration order, is read here; the Integer keys are
	 * never used.
	 */
	private List<HashMap<Integer, List<StarPoint>>> starTrips=new ArrayList<HashMap<Integer,List<StarPoint>>>();
	private Context mContext;
	
	private boolean mainApp;
	
	public StarTripsAdapter(Context context,boolean mainApp){
		mContext=context;
		this.mainApp=mainApp;
	}
	
	
	public List<HashMap<Integer, List<StarPoint>>> getStarTrips() {
		return starTrips;
	}


	/**
	 * Replaces the groups without redrawing, so the caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void setStarTrips(List<HashMap<Integer, List<StarPoint>>> starTrips) {
		this.starTrips = starTrips;
	}


	@Override
	public int getGroupCount() {
		return starTrips.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Counts the first entry's list; an empty map makes next() throw a NoSuchElementException.
		return starTrips.get(groupPosition).entrySet().iterator().next().getValue().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return starTrips.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return starTrips.get(groupPosition).entrySet().size();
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
		if(convertView==null){
			// Group rows carry no data, so they need no holder and no binding.
			convertView=LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.star_trip_group_item, null);
		}
		return convertView;
	}

	class Holder{
		TextView dayView;
		TextView monthView;
		TextView titleView;
		TextView nameView;
		TextView countView;
		View bottomLine;
	}
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView==null){
			convertView=LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.star_trip_child_item, null);
			holder=new Holder();
			holder.dayView=(TextView) convertView.findViewById(R.id.date_day);
			holder.monthView=(TextView) convertView.findViewById(R.id.date_year_month);
			holder.titleView=(TextView) convertView.findViewById(R.id.star_trips_title);
			holder.nameView=(TextView) convertView.findViewById(R.id.star_trip_recent);
			holder.countView=(TextView) convertView.findViewById(R.id.star_trips_count);
			holder.bottomLine=convertView.findViewById(R.id.bottom_line);
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		// Any failure while binding clears the row's texts and click listener.
		try {
			HashMap<Integer, List<StarPoint>> map=starTrips.get(groupPosition);
			List<StarPoint> sps=map.entrySet().iterator().next().getValue();
			
			int size=sps.size();
			final StarPoint point=sps.get(childPosition);
			
			// Today's date and the point's date are both split into day, month and year for the
			// comparison below.
			long cDate=System.currentTimeMillis();
			int cDay=TimeUtil.getIntDay(cDate);
			int cMonth=TimeUtil.getIntMonth(cDate);
			int cYear=TimeUtil.getIntYear(cDate);
			
			int iDay=TimeUtil.getIntDay(point.getSdDate());
			int iMonth=TimeUtil.getIntMonth(point.getSdDate());
			int iYear=TimeUtil.getIntYear(point.getSdDate());
			
			// For example, on the 10th of the current month a point on the 11th shows the tomorrow
			// label, one on the 12th the day-after label, and one on the 20th shows "20" over
			// "yyyy-MM". A point in another month always shows the numeric form, even when it is
			// the next calendar day.
			if(iYear==cYear&&iMonth==cMonth){
				if (cDay==iDay) {
					holder.dayView.setText(R.string.trip_today);
					holder.monthView.setText(TimeUtil.getTime(point.getSdDate(), "MM-dd"));
				}else if (iDay==cDay+1) {
					holder.dayView.setText(R.string.trip_tomorrow);
					holder.monthView.setText(TimeUtil.getTime(point.getSdDate(), "MM-dd"));
				}else if (iDay==cDay+2) {
					holder.dayView.setText(R.string.trip_after_today);
					holder.monthView.setText(TimeUtil.getTime(point.getSdDate(), "MM-dd"));
				}else {
					holder.dayView.setText(TimeUtil.getTime(point.getSdDate(), "dd"));
					holder.monthView.setText(TimeUtil.getTime(point.getSdDate(), "yyyy-MM"));
				}
			}else {
				holder.dayView.setText(TimeUtil.getTime(point.getSdDate(), "dd"));
				holder.monthView.setText(TimeUtil.getTime(point.getSdDate(), "yyyy-MM"));
			}
			
			// A type of 0 makes getIconRes return the bar background for this trip type.
			holder.titleView.setBackgroundResource(getIconRes(point.getStarTripType(),0));
			// For example, tag "X" and title "Y" display as "【X】Y".
			holder.titleView.setText("【"+point.getStarTripTag()+"】"+point.getTitle());
			
			if (SolraLixDragonApp.internationalVersion) {
				if (point.getUpCount()<1) {
					holder.nameView.setText(R.string.need_support);
					holder.countView.setVisibility(View.GONE);
				}else {
					// An up count of at least 1 requires a non-empty last-support list; if that
					// list is empty, get(0) throws and the catch below clears the row.
					holder.nameView.setText("●"+point.getLastSupportUsers().get(0).getNickname()+" "+SolraLixDragonApp.app.getString(R.string.support)
							+" "+point.getLastSupportCount());
					holder.countView.setVisibility(View.GONE);
				}
			}else {
				if (point.getReceiveGiftCount()<1) {
					holder.nameView.setText(R.string.need_support);
					holder.countView.setVisibility(View.GONE);
				}else {
					holder.nameView.setText("●"+point.getLastSender().getNickname()+SolraLixDragonApp.app.getString(R.string.send_gift)+point.getLastGifts().getName());
					holder.countView.setText(point.getReceiveGiftCount()+SolraLixDragonApp.app.getString(R.string.people_support));
					holder.countView.setVisibility(View.VISIBLE);
				}
			}
			
			// The cast requires the bottom line's parent to be a LinearLayout. Rows other than the
			// last get a left margin of 70 dp, converted to pixels, and a right margin of 8
			// pixels; the last row runs full width.
			LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)holder.bottomLine.getLayoutParams();
			if(childPosition!=size-1){
				lp.leftMargin=Utils.dip2px(SolraLixDragonApp.app, 70);
				lp.rightMargin=8;
				holder.bottomLine.setLayoutParams(lp);
			}else {
				lp.leftMargin=0;
				lp.rightMargin=0;
				holder.bottomLine.setLayoutParams(lp);
			}
			// Child rows get a click listener only when the adapter is not in main-app mode.
			if(!mainApp){
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(mContext, StarTripContentActivity.class);
						intent.putExtra("slm", point);
						mContext.startActivity(intent);
					}
				});
			}
		} catch (Exception e) {
			Log.w("StarTripsAdapter", "Failed to bind child view", e);
			holder.dayView.setText("");
			holder.monthView.setText("");
			holder.titleView.setText("");
			holder.nameView.setText("");
			holder.countView.setVisibility(View.GONE);
			convertView.setOnClickListener(null);
		}
		// Setting INVISIBLE rather than GONE on later children keeps the date column width, so
		// titles line up under the first child's date.
		if (childPosition==0) {
			holder.dayView.setVisibility(View.VISIBLE);
			holder.monthView.setVisibility(View.VISIBLE);
		}else {
			holder.dayView.setVisibility(View.INVISIBLE);
			holder.monthView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	
	/**
	 * Maps a trip type to a drawable: type 0 picks the bar background and any other type picks the
	 * icon. For example, fgType 6 with type 0 gives active_bar_yellow, and fgType 6 with type 1
	 * gives active_2_icon.
	 */
	public static int getIconRes(int fgType,int type){
		int icon=0;
		switch (fgType) {
		// Trip type 1 uses pink.
		case 1:
			icon=R.drawable.active_3_icon;
			if(type==0)
				icon=R.drawable.active_bar_pink;
			break;
		// Trip types 2 to 4 use blue.
		case 2:
		case 3:
		case 4:
			icon=R.drawable.active_1_icon;
			if(type==0)
				icon=R.drawable.active_bar_blue;
			break;
		// Trip types 5 to 9 use yellow.
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
			icon=R.drawable.active_2_icon;
			if(type==0)
				icon=R.drawable.active_bar_yellow;
			break;
		// Every other trip type, including 0 and negative values, falls back to the other
		// drawables.
		default:
			icon=R.drawable.active_4_icon;
			if(type==0)
				icon=R.drawable.active_bar_other;
			break;
		}
		return icon;
	}

}
