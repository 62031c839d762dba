/*
 * Binds a list of UserInfo entries to master_show_item views, each with a square head image and an
 * optional role badge. Head images load through the app-wide imageLoader with shared options.
 * Tapping a head starts StubActivity hosting HomepageFragment for that user's id. The list starts
 * empty and is replaced wholesale by setMasterList, which does not call notifyDataSetChanged, so
 * callers refresh the view themselves.
 */
package com.solralix.gd.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.StubActivity;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.fragments.HomepageFragment;

public class MasterShowAdapter extends BaseAdapter {

	LayoutInflater inflater;
	/**
	 * Typed with the entity package's ArrayList, not java.util.ArrayList. getCount and getItem go
	 * through its size and get.
	 */
	private ArrayList<UserInfo> masterList = new ArrayList<UserInfo>();
	Activity context;
	
	public MasterShowAdapter(Activity context){
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	
	@Override
	public int getCount() {
		return masterList.size();
	}

	@Override
	public Object getItem(int position) {
		return masterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so the click listener created below can capture this row's user.
		final UserInfo info = masterList.get(position);
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.master_show_item, null);
			holder = new Holder();
			holder.headView = (ImageView) convertView.findViewById(R.id.master_head);
			holder.icon = (ImageView) convertView.findViewById(R.id.task_man_icon);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		// The cast requires master_head to sit in a RelativeLayout. Both sides are a fifth of
		// screenwidth, so a screenwidth of 1080 gives a 216 by 216 head.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.headView.getLayoutParams();
		params.width = SolraLixDragonApp.screenwidth / 5;
		params.height = SolraLixDragonApp.screenwidth / 5;
		holder.headView.setLayoutParams(params);
		
		
		SolraLixDragonApp.imageLoader.displayImage(info.getHeadimage(), holder.headView, SolraLixDragonApp.options);
		// A new listener is set on every bind, replacing the one left from the recycled row's
		// previous user, so the tap opens the user now shown.
		holder.headView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The target fragment class and a bundle carrying the user id under "guid" travel
				// as extras. FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing
				// StubActivity in the task.
				Intent intent = new Intent(context, StubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("guid", info.getId());
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragmentclass", HomepageFragment.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}
		});
		
		// ADMIN shows tuan_admin and TASK_MAN shows home_task_man_icon. Any other rcode hides the
		// badge with GONE so it takes no space. Visibility is set on every bind because recycled
		// rows keep the previous user's state.
		if (info.getRcode() == UserInfo.ADMIN || info.getRcode() == UserInfo.TASK_MAN) {
			holder.icon.setVisibility(View.VISIBLE);
			if (info.getRcode() == UserInfo.ADMIN) {
				holder.icon.setImageResource(R.drawable.tuan_admin);
			}else{
				holder.icon.setImageResource(R.drawable.home_task_man_icon);
			}
		}else{
			holder.icon.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	public void setMasterList(ArrayList<UserInfo> masterList) {
		this.masterList = masterList;
	}
	
	public ArrayList<UserInfo> getMasterList() {
		return masterList;
	}
	
	class Holder{
		ImageView headView;
		ImageView icon;
	}

}
