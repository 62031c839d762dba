/*
 * Shows the user's groups, whose rows come from GetHotMyGroupTask and whose unread counts come
 * from the static ftuanMap. onResume refreshes, registers the receivers and starts FanTuanService;
 * onPause undoes the registrations and the service, so the list only tracks changes while visible.
 * A finished task fills groups and hots in place, then runs newsReceiver by hand to merge unread
 * counts and redraw.
 */
package com.solralix.gd.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.gd.CreateGroupActivity;
import com.solralix.gd.HotGroupListActivity;
import com.solralix.gd.R;
import com.solralix.gd.adapter.GroupListAdapter;
import com.solralix.gd.entity.Ftuan;
import com.solralix.gd.entity.FtuanConversation;
import com.solralix.gd.entity.FtuanConversationsEntity;
import com.solralix.gd.entity.FtuanNewsConversation;
import com.solralix.gd.http.task.GetHotMyGroupTask;
import com.solralix.service.FanTuanService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The user's fan groups (mine, pinned, joined) with their unread counts, and a header that opens
 * the hot groups, and one that creates a group while the user may still create one (rest). Args: "ismain" lists the groups of every followed app.
 */
public class GroupListFragment extends Fragment implements RefreshInterface, GetHotMyGroupTask.GetHotGroupListen {

	/** New group messages by group id, filled by FanTuanService's poll. */
	public static HashMap<String, FtuanNewsConversation> ftuanMap = new HashMap<String, FtuanNewsConversation>();
	/**
	 * The adapter holds this same list, so it is changed only with clear and addAll; assigning a
	 * new list would leave the adapter showing the old one.
	 */
	private List<FtuanConversation> groups = new ArrayList<FtuanConversation>();
	/**
	 * Handed to HotGroupListActivity when the hot header is tapped; until a refresh fills it, that
	 * page gets an empty list.
	 */
	private ArrayList<Ftuan> hots = new ArrayList<Ftuan>();
	private GroupListAdapter adapter;
	/**
	 * Kept as a field so onPostHotGroupList can show or hide it; it exists only after
	 * onCreateView, which runs before onResume triggers a refresh.
	 */
	private TextView create;

	public static GroupListFragment newInstance(Bundle args) {
		GroupListFragment f = new GroupListFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		TextView hot = new TextView(getActivity());
		hot.setText(R.string.hot_group_text);
		hot.setPadding(20, 20, 20, 20);
		hot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), HotGroupListActivity.class).putExtra("hotgroup", hots));
			}
		});
		list.addHeaderView(hot);
		create = new TextView(getActivity());
		create.setText(R.string.create_group);
		create.setPadding(20, 20, 20, 20);
		// Hidden until the server's answer says the user may still create groups.
		create.setVisibility(View.GONE);
		create.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), CreateGroupActivity.class));
			}
		});
		list.addHeaderView(create);
		adapter = new GroupListAdapter(groups, getActivity());
		list.setAdapter(adapter);
		return list;
	}

	@Override
	public void refresh() {
		// Reads "ismain" from the arguments, so the fragment must be created with a Bundle, as
		// newInstance does.
		new GetHotMyGroupTask(this, 0, getArguments().getBoolean("ismain")).executeA();
	}

	@Override
	public void onPostHotGroupList(List<FtuanConversationsEntity> result, int rest, boolean finished) {
		// The result must hold at least one entry; index 0 is the user's own groups and may be
		// null, in which case the old rows stay.
		FtuanConversationsEntity my = result.get(0);
		// For example rest 2 shows the create header and rest 0 hides it.
		create.setVisibility(rest > 0 ? View.VISIBLE : View.GONE);
		if (my != null) {
			groups.clear();
			// The order of these calls sets the row order: own groups, then pinned, then joined.
			groups.addAll(my.getMines());
			groups.addAll(my.getTops());
			groups.addAll(my.getJoins());
		}
		// Hot groups sit at index 1 and are optional; without them hots keeps its previous
		// contents.
		if (result.size() > 1 && result.get(1) != null) {
			hots.clear();
			hots.addAll(result.get(1).getHots());
		}
		// The receiver ignores its arguments, so calling it with nulls reapplies unread counts to
		// the new rows and notifies the adapter.
		newsReceiver.onReceive(null, null);
	}

	private BroadcastReceiver newsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			for (FtuanConversation g : groups) {
				// ftuanMap is keyed by the group id as a string, e.g. id 15 is looked up as "15";
				// groups with no entry keep their current unread count.
				FtuanNewsConversation news = ftuanMap.get("" + g.getFtuan().getId());
				if (news != null)
					g.setUnreadCount(news.getUnreadCount());
			}
			adapter.notifyDataSetChanged();
		}
	};

	/** Created, joined, quit or changed groups ("com.solralix.group.update.action", sent both ways). */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		refresh();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newsReceiver, new IntentFilter(FanTuanService.FANTUANNEW));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, new IntentFilter("com.solralix.group.update.action"));
		// The same receiver is also registered with the activity for system-wide broadcasts, so an
		// update arrives whether it is sent locally or globally.
		getActivity().registerReceiver(updateReceiver, new IntentFilter("com.solralix.group.update.action"));
		getActivity().startService(new Intent(getActivity(), FanTuanService.class));
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newsReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
		// Both registrations must be undone here to match onResume, or the activity would keep
		// delivering to the receiver after the fragment pauses.
		getActivity().unregisterReceiver(updateReceiver);
		// The service runs only while the fragment is resumed.
		getActivity().stopService(new Intent(getActivity(), FanTuanService.class));
	}
}
