/*
 * Shows one folder's pictures full-screen in a swipeable pager, starting at a given index, with an
 * "n/total" counter and, in editor mode, a check box whose changes go to the listener given to
 * newInstance. There are two ways in. newInstance hands over the folder and listener directly and
 * keeps editor mode on. A bundle, or system re-creation from the arguments, supplies only "p_dir"
 * and "index", turns editor mode off and hides the check box. Check marks are read from the
 * PictureDir's own pictures, so marks made in other fragments show here.
 */
package com.solralix.pictureselect;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solralix.gd.R;

import java.util.ArrayList;
import java.util.List;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

public class ImageBrowseFragment extends Fragment{
	PictureDir dir;
	private PictureDetailActionInterface checkListener;
	GalleryViewPager pager;
	private UrlPagerAdapter adapter;
	List<String> urls = new ArrayList<String>();
	CheckBox checkBox;
	private int groupPosition;
	boolean[] selected;
	TextView tip;
	View musicAlbumsLogo;
	private int index;


	/**
	 * Stays true only when the bundle constructor gets null, as newInstance does; a bundle or a
	 * system re-creation sets it to false.
	 */
	private boolean editorMode = true;
	public ImageBrowseFragment() {
		super();
	}
	public ImageBrowseFragment(Bundle bundle) {
		if (bundle != null) {
			dir = (PictureDir) bundle.getSerializable("p_dir");
			index = bundle.getInt("index");
			editorMode = false;
		}
	}
	public static ImageBrowseFragment newInstance(PictureDir dir,
			int groupPosition,
			PictureDetailActionInterface checkListener, int index) {
		// Null skips the bundle branch, so editor mode stays on and the fields are filled in below
		// instead.
		ImageBrowseFragment imageBrowseFragment = new ImageBrowseFragment(
				null);
		imageBrowseFragment.dir = dir;
		imageBrowseFragment.groupPosition = groupPosition;
		imageBrowseFragment.checkListener = checkListener;
		imageBrowseFragment.index = index;
		return imageBrowseFragment;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.browser_select, null);
		if (dir == null) {
			// Made anew by the system, which keeps only the arguments: the view-only bundle.
			dir = (PictureDir) getArguments().getSerializable("p_dir");
			index = getArguments().getInt("index");
			editorMode = false;
		}
		// A snapshot of the check marks when the view is made; only the starting page reads it,
		// and later pages read the PictureDir directly.
		selected = new boolean[dir.getPictures().size()];
		urls = new ArrayList<String>();
		for (int i = 0; i < dir.getPictures().size(); i++) {
			urls.add(dir.getPictures().get(i).getPath());
			if (dir.getPictures().get(i).isChecked()) {
				selected[i] = true;
			}
		}
		
		pager = (GalleryViewPager) view.findViewById(R.id.vPager);
		pager.setOffscreenPageLimit(1);
		tip = (TextView) view.findViewById(R.id.tip);
		checkBox = (CheckBox) view.findViewById(R.id.check_box);
		if (!editorMode) {
			checkBox.setVisibility(View.GONE);
		}
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// setChecked calls in onPageSelected fire this listener too; comparing with the
				// stored state drops those, so only a real user change reaches checkListener. For
				// example, swiping to a checked picture sets the box true, which equals the stored
				// true, so nothing is reported.
				if (dir.getPictures().get(pager.getCurrentItem())
						.isChecked() != isChecked) {
					checkListener.checkedPosition(groupPosition,
							pager.getCurrentItem(), isChecked);
				}
			}
		});

		adapter = new UrlPagerAdapter(getActivity(), urls);
		pager.setAdapter(adapter);
		// The two ints are added before "/" joins them, so index 2 of 5 pictures shows "3/5".
		tip.setText(index+ 1+"/"+urls.size());
		// index must lie in 0..size-1, because selected[index] is read next.
		pager.setCurrentItem(index);
		if (selected[index]) {
			checkBox.setChecked(true);
		}
		// Registered after setCurrentItem, so the initial jump does not run this callback; the tip
		// and box for the starting page are set above.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				tip.setText(position + 1 + "/" + urls.size());
				tip.setVisibility(View.VISIBLE);
				// Reads the PictureDir, so a revisited picture shows its current check state.
				if (dir.getPictures().get(position).isChecked()) {
					checkBox.setChecked(true);
				} else {
					checkBox.setChecked(false);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		
		
		musicAlbumsLogo = view.findViewById(R.id.music_albums_logo);
		musicAlbumsLogo.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

}
