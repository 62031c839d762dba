/*
 * Builds an expandable list headed by the tab name, starts StarTripsTask for the current month and
 * that name, and on its answer hands the day groups to StarTripsAdapter and expands every group.
 */
package com.solralix.gd.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solralix.gd.adapter.StarTripsAdapter;
import com.solralix.gd.entity.StarPoint;
import com.solralix.gd.entity.WebTab;
import com.solralix.gd.http.task.StarTripsTask;
import com.solralix.gd.utils.TimeUtil;

import java.util.HashMap;
import java.util.List;

/**
 * The star's schedule for this month, one group per day. Args: "webtab" (its name is the title and
 * the tag asked for), "main_app" (rows do not open the trip).
 */
public class StarTripFragment extends Fragment implements StarTripsTask.StarTipsListener {

	private ExpandableListView list;
	private StarTripsAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The "webtab" argument must be a WebTab, or the cast fails.
		String name = ((WebTab) getArguments().getSerializable("webtab")).getName();
		list = new ExpandableListView(getActivity());
		// Removes the default expand arrow from the group rows.
		list.setGroupIndicator(null);
		TextView title = new TextView(getActivity());
		title.setText(name);
		title.setPadding(20, 20, 20, 20);
		list.addHeaderView(title);
		adapter = new StarTripsAdapter(getActivity(), getArguments().getBoolean("main_app"));
		list.setAdapter(adapter);
		new StarTripsTask(TimeUtil.getNowTime("yyyy-MM"), name, this).executeA();
		return list;
	}

	@Override
	public void onPostStarTips(List<HashMap<Integer, List<StarPoint>>> starTrips) {
		adapter.setStarTrips(starTrips);
		adapter.notifyDataSetChanged();
		// Each day group is opened so all trips show without tapping.
		for (int i = 0; i < starTrips.size(); i++)
			list.expandGroup(i);
	}

	/**
	 * On error nothing changes and the list keeps only its header.
	 */
	@Override
	public void onError() {
	}
}
