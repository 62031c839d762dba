/*
 * Shows alarms in an ExpandableListView, grouped by date. Each group is a HashMap whose first
 * entry maps a yyyy-MM-dd string to that day's alarms. The group header turns that date into a
 * today, tomorrow or day-after-tomorrow label, a bare day number, or a full date. Each child row
 * shows the alarm's time, title, on/off label and an icon chosen by event type. Tapping the label
 * flips the switcher, saves it through AppDB and sets or cancels the system alarm through
 * AlarmUtils; tapping the row opens AlarmAddActivity for editing.
 */
package com.solralix.gd.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.gd.AlarmAddActivity;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.db.AppDB;
import com.solralix.gd.entity.AlarmEntity;
import com.solralix.gd.utils.AlarmUtils;
import com.solralix.gd.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmListAdapter extends BaseExpandableListAdapter {

    /**
     * Only the first entry returned by each map's iterator is ever read. A map with several dates
     * shows just one of them, and an empty map throws NoSuchElementException.
     */
    private List<HashMap<String, List<AlarmEntity>>> groupAlarms = new ArrayList<HashMap<String, List<AlarmEntity>>>();

    /**
     * Used only to start the editor activity from row clicks; views are inflated from the
     * application object instead.
     */
    private Context mContext;
    
    /**
     * Passed on as the "main_app" extra to the editor; the adapter never branches on it itself.
     */
    private boolean mainApp;
    
    
    public AlarmListAdapter(Context context) {
        mContext = context;
    }

    
    public boolean isMainApp() {
		return mainApp;
	}


	public void setMainApp(boolean mainApp) {
		this.mainApp = mainApp;
	}


	public List<HashMap<String, List<AlarmEntity>>> getGroupAlarms() {
        return groupAlarms;
    }

    /**
     * Replaces the list by reference; the view refreshes only after notifyDataSetChanged.
     */
    public void setGroupAlarms(List<HashMap<String, List<AlarmEntity>>> groupAlarms) {
        this.groupAlarms = groupAlarms;
    }

    @Override
    public int getGroupCount() {
        return groupAlarms.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Reads the size of the list under the group's first entry, e.g. a group mapping one date
        // to three alarms yields 3.
        return groupAlarms.get(groupPosition).entrySet().iterator().next().getValue().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupAlarms.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupAlarms.get(groupPosition).entrySet().size();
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
        // Ids are plain positions, so they stay stable only while groups and children keep their
        // order between refreshes.
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder gHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.alarm_list_group_item, null);
            gHolder = new GroupHolder();
            gHolder.groupTitle = (TextView) convertView.findViewById(R.id.alarm_group_title);
            gHolder.alarmDate = (TextView) convertView.findViewById(R.id.alarm_date);
            convertView.setTag(gHolder);
        } else {
            gHolder = (GroupHolder) convertView.getTag();
        }
        // The first group hides its title and the others show it; both branches are set because
        // group views are recycled.
        if (groupPosition == 0) {
            gHolder.groupTitle.setVisibility(View.GONE);
        } else {
            gHolder.groupTitle.setVisibility(View.VISIBLE);
        }
        long cDate = System.currentTimeMillis();
       	int cDay = TimeUtil.getIntDay(cDate);
       	int cMonth = TimeUtil.getIntMonth(cDate);
       	int cYear = TimeUtil.getIntYear(cDate);
        
        // The string is cut at fixed offsets: 0-3 year, 5-6 month, 8 to the end day. Any other
        // shape throws NumberFormatException or StringIndexOutOfBoundsException.
        String dateStr = groupAlarms.get(groupPosition).keySet().iterator().next();
        
        int iDay = Integer.parseInt(dateStr.substring(8));
        int iMonth = Integer.parseInt(dateStr.substring(5,7));
        int iYear = Integer.parseInt(dateStr.substring(0,4));
        
        // Relative labels apply only within the current year and month. With today the 30th, the
        // 31st shows tomorrow, but the 1st of next month goes to the full-date branch. A past day
        // in the same month shows just its number.
        if ((iYear == cYear) && (iMonth == cMonth)) {
        	if (cDay == iDay) {
				gHolder.alarmDate.setText(R.string.today);
			} else if (iDay == (cDay + 1)) {
				gHolder.alarmDate.setText(R.string.tomorrow);
			} else if (iDay == (cDay+2) ) {
				gHolder.alarmDate.setText(R.string.after_tomorrow);
			} else {
				gHolder.alarmDate.setText(String.valueOf(iDay));
			}
		} else {
			// Concatenates ints, so leading zeros drop: a month of 05 and a day of 07 print as 5
			// and 7.
			gHolder.alarmDate.setText(iYear+"-"+iMonth+"-"+iDay);
		}
        
        
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.alarm_list_child_item, null);
            holder = new Holder();
            holder.titleView = (TextView) convertView.findViewById(R.id.alarm_title);
            holder.alarmIconRes = (ImageView) convertView.findViewById(R.id.alarm_type_image);
            holder.timeView = (TextView) convertView.findViewById(R.id.alarm_time);
            holder.alarmSwitcher = (TextView) convertView.findViewById(R.id.alarm_switcher);
            holder.lastLine = convertView.findViewById(R.id.last_line);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        
        // Uses the same first entry as the header, so childPosition indexes that entry's list.
        HashMap<String, List<AlarmEntity>> map = groupAlarms.get(groupPosition);
        Map.Entry<String, List<AlarmEntity>> listEntry = map.entrySet().iterator().next();
        final AlarmEntity alarm = listEntry.getValue().get(childPosition);
        
        
        holder.timeView.setText(TimeUtil.getTime(alarm.getDate(), "HH:mm"));
        holder.titleView.setText(alarm.getTitle());
        
        // Any nonzero switcher counts as on.
        if (alarm.getSwitcher() != 0) {
            holder.alarmSwitcher.setText(R.string.had_open);
            holder.alarmSwitcher.setBackgroundResource(R.drawable.alarm_preview_bg);
        } else {
            holder.alarmSwitcher.setText(R.string.had_close);
            holder.alarmSwitcher.setBackgroundResource(R.drawable.alarm_save_bg);
        }
        
        holder.alarmIconRes.setImageResource(getIconRes(alarm.getEventType()));
        
        // A new listener is attached on every bind, capturing this row's alarm, so a recycled view
        // never toggles the alarm it showed before.
        holder.alarmSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entity is changed in place and saved, keyed by its alarm action, before the
                // system alarm is cancelled; notifyDataSetChanged then redraws the label from the
                // new value.
                if (alarm.getSwitcher() != 0) {
                    alarm.setSwitcher(0);
                    
                    //update database
                    AppDB.getInstance().updateAlarmByAction(alarm,alarm.getAlarmAction());
                    
                    //cancel alarm
                    AlarmUtils.cancleAlarm(SolraLixDragonApp.app, alarm.getAlarmAction());
                    notifyDataSetChanged();
                } else {
                    // Same order for turning on: update the entity, persist it, then schedule it
                    // with AlarmUtils.
                    alarm.setSwitcher(1);
                    
                    //update database
                    AppDB.getInstance().updateAlarmByAction(alarm,alarm.getAlarmAction());
                    
                    //set alarm
                    AlarmUtils.setAlarm(SolraLixDragonApp.app, alarm);
                    notifyDataSetChanged();
                }
            }
        });

        // Sends the entity itself as the "alarm_entity" extra, together with "editor" set to true.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AlarmAddActivity.class);
                intent.putExtra("alarm_entity", alarm);
                intent.putExtra("main_app", mainApp);
                intent.putExtra("editor", true);
                mContext.startActivity(intent);
            }
        });
        
        // Only the last child of the last group shows the bottom line; every other row hides it,
        // including a recycled row that showed it before.
        if ((groupPosition == (groupAlarms.size() - 1)) && (childPosition == (listEntry.getValue().size()-1)) ) {
			holder.lastLine.setVisibility(View.VISIBLE);
		} else {
			holder.lastLine.setVisibility(View.GONE);
		}
        
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class GroupHolder {
        TextView groupTitle;
        TextView alarmDate;
    }

    class Holder {
        TextView titleView;
        ImageView alarmIconRes;
        TextView timeView;
        TextView alarmSwitcher;
        View lastLine;
    }

 

    /**
     * Maps event type to icon: 1 gives alarm_type1, 2-4 give alarm_type5, 5-9 give alarm_type2 and
     * 10 gives alarm_type3. Any other value, including 0 or a negative one, gives alarm_type4; for
     * example, type 7 yields alarm_type2.
     */
    public static int getIconRes(int fgType) {
        int iconRes;
        switch (fgType) {
            case 1:
            	iconRes = R.drawable.alarm_type1;
                break;
            case 2:
            case 3:
            case 4:
            	iconRes = R.drawable.alarm_type5;
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            	iconRes = R.drawable.alarm_type2;
                break;
            case 10:
            	iconRes = R.drawable.alarm_type3;
                break;
            default:
            	iconRes = R.drawable.alarm_type4;
                break;
        }
        return iconRes;
    }

}
