/*
 * Runs a picture-picking flow in one container: the folder list, then a folder's thumbnails, then
 * in multi mode a full-screen browser, with each later step pushed on the back stack. Folders are
 * loaded once into locallist, and fragments get those same PictureDir objects, so the marks they
 * set land in this list. updateSelectedData keeps a total count and each folder's count in step
 * with check changes. setSelectResult gathers the checked pictures into "picture_list" and
 * finishes with RESULT_OK, or shows a toast when none are checked.
 */
package com.solralix.pictureselect;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.Analytics.AnalyticBaseFragmentActivity;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;

import java.util.ArrayList;

public class PictureSelectActivity extends AnalyticBaseFragmentActivity {
	/**
	 * Total of checked pictures across all folders, shown on the send button; only
	 * updateSelectedData changes it.
	 */
	private int count = 0;
	TextView addPicture;
	ArrayList<PictureDir> locallist;
	public static final int SINGLE_PIC_MODE = 0;
	public static final int MULTI_PIC_MODE = 1;
	public int selectMode = SINGLE_PIC_MODE;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pictures are read anew and the folder list added anew below, so the system restores
		// none of the old fragments, which hold their folders and listeners in fields.
		super.onCreate(null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Intent intent=getIntent();
		setContentView(R.layout.picture_select_activity);
		// The caller picks the mode with the "select_mode" extra; without it the mode is single.
		selectMode = intent.getIntExtra("select_mode", SINGLE_PIC_MODE);
		addPicture = (TextView) findViewById(R.id.send_pic);
		locallist = new Util(SolraLixDragonApp.app)
				.LocalImgDirFileList();
		addPicture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setSelectResult();
			}
		});
		addImageFileDirListFragment();
	}
	
	

	private void addImageFileDirListFragment() {
		ImageDirListFragment imageDirListFragment = ImageDirListFragment
				.newInstantce(locallist, new ImageDirListFragment.PictureThumbmsFragmentListener() {
					@Override
					public void switchFragment(PictureDir dir, int groupPosition) {
						switchPictureThumbsFragment(dir, groupPosition, selectMode);
					}
				});
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Added without the back stack, so Back from the folder list leaves the activity.
		ft.add(R.id.picture_detail_container, imageDirListFragment);
		ft.commitAllowingStateLoss();
	}

	private void switchPictureThumbsFragment(PictureDir dir, int groupPosition, int selectMode) {
		ImageThumbsFragment imageListFragment = ImageThumbsFragment
				.newInstance(dir, groupPosition, selectMode,
						new PictureDetailActionInterface() {
							@Override
							public void checkedPosition(int groupPosition,
									int childPosition, boolean isChecked) {
								updateSelectedData(groupPosition,
										childPosition, isChecked);
							}
						});
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		ft.replace(R.id.picture_detail_container, imageListFragment);
		// Kept on the back stack so Back returns to the folder list.
		ft.addToBackStack("detail_list");
		ft.commitAllowingStateLoss();
	}
	
	
	public void swithcPictureBrowseFragment(PictureDir dir, int groupPosition, int index) {
		ImageBrowseFragment imageBrowseFragment = ImageBrowseFragment
				.newInstance(dir, groupPosition,
						new PictureDetailActionInterface() {
							@Override
							public void checkedPosition(int groupPosition,
									int childPosition, boolean isChecked) {
								updateSelectedData(groupPosition,
										childPosition, isChecked);
							}
						}, index);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		ft.replace(R.id.picture_detail_container, imageBrowseFragment);
		ft.addToBackStack("detail_browse_list");
		ft.commitAllowingStateLoss();
	}

	/**
	 * groupPosition indexes locallist and childPosition indexes that folder's list in its current,
	 * possibly reversed, order. Every call moves both counts by one with no check against the
	 * stored mark, so callers send only real changes. For example, checking two pictures in folder
	 * 0 and then unchecking one leaves count 1, folder count 1, and the button shows the label
	 * followed by "(1)".
	 */
	private void updateSelectedData(int groupPosition, int childPosition,
			boolean isChecked) {
		int groupCount = locallist.get(groupPosition).getSelectedCount();
		if (isChecked) {
			count++;
			groupCount++;
		} else {
			count--;
			groupCount--;
		}
		locallist.get(groupPosition).getPictures().get(childPosition)
				.setChecked(isChecked);
		locallist.get(groupPosition).setSelectedCount(groupCount);
		addPicture.setText(getString(R.string.add)
				+ "(" + count + ")");

	}

	public void setSelectResult() {
		
		Intent intent = getSelectedPictures();
		if (intent == null) {
			Toast.makeText(SolraLixDragonApp.app, R.string.no_select_any_pic,
					Toast.LENGTH_SHORT).show();
		} else {
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private Intent getSelectedPictures() {
		Intent intent = new Intent();
		ArrayList<PictureDetail> selectedLocalList = new ArrayList<PictureDetail>();
		for (PictureDir pictureDir : locallist) {
			// Folders whose count is zero are skipped even if they hold checked pictures, which is
			// why single mode sets the count to 1.
			if (pictureDir.getSelectedCount() > 0) {
				for (PictureDetail pictureDetail : pictureDir.getPictures()) {
					if (pictureDetail.isChecked()) {
						selectedLocalList.add(pictureDetail);
					}
				}
			}
		}
		// Null tells setSelectResult that nothing was picked, so it shows the toast instead of
		// finishing.
		if (selectedLocalList.size() == 0) {
			intent = null;
		} else {
			intent.putExtra("picture_list",selectedLocalList);
		}

		return intent;
	}
}
