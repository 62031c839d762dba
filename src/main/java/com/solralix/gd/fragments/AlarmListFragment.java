/*
 * Shows the saved alarms in an expandable list grouped by day, and opens AlarmAddActivity with a
 * new default alarm when the add button is pressed. Each onResume starts a fresh AlarmTask that
 * reads all alarms from AppDB, sorts them by date and builds one group per day. Its result goes to
 * the AlarmListAdapter, after which every group is expanded and held open. The main_app flag from
 * the arguments is passed to both the adapter and the add screen, and onDestroyView cancels the
 * last task started.
 */
package com.solralix.gd.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.solralix.gd.AlarmAddActivity;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.adapter.AlarmListAdapter;
import com.solralix.gd.db.AppDB;
import com.solralix.gd.entity.AlarmEntity;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AlarmListFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.alarm_list_fragment, null);
	}

	ExpandableListView listView;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Requires arguments to be set, since getArguments() is used directly; this value replaces
		// anything the Bundle constructor stored.
		mainApp = getArguments().getBoolean("main_app");
		if(mainApp){
			view.findViewById(R.id.main_app_title).setVisibility(View.VISIBLE);
		}
		listView = (ExpandableListView) view.findViewById(R.id.alarm_list);
		addAlarm = (ImageView) view.findViewById(R.id.add_alarm);
		addAlarm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlarmEntity alarm = new AlarmEntity();
				// The current time in milliseconds makes the action string distinct for each new
				// alarm.
				alarm.setAlarmAction("action_" + System.currentTimeMillis());
				alarm.setAlarmType(0);
				alarm.setDelay(0L);
				alarm.setDate(System.currentTimeMillis());
				alarm.setEventType(10);
				alarm.setSwitcher(1);
				alarm.setTitle("");
				alarm.setUid(SolraLixDragonApp.user.getId());
				alarm.setRingName("Defalut");
				alarm.setRingPath("");
				Intent intent = new Intent(getActivity(), AlarmAddActivity.class);
				intent.putExtra("main_app", mainApp);
				intent.putExtra("alarm_entity", alarm);
				startActivity(intent);
			}
		});

		mAdapter = new AlarmListAdapter(getActivity());
		mAdapter.setMainApp(mainApp);
		listView.setAdapter(mAdapter);
	}
	
	private void expandGroup() {
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the click, so groups cannot be collapsed by tapping.
				return true;
			}
		});
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
	}
	AlarmListAdapter mAdapter;
	@Override
	public void onResume() {
		super.onResume();
		// Reloading here means the list picks up alarms added in AlarmAddActivity when the user
		// comes back.
		requestTask = new AlarmTask();
		requestTask.executeA(null, null);
	}

	ImageView addAlarm;
	boolean mainApp;
	/**
	 * Android recreates fragments through a public no-argument constructor.
	 */
	public AlarmListFragment() {
	}
	public AlarmListFragment(Bundle bundle) {
		mainApp = bundle.getBoolean("main_app");
	}
	

	class AlarmTask extends
			AsyncTask<Void, Void, List<HashMap<String, List<AlarmEntity>>>> {

		@Override
		protected List<HashMap<String, List<AlarmEntity>>> doInBackground(
				Void... params) {
			List<HashMap<String, List<AlarmEntity>>> groupAlarms = new ArrayList<HashMap<String, List<AlarmEntity>>>();
			List<AlarmEntity> alarms = AppDB.getInstance().getAlarms();
			Collections.sort(alarms,new Comparator<AlarmEntity>() {

				@Override
				public int compare(AlarmEntity lhs, AlarmEntity rhs) {
					// Compares with explicit branches rather than subtracting, since the
					// difference of two long dates cannot be returned as an int without risk of
					// overflow.
					return lhs.getDate()>rhs.getDate()?1:(lhs.getDate()<rhs.getDate()?-1:0);
				}
			});
			// The LinkedHashMap keeps keys in first-seen order, so after the sort the day groups
			// come out oldest first.
			Map<String, AlarmEntity> groups = new LinkedHashMap<String, AlarmEntity>();
			for (AlarmEntity alarm : alarms) {
				String key = TimeUtil.timeStamp2Date(String.valueOf(alarm
						.getDate()));
				if (!groups.containsKey(key)) {
					groups.put(key, alarm);
				}
			}

			// Each day key rescans the whole alarm list. For alarms on days A, A and B the result
			// is [{A:[a1,a2]}, {B:[b1]}], with each group held in a one-entry HashMap.
			for (String key : groups.keySet()) {
				List<AlarmEntity> sps = new ArrayList<AlarmEntity>();
				for (AlarmEntity alarm : alarms) {
					if (key.equals(TimeUtil.timeStamp2Date(String.valueOf(alarm
							.getDate())))) {
						sps.add(alarm);
					}
				}
				HashMap<String, List<AlarmEntity>> map = new HashMap<String, List<AlarmEntity>>();
				map.put(key, sps);
				groupAlarms.add(map);
			}
			return groupAlarms;
		}

		@Override
		protected void onPostExecute(
				List<HashMap<String, List<AlarmEntity>>> result) {
			super.onPostExecute(result);

			// An empty or null result is still passed to the adapter so old rows are cleared, but
			// there are no groups to expand.
			if (result == null || result.size() == 0) {
				mAdapter.setGroupAlarms(result);
				mAdapter.notifyDataSetChanged();
				return;
			}

			mAdapter.setGroupAlarms(result);
			mAdapter.notifyDataSetChanged();
			expandGroup();
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (requestTask != null) {
			requestTask.cancel(true);
		}
	}

	AlarmTask requestTask;
	
	
}
