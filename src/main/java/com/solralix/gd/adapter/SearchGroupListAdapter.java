/*
 * Shows a list of Ftuan group records as rows built from the newgroup_list_item layout, and keeps
 * each row's looked-up views in a HoldView stored as the row's tag so recycled rows skip the
 * lookups. Each bind fills the image, member count, title, VIP title colour, owner badge,
 * separator and one-line description from the record at that position. Tapping a row opens
 * GroupInfoActivity with the record, the isMain flag and a membership flag worked out from the
 * record's joined value.
 */
package com.solralix.gd.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.gd.GroupInfoActivity;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.entity.Ftuan;
import com.solralix.widget.StrokeTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SearchGroupListAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this empty list with the caller's list reference, so the adapter
	 * reads the caller's list and sees later changes to it once it is redrawn.
	 */
	private List<Ftuan> list=new ArrayList<Ftuan>();
	private Context mContext;
	/**
	 * When true, titles get a bracketed app-name prefix, and the value is passed on to
	 * GroupInfoActivity as "main_app".
	 */
	private boolean isMain;
	
	public SearchGroupListAdapter(Context context,List<Ftuan> list,boolean isMain) {
		this.mContext=context;
		this.list=list;
		this.isMain=isMain;
	
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		// The click listener captures this copy and reads the list at that index when tapped, so
		// it sends whatever record sits there at click time.
		final int newPosition=position;
		HoldView holdView=null;
		// Views are inflated and looked up only for a new row; a recycled row brings its HoldView
		// back through getTag.
		if (convertView==null) {
			convertView=LayoutInflater.from(mContext).inflate(R.layout.newgroup_list_item, null);
			holdView=new HoldView();
			
			holdView.imageView=(ImageView)convertView.findViewById(R.id.newgroup_listitem_image);
			holdView.title=(TextView)convertView.findViewById(R.id.newgroup_listitem_title);
			holdView.groupOwner=(TextView)convertView.findViewById(R.id.newgroup_listitem_image_groupowner);
			holdView.number=(TextView)convertView.findViewById(R.id.newgroup_listitem_num);
			holdView.groupRank=(StrokeTextView)convertView.findViewById(R.id.newgroup_listitem_level);
			holdView.lastTalk=(TextView)convertView.findViewById(R.id.newgroup_listitem_lasttalk);
			holdView.marLine=(TextView)convertView.findViewById(R.id.newgroup_listitem_bottomline_mar);
			holdView.matchLine=(TextView)convertView.findViewById(R.id.newgroup_listitem_bottomline_match);
			holdView.hitCount=(TextView)convertView.findViewById(R.id.newgroup_listitem_hitcount);
			holdView.viewAll=convertView.findViewById(R.id.newgroup_all);
			convertView.setTag(holdView);
		}else {
			holdView=(HoldView)convertView.getTag();
		}
		holdView.groupRank.setVisibility(View.GONE);
		final Ftuan ftuan=list.get(position);
		Picasso.with(mContext).load(ftuan.getHeadface()).into(holdView.imageView);
		// For example, 12 current and 50 maximum members show "12/50".
		holdView.number.setText(ftuan.getCurrMember() +"/"+ ftuan.getMaxMember());
		// For example, app name "A" and group name "B" give "[A]B" when isMain is set.
		if(isMain)
			holdView.title.setText("[" + ftuan.getAppName() + "]" + ftuan.getName());
		else
			holdView.title.setText(ftuan.getName());
		// A VIP value of 1 selects the VIP colour and any other value selects black; both branches
		// set a colour so a recycled row never keeps its old one.
		if(ftuan.getUserInfo().getVip() ==1){
			holdView.title.setTextColor(mContext.getResources().getColor(R.color.vip_color));
		}else{
			holdView.title.setTextColor(mContext.getResources().getColor(R.color.bg_color_black));
		}
		// Only the last row shows the full-width line; every other row shows the inset line.
		if (position == list.size() - 1) {
			holdView.marLine.setVisibility(View.GONE);
			holdView.matchLine.setVisibility(View.VISIBLE);
		} else {
			holdView.marLine.setVisibility(View.VISIBLE);
			holdView.matchLine.setVisibility(View.GONE);
		}

		// Requires a signed-in SolraLixDragonApp.user with a non-null id, and a user id on every
		// group's owner info.
		if (ftuan.getUserInfo().getId().equals(SolraLixDragonApp.user.getId())) {
			holdView.groupOwner.setVisibility(View.VISIBLE);
		} else {
			holdView.groupOwner.setVisibility(View.GONE);
		}
		
		holdView.lastTalk.setSingleLine();
		holdView.lastTalk.setText(ftuan.getDescrp());
		
		// Each bind sets a new listener, which replaces the one a recycled row had for its earlier
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isMember=false;
				// A joined value of 0 means not a member, and any other value counts as a member.
				if (ftuan.getJoined()==0) {
					isMember=false;
				}else {
					isMember=true;
				}
				
				/**
				 * 此处做跳转到该粉团的主页去
				 */
				Intent intent=new Intent(mContext, GroupInfoActivity.class);
				// Ftuan is sent as a Serializable extra.
				intent.putExtra("ftuan",list.get(newPosition));
				intent.putExtra("main_app", isMain);
				intent.putExtra("ismember", isMember);
				notifyDataSetChanged();
				mContext.startActivity(intent);
			}
		});
		
		
		return convertView;
	}
	/**
	 * Caches the row's child views so getView can reach them without calling findViewById on each
	 * bind.
	 */
	class HoldView {
		public ImageView imageView;
		public TextView title,number,hitCount,groupOwner,lastTalk,marLine,matchLine;
		public StrokeTextView groupRank;
		public View viewAll;
	}

}
