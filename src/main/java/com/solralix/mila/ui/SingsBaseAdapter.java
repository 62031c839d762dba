package com.solralix.mila.ui;

import android.widget.BaseAdapter;

import com.solralix.snake.entity.SingModel;

import java.util.ArrayList;

/**
 * Base of the sing lists: count, items and ids come from the list; subclasses bind the rows.
 */
public abstract class SingsBaseAdapter extends BaseAdapter {
	private ArrayList<SingModel> sings;

	/**
	 * The list itself is kept and read on every call, so changes to it show after
	 * notifyDataSetChanged.
	 */
	public SingsBaseAdapter(ArrayList<SingModel> sings) {
		this.sings = sings;
	}

	public ArrayList<SingModel> getSings() {
		return sings;
	}

	@Override
	public int getCount() {
		return sings.size();
	}

	@Override
	public Object getItem(int position) {
		return sings.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when the list changes.
		return position;
	}
}
