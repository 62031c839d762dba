/*
 * Pager adapter that builds one GameMasterFragment for each group in a list it shares with its
 * caller through getGroupMasters. Returning POSITION_NONE makes the pager drop and rebuild every
 * page on notifyDataSetChanged, so groups appended to the shared list appear.
 */
package com.solralix.mila.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.solralix.snake.entity.UserModel;

import java.util.ArrayList;

public class GameMasterPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<ArrayList<UserModel>> groupMasters = new ArrayList<ArrayList<UserModel>>();
	public GameMasterPagerAdapter(FragmentManager fm, ArrayList<ArrayList<UserModel>> groupMasters) {
		super(fm);
		// The caller's list is kept as the backing list, so additions made through getGroupMasters
		// change getCount directly.
		this.groupMasters = groupMasters;
	}

	public ArrayList<ArrayList<UserModel>> getGroupMasters() {
		return groupMasters;
	}

	@Override
	public int getCount() {
		return groupMasters.size();
	}

	@Override
	public Fragment getItem(int position) {
		return GameMasterFragment.newInstance(groupMasters.get(position));
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	

}
