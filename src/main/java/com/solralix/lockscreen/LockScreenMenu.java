/*
 * Shows an overlay menu inside the given activity and reacts to taps on its rows. setMenusData
 * rebuilds the static menus list from the app's tabs, keeping those of type 1 or 2 in tab order,
 * then appends fixed "my" and "setting" entries; MenuAdapter renders each entry as a text row. A
 * tab row opens BoardActivity with the tab name and finishes the activity. The "my" row opens the
 * user's homepage, the "setting" row sends message 3 to the supplied handler, and any tap hides
 * the overlay.
 */
package com.solralix.lockscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.BoardActivity;
import com.solralix.gd.StubActivity;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.WebTab;
import com.solralix.gd.fragments.HomepageFragment;

import java.util.List;

public class LockScreenMenu {
	/**
	 * Static, so every instance's adapter reads this same list, and each new LockScreenMenu clears
	 * and refills it.
	 */
	private static List<LockScreenMenuItem> menus=new ArrayList<LockScreenMenuItem>();
	private View menuLayout;
	private ListView menuList;
	private Activity act;
	private Handler mHanlder;
	/**
	 * Kept apart from the tab types 1 and 2 so the click handler can tell the fixed entries from
	 * tab entries.
	 */
	private static final int TAG_LOCKSCREEN_SUB_MY=189;
	private static final int TAG_LOCKSCRREN_SUB_SETTING=190;
	public LockScreenMenu(Activity act,Handler hander) {
		this.act = act;
		this.mHanlder=hander;
		menuLayout=this.act.findViewById(R.id.menu_parent_layout);
		menuLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				menuLayout.setVisibility(View.GONE);
			}
		});
		menuLayout.setVisibility(View.VISIBLE);
		menuList=(ListView)this.act.findViewById(R.id.menu_list);
		// Fills the list before the adapter is attached, so the first getCount already sees every
		// entry.
		setMenusData();
		menuList.setAdapter(new MenuAdapter());
	}

	class MenuAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			return menus.size();
		}

		@Override
		public Object getItem(int position) {
			return menus.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder=null;
			if(convertView==null)
			{
				holder=new Holder();
				convertView=LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.lockscreen_menu_item, null);
				holder.menuItem=(TextView)convertView.findViewById(R.id.menu_name);
				convertView.setTag(holder);
			}
			else {
				holder=(Holder)convertView.getTag();
			}
			final LockScreenMenuItem menuTag=menus.get(position);
			holder.menuItem.setText(menuTag.name);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tab rows pass the tab name under "dining_hall". FLAG_ACTIVITY_CLEAR_TOP
					// clears activities above an existing BoardActivity, and finishing this
					// activity takes the lock screen off the stack.
					if(menuTag.tag==1)
					{
						Intent intent =new Intent(act,BoardActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("dining_hall", menuTag.tagName);
						act.startActivity(intent);
						act.finish();
					}
					if(menuTag.tag==7)
					{
						Intent intent=new Intent(act,BoardActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("dining_hall", menuTag.tagName);
						act.startActivity(intent);
						act.finish();
					}
					if(menuTag.tag==2)
					{
						Intent intent=new Intent(act,BoardActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("dining_hall", menuTag.tagName);
						act.startActivity(intent);
						act.finish();
					}
					// Starts two activities: BoardActivity first, then StubActivity hosting
					// HomepageFragment for the current user, so the user page opens on top of the
					// square.
					if(menuTag.tag==TAG_LOCKSCREEN_SUB_MY)
					{
						Intent intent=new Intent(act,BoardActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						act.startActivity(intent);
						
						Intent in = new Intent(act,StubActivity.class);
						Bundle bundle = new Bundle();
						// Reads the current user's id; this needs SolraLixDragonApp.user to be set
						// before the item is tapped.
						bundle.putString("guid", SolraLixDragonApp.user.getId());
						in.putExtra("bundle", bundle);
						in.putExtra("fragmentclass", HomepageFragment.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						act.startActivity(in);
						act.finish();
					}
					if(menuTag.tag==TAG_LOCKSCRREN_SUB_SETTING)
					{
						// Unlike the other rows, this one starts no activity and keeps the
						// activity open; the handler only receives message 3.
						mHanlder.sendEmptyMessage(3);
					}
					// Runs after every branch, so the overlay closes even for a tag that matches
					// no branch.
					menuLayout.setVisibility(View.GONE);
				}
			});
			return convertView;
		}
	}

	class Holder{
		TextView menuItem;
	}

	class LockScreenMenuItem{
		int tag;
		String name;
		String tagName;
	}

	/**
	 * Example: tabs of types 1, 3 and 2 give rows for the first and third tab, then "my", then
	 * "setting", four rows in all. With tabs null or empty, only the two fixed rows remain.
	 */
	private void setMenusData() {
		menus.clear();
		if(SolraLixDragonApp.tabs!=null && SolraLixDragonApp.tabs.size()>0)
		{
			for(int i=0;i<SolraLixDragonApp.tabs.size();i++)
			{
				WebTab tab=SolraLixDragonApp.tabs.get(i);
				if(tab.getTagtype()==1)
				{
					LockScreenMenuItem menuItem=new LockScreenMenuItem();
					menuItem.tag=tab.getTagtype();
					menuItem.name=tab.getShowName();
					menuItem.tagName=tab.getName();
					menus.add(menuItem);
				}
				if(tab.getTagtype()==2)
				{
					LockScreenMenuItem menuItem=new LockScreenMenuItem();
					menuItem.tag=tab.getTagtype();
					menuItem.name=tab.getShowName();
					menuItem.tagName=tab.getName();
					menus.add(menuItem);
				}
			}
		}
		LockScreenMenuItem my=new LockScreenMenuItem();
		my.tag=TAG_LOCKSCREEN_SUB_MY;
		my.name=SolraLixDragonApp.app.getString(R.string.my);
		menus.add(my);

		LockScreenMenuItem setting=new LockScreenMenuItem();
		setting.tag=TAG_LOCKSCRREN_SUB_SETTING;
		setting.name=SolraLixDragonApp.app.getString(R.string.setting);
		menus.add(setting);

	}
}
