/*
 * Shows one folder's pictures as a grid in reverse order, reversing the shared list when the
 * fragment is created and reversing it back when it is destroyed. A tap in multi mode asks the
 * host PictureSelectActivity to open the full-screen browser at that position over the same list.
 * In single mode the tap marks that picture, sets the folder's count to 1 and returns the result
 * at once. Every grid position is an index into the reversed list.
 */
package com.solralix.pictureselect;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.gd.R;

import java.util.Collections;
import java.util.HashMap;

public class ImageThumbsFragment extends Fragment {

	PictureDir dir;
	HashMap<Integer, ImageView> hashImage;
	GridView imgGridView;
	ImgsAdapter imgsAdapter;
	private TextView titleView;
	private PictureDetailActionInterface checkListener;
	private int groupPosition;
	private int selectMode;

	public static ImageThumbsFragment newInstance(PictureDir dir,
			int groupPosition,
			int selectMode,
			PictureDetailActionInterface checkListener) {
		ImageThumbsFragment imageListFragment = new ImageThumbsFragment();
		imageListFragment.dir = dir;
		imageListFragment.selectMode = selectMode;
		imageListFragment.groupPosition = groupPosition;
		imageListFragment.checkListener = checkListener;
		return imageListFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reverses the shared list in place once per fragment (undone in onDestroy), and positions
		// sent to the activity refer to the reversed order.
		Collections.reverse(dir.getPictures());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photogrally,
				null);
		titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText(dir.getDirName());
		imgGridView = (GridView) view.findViewById(R.id.gridView1);
		imgsAdapter = new ImgsAdapter(getActivity(), dir.getPictures(),
				groupPosition, selectMode, checkListener);
		imgGridView.setAdapter(imgsAdapter);
		imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The browser gets the same dir, still reversed, so its index points to the tapped
				// picture.
				if(selectMode == PictureSelectActivity.MULTI_PIC_MODE){
					((PictureSelectActivity)getActivity()).swithcPictureBrowseFragment(dir, groupPosition, position);

				}else{
					// In single mode the mark is set directly, without updateSelectedData, and the
					// count of 1 is what lets getSelectedPictures scan this folder.
					dir.getPictures().get(position).setChecked(true);
					dir.setSelectedCount(1);
					((PictureSelectActivity)getActivity()).setSelectResult();
				}
			}
		});
		hashImage = new HashMap<Integer, ImageView>();
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs only when the fragment is finally removed, such as when it is popped off the back
		// stack. Being replaced by the browser only destroys its view, so the list stays reversed
		// while browsing and positions still match.
		Collections.reverse(dir.getPictures());
	}
}
