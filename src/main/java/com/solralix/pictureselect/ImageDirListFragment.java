/*
 * Lists each folder as "name (count)" in the order of the given list; a tap hands that folder and
 * its index to the listener.
 */
package com.solralix.pictureselect;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/** The picture folders with their picture counts; a tap opens the folder through the listener. */
public class ImageDirListFragment extends Fragment {

	public interface PictureThumbmsFragmentListener {
		void switchFragment(PictureDir dir, int groupPosition);
	}

	private ArrayList<PictureDir> dirs;
	private PictureThumbmsFragmentListener listener;

	/**
	 * Must be created through this factory, since onCreateView reads dirs and the listener
	 * straight from these fields.
	 */
	public static ImageDirListFragment newInstantce(ArrayList<PictureDir> dirs, PictureThumbmsFragmentListener listener) {
		ImageDirListFragment f = new ImageDirListFragment();
		f.dirs = dirs;
		f.listener = listener;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ArrayList<String> names = new ArrayList<String>();
		for (PictureDir dir : dirs)
			names.add(dir.getDirName() + " (" + dir.getPictures().size() + ")");
		ListView list = new ListView(getActivity());
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes dirs directly, because the labels were built in the same
				// order.
				listener.switchFragment(dirs.get(position), position);
			}
		});
		return list;
	}
}
