/*
 * Builds each grid cell in code as a FrameLayout with a square ImageView and a corner check box,
 * and loads the thumbnail with Picasso. Check clicks are passed to the listener along with the
 * folder index this adapter was made for.
 */
package com.solralix.pictureselect;

import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solralix.gd.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * Square thumbnails of one directory; in multi mode each has a check box that reports to the
 * listener.
 */
public class ImgsAdapter extends BaseAdapter {
	private FragmentActivity activity;
	private List<PictureDetail> pictures;
	private int groupPosition, selectMode, size;
	private PictureDetailActionInterface listener;

	public ImgsAdapter(FragmentActivity activity, List<PictureDetail> pictures, int groupPosition,
			int selectMode, PictureDetailActionInterface listener) {
		this.activity = activity;
		this.pictures = pictures;
		this.groupPosition = groupPosition;
		this.selectMode = selectMode;
		this.listener = listener;
		// Side of each square cell: a 1080-pixel-wide screen gives 360.
		size = activity.getResources().getDisplayMetrics().widthPixels / 3;
	}

	@Override
	public int getCount() {
		return pictures.size();
	}

	@Override
	public Object getItem(int position) {
		return pictures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A reused view is one built below; later lines rely on child 0 being the image and child
		// 1 the check box.
		FrameLayout item = (FrameLayout) convertView;
		if (item == null) {
			item = new FrameLayout(activity);
			item.setLayoutParams(new AbsListView.LayoutParams(size, size));
			ImageView image = new ImageView(activity);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			item.addView(image, new FrameLayout.LayoutParams(size, size));
			CheckBox check = new CheckBox(activity);
			// Not focusable, so the row itself can still take item clicks.
			check.setFocusable(false);
			// Visibility is fixed when the cell is first built, so a reused cell keeps it.
			check.setVisibility(selectMode == PictureSelectActivity.MULTI_PIC_MODE ? View.VISIBLE : View.GONE);
			item.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		}
		final PictureDetail picture = pictures.get(position);
		Picasso.with(activity).load(new File(picture.getPath())).resize(size, size).centerCrop()
				.placeholder(R.drawable.loadingimage).into((ImageView) item.getChildAt(0));
		final CheckBox check = (CheckBox) item.getChildAt(1);
		// Set from the model on every bind, because a reused cell still shows the state of its
		// earlier picture.
		check.setChecked(picture.isChecked());
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports the new state after the toggle. The adapter does not change the
				// picture's flag itself.
				listener.checkedPosition(groupPosition, position, check.isChecked());
			}
		});
		return item;
	}
}
