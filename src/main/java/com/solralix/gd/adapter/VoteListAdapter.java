/*
 * Shows votes in an expandable list whose groups are the inner lists of voteList, with each child
 * row bound to one Vote. Group 0 gets the hot-vote title and icon, and later groups get the
 * history title. Tapping a row opens VoteDetailActivity with that Vote. Views are inflated from
 * the application-wide inflater, while the passed context is used only to start activities.
 */
package com.solralix.gd.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.VoteDetailActivity;
import com.solralix.gd.entity.Vote;

import java.util.List;

public class VoteListAdapter extends BaseExpandableListAdapter{
	/**
	 * The outer index is the group and the inner index the child. Every inner list must be
	 * non-null, since counting and binding call size() and get() on it.
	 */
	List<List<Vote>> voteList;
	LayoutInflater inflater;
	private Context mContext;
	class GroupHolder{
		TextView groupTitle;
	}
	
	class ChildHolder{
		TextView childTitle;
		TextView vote;
		TextView voteCount;
	}
	
	public VoteListAdapter(List<List<Vote>> voteList, Context c){
		 this.voteList = voteList;
		 mContext = c;
		 inflater = LayoutInflater.from(SolraLixDragonApp.app);
	}
	@Override
	public int getGroupCount() {
		return voteList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return voteList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Group and child objects are their positions, not the Vote data; callers that want a Vote
		// must index voteList themselves.
		return groupPosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childPosition;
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
		// Ids are positions, so they stay valid only while the list order does not change.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		GroupHolder holder = null;
		if(convertView == null){
			holder = new GroupHolder();
			convertView = inflater.inflate(R.layout.vote_group_item, null);
			holder.groupTitle = (TextView)convertView.findViewById(R.id.vote_group_view);
			convertView.setTag(holder);
		}else{
			holder = (GroupHolder)convertView.getTag();
		}

		if(groupPosition == 0){
			holder.groupTitle.setText(R.string.vote_group_item_text);
			Drawable drawable = SolraLixDragonApp.app.getResources().getDrawable(R.drawable.vote_hot_icon);
			// Bounds are set by hand because setCompoundDrawables, unlike its WithIntrinsicBounds
			// variant, draws a drawable only within bounds already set.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.groupTitle.setCompoundDrawables(drawable, null, null, null);
			holder.groupTitle.setCompoundDrawablePadding(3);
		}else {
			holder.groupTitle.setText(R.string.vote_history);
			Drawable drawable = SolraLixDragonApp.app.getResources().getDrawable(R.drawable.vote_history_icon);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.groupTitle.setCompoundDrawables(drawable, null, null, null);
			holder.groupTitle.setCompoundDrawablePadding(3);
		}
		// An empty group hides its header title; for example, no history votes means no history
		// heading.
		if (voteList.get(groupPosition).size()==0) {
			holder.groupTitle.setVisibility(View.GONE);
		}else {
			holder.groupTitle.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		ChildHolder holder = null;
		if(convertView == null){
			holder = new ChildHolder();
			convertView = inflater.inflate(R.layout.vote_child_item, null);
			holder.childTitle = (TextView)convertView.findViewById(R.id.vote_title);
			holder.vote = (TextView)convertView.findViewById(R.id.vote_btn);
			holder.voteCount = (TextView)convertView.findViewById(R.id.vote_member_count);
			
			convertView.setTag(holder);
		}else{
			holder = (ChildHolder)convertView.getTag();
		}

		final Vote vote = voteList.get(groupPosition).get(childPosition);
		// Groups after the first lose any click listener on the button, and the label is then
		// settled by the status check below.
		if (groupPosition!=0) {
			holder.vote.setText(R.string.vote_end);
			holder.vote.setOnClickListener(null);
		}else {
			holder.vote.setText(R.string.vote_word);
		}
		// Status 15 shows the ended label and background. Otherwise, a positive mVoteId shows the
		// voted label and zero or less shows the vote label, both on the same background.
		if (vote.getStatus()==15) {
			holder.vote.setText(R.string.vote_end);
			holder.vote.setBackgroundResource(R.drawable.vote_end_bg);
		}else {
			if (vote.getmVoteId() > 0) {
				holder.vote.setText(R.string.voted);
				holder.vote.setBackgroundResource(R.drawable.vote_vote_bg);
			}else {
				holder.vote.setText(R.string.vote_word);
				holder.vote.setBackgroundResource(R.drawable.vote_vote_bg);
			}
		}
		
		
		holder.childTitle.setText(vote.getName());
		// Every occurrence of the literal $var in the string resource is replaced with the total
		// count; for example, a total of 12 puts 12 in its place.
		holder.voteCount.setText(SolraLixDragonApp.app.getString(R.string.vote_members_count).replace("$var", String.valueOf(vote.getTotalCount())));
		
		// Set on each bind so that a recycled row opens the Vote now at its position.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, VoteDetailActivity.class);
				intent.putExtra("vote", vote);
				mContext.startActivity(intent);
			}
		});
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
