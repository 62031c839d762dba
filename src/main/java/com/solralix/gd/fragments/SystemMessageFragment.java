/*
 * Requests the user's notices once when the view is built and adds to a plain text list only those
 * whose type is not in OTHER_TABS.
 */
package com.solralix.gd.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solralix.gd.entity.Notice;
import com.solralix.gd.http.task.GetNoticeTask;

import java.util.Arrays;
import java.util.List;

/** System messages: the user's notices of the types no other message tab shows. */
public class SystemMessageFragment extends Fragment implements GetNoticeTask.GetNoticesCallback {

	/**
	 * binarySearch needs this array sorted ascending, so new types must be inserted in order.
	 */
	static final int[] OTHER_TABS = {11, 77, 122, 135, 138, 139, 146};
	private ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		new GetNoticeTask(this, GetNoticeTask.PULL).executeA("0");
		return list;
	}

	@Override
	public void postNotices(List<Notice> notices, int refreshtype) {
		// A negative search result means absent: type 11 is found and skipped, type 12 is not and
		// its content is shown; ArrayAdapter.add redraws the list itself.
		for (Notice n : notices)
			if (Arrays.binarySearch(OTHER_TABS, n.getType()) < 0)
				adapter.add(n.getContent());
	}
}
