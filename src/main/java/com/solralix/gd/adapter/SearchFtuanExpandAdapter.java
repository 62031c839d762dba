/*
 * Builds a two-level expandable list of classifications and their sub-classifications, and runs a
 * search when a sub-classification is tapped. The caller's two-element selectNow array is shared:
 * index 0 holds the selected group and index 1 the selected child, and both row types read it to
 * pick their highlight. Both levels inflate the same layout and show only one half of it. A child
 * tap stores the new selection, redraws, shows a progress dialog and runs SearchFtuanCountTask
 * with the child's id. On its result the MyGroup list is sent as a local broadcast and the dialog
 * is dismissed.
 */
package com.solralix.gd.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.entity.FtuanClassify;
import com.solralix.gd.entity.MyGroup;
import com.solralix.gd.http.task.SearchFtuanCountTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 一度游搜索适配器
 *
 */
public class SearchFtuanExpandAdapter extends BaseExpandableListAdapter {
	
	private List<FtuanClassify> ftuanClassifies = new ArrayList<FtuanClassify>();
	private Context mContext;
	/**
	 * The constructor replaces this default array with the caller's own, so writes made in the
	 * child click handler are visible to the caller.
	 */
	private int[] selectNow = new int[2];
	
	/**
	 * Holds the latest progress dialog; the task callback dismisses whatever dialog this field
	 * holds when the result arrives.
	 */
	private ProgressDialog dialog;
	
	public SearchFtuanExpandAdapter(List<FtuanClassify> ftuanClassifies, Context mContext, int[] selectNow) {
		super();
		this.ftuanClassifies = ftuanClassifies;
		this.mContext = mContext;
		this.selectNow = selectNow;
	}

	@Override
	public int getGroupCount() {
		return ftuanClassifies.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Counts are read from the live children list, so edits to it appear after
		// notifyDataSetChanged.
		return ftuanClassifies.get(groupPosition).getChildren().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return ftuanClassifies.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return ftuanClassifies.get(groupPosition).getChildren().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is only the position within its group, so children of different groups share ids;
		// hasStableIds reports false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call and convertView is ignored; the layout carries both
		// a group half and a child half.
		View view = LayoutInflater.from(mContext).inflate(R.layout.searchexpandgroupitem, null);
		
		View groupView = view.findViewById(R.id.searchexpand_groupitem);
		View childView = view.findViewById(R.id.searchexpand_childitem);
		
		TextView name = (TextView) view.findViewById(R.id.searchexpand_groupitem_name);
		TextView first = (TextView) view.findViewById(R.id.searchexpand_groupitem_first);
		//组item被选中
		if (selectNow[0] == groupPosition) {
			first.setBackgroundResource(R.drawable.searchftuan_expand_groupitem_red);
			name.setTextColor(mContext.getResources().getColor(R.color.searchftuan_groupitem_red));
		} else {
			first.setBackgroundResource(R.drawable.searchftuan_expand_groupitem_blue);
			name.setTextColor(mContext.getResources().getColor(R.color.newgroup_textcolor));
		}
		
		// The first character goes into the coloured badge and the rest into the name, so "ABC"
		// shows "A" and "BC"; cs[0] is read unconditionally, so an empty name throws.
		char[] cs = ftuanClassifies.get(groupPosition).getName().toCharArray();
		StringBuffer sBuffer = new StringBuffer();
		for (int i = 1; i < cs.length; i++) {
			sBuffer.append(cs[i]);
		}
		first.setText("" + cs[0]);
		name.setText(sBuffer);
		
		// Only the group half is visible in a group row.
		groupView.setVisibility(View.VISIBLE);
		childView.setVisibility(View.GONE);
		
		return view;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		final int group = groupPosition;
		final int child = childPosition;
		
		HoldView holdView;
		// Recycled child rows keep their looked-up views in a HoldView tag, so findViewById runs
		// only once per inflated row.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.searchexpandgroupitem, null);
			holdView = new HoldView();
			holdView.childView = convertView.findViewById(R.id.searchexpand_childitem);
			holdView.groupView = convertView.findViewById(R.id.searchexpand_groupitem);
			holdView.leftBlue = (TextView) convertView.findViewById(R.id.searchexpand_childitem_leftblue);
			holdView.name = (TextView) convertView.findViewById(R.id.searchexpand_childitem_text);
			holdView.rightLight = (TextView) convertView.findViewById(R.id.searchexpand_childitem_rightlight);
			
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		//组的子列表被选中
		if (selectNow[0] == groupPosition && selectNow[1] == childPosition) {
			holdView.rightLight.setVisibility(View.GONE);
			holdView.leftBlue.setVisibility(View.VISIBLE);
			holdView.name.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		} else {
			holdView.rightLight.setVisibility(View.VISIBLE);
			holdView.leftBlue.setVisibility(View.GONE);
			holdView.name.setBackgroundColor(mContext.getResources().getColor(R.color.app_main_theme_color));
		}
		
		// The child half replaces the group half, so a child row never shows the group badge.
		holdView.groupView.setVisibility(View.GONE);
		holdView.childView.setVisibility(View.VISIBLE);
		
		holdView.name.setText(ftuanClassifies.get(groupPosition).getChildren().get(childPosition).getName());
		
		// A new listener is set on every bind so it captures this row's current group and child
		// positions.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the already selected child does nothing, so no duplicate query runs.
				if (selectNow[0] == group && selectNow[1] == child) {
					return;
				}
				selectNow[0] = group;
				selectNow[1] = child;
				// Redraws first so the highlight moves to the tapped child before the query result
				// comes back.
				notifyDataSetChanged();
				
				dialog = ProgressDialog.show(mContext, "", SolraLixDragonApp.app.getString(R.string.loading));
				//执行查询
				SearchFtuanCountTask task = new SearchFtuanCountTask(ftuanClassifies.get(group).getChildren().get(child).getId(), new SearchFtuanCountTask.PostFtuanCount() {
					
					@Override
					public void onPostFtuanCount(List<MyGroup> list) {
						// Receivers must register with LocalBroadcastManager for this exact
						// action; the cast needs the task to return an ArrayList, otherwise it
						// throws ClassCastException.
						Intent intent = new Intent("com.solralix.searchftuan.updata");
						intent.putExtra("list", (ArrayList<MyGroup>)list);
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
						
						dialog.dismiss();
					}
				});
				task.execute();
			}
		});
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children report as not selectable; taps are handled by the listener set on each child
		// row.
		return false;
	}
	
	/**
	 * Holds one row's views; both halves are kept because every row hides one of them.
	 */
	class HoldView {
		View groupView;
		View childView;
		
		TextView rightLight, leftBlue, name;
	}

}
