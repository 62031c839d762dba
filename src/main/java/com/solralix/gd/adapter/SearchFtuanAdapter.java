package com.solralix.gd.adapter;

import android.support.v4.app.FragmentActivity;

import com.solralix.gd.entity.MyGroup;

import java.util.List;

/**
 * The star apps of one search category: the same rows as a keyword search result.
 */
public class SearchFtuanAdapter extends SearchFtuanListAdapter {

	public SearchFtuanAdapter(FragmentActivity activity, List<MyGroup> groups) {
		// The parent constructor takes the list first and the activity second.
		super(groups, activity);
	}
}
