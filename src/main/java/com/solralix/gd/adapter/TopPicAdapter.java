/*
 * Lays out a list of pictures as a grid, with each list row holding up to maxcol (three) pictures.
 * getCount turns the picture count into a row count, and getView builds each row's three cells
 * once, sizing them from SolraLixDragonApp.screenwidth minus marginWidth. It then fills the cells
 * from that row's slice of the list and hides any it doesn't need. The first picture of row 0 gets
 * a crown and a top badge. Tapping a picture starts PictureDialogActivity with the whole list and
 * that picture's absolute index.
 */
package com.solralix.gd.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.PictureDialogActivity;
import com.solralix.gd.R;
import com.solralix.gd.entity.PicturePKer;

import java.util.ArrayList;
import java.util.List;

public class TopPicAdapter extends BaseAdapter {

	private Context context;
	private List<PicturePKer> pictures = new ArrayList<PicturePKer>();
	/**
	 * Read and set only in showTopTip, where it is created once and then kept.
	 */
	PopupWindow popupWindow;
	/**
	 * Cells per row; the row count, the slice taken for each row and each cell's width all derive
	 * from it.
	 */
	private int maxcol = 3;
	/**
	 * Horizontal pixels taken off the screen width before it is split among the cells.
	 */
	private int marginWidth;

	/**
	 * Swaps the backing list and refreshes the view; use this rather than setpictures when the
	 * grid is already showing.
	 */
	public void resetData(List<PicturePKer> photos) {
		this.pictures = photos;
		notifyDataSetChanged();
	}

	public TopPicAdapter(Context context, List<PicturePKer> pictures,
			int marginWidth) {
		this.context = context;
		this.pictures = pictures;
		this.marginWidth = marginWidth;
	}

	public List<PicturePKer> getpictures() {
		return pictures;
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must refresh the view itself.
	 */
	public void setpictures(ArrayList<PicturePKer> pictures) {
		this.pictures = pictures;
	}

	@Override
	public int getCount() {
		// A null or empty list gives 0 rows. Otherwise the division rounds up: 7 pictures give (7
		// + 2) / 3 = 3 rows, and 6 give 8 / 3 = 2.
		if (pictures != null && pictures.size() > 0) {
			return (pictures.size() + maxcol - 1) / maxcol;
		}
		return 0;
	}

	@Override
	public Object getItem(int index) {
		return null;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ChildListHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);

			convertView = inflater.inflate(R.layout.top_pic_child, null);

			holder = new ChildListHolder();
			holder.viewGroup = (ViewGroup) convertView
					.findViewById(R.id.h_group_view);
			holder.impImage = (ImageView) convertView
					.findViewById(R.id.show_imp_crown);

			// Runs only when a new row view is inflated; recycled rows keep these cells and sizes.
			for (int j = 0; j < maxcol; j++) {
				View v = inflater.inflate(R.layout.pic_top_item, null);
				// The cell is added before its layout params are read because it was inflated with
				// a null root, and addView gives it the parent's default params.
				holder.viewGroup.addView(v);
				ImageView iv = (ImageView) v.findViewById(R.id.img);
				ImageView ivBg = (ImageView) v.findViewById(R.id.img_bg);
				ViewGroup.LayoutParams params = v.getLayoutParams();
				// Example: screenwidth 720 and marginWidth 30 give (720 - 30) / 3 = 230 px wide,
				// and 230 * 85 / 70 = 279 px tall after integer division.
				params.width = (SolraLixDragonApp.screenwidth * 1 - marginWidth)
						/ maxcol;
				params.height = params.width * 85 / 70;

				// The first and middle cells get the same padding. Only the last cell drops its
				// right padding, so it sits flush with the edge.
				if (j == 0) {
					v.setPadding(8, 10, 3, 12);
				}

				if (j != 0 && j != maxcol - 1) {

					v.setPadding(8, 10, 3, 12);

				}

				if (j == maxcol - 1) {
					v.setPadding(8, 10, 0, 12);
				}
				v.setLayoutParams(params);

				iv.getLayoutParams().width = params.width - v.getPaddingLeft()
						- v.getPaddingRight();
				// Subtracts the cell's layout bottom and top, which stay zero until the cell has
				// been laid out, and then 13 px more.
				iv.getLayoutParams().height = params.height - v.getBottom()
						- v.getTop() - 13;
				ivBg.getLayoutParams().width = params.width
						- v.getPaddingLeft() - v.getPaddingRight();
				ivBg.getLayoutParams().height = params.height - v.getBottom()
						- v.getTop() - 13;
			}

			convertView.setTag(holder);
		} else {
			holder = (ChildListHolder) convertView.getTag();
		}

		final List<PicturePKer> pas = new ArrayList<PicturePKer>();
		// Example: row 2 with 7 pictures gives start 6 and end 9, which is clamped to 7, so the
		// slice holds one picture.
		int start = maxcol * position;
		int end = start + maxcol;
		if (end > pictures.size()) {
			end = pictures.size();
		}
		pas.clear();
		for (int b = start; b < end; b++) {
			pas.add(pictures.get(b));
		}

		int childCount = holder.viewGroup.getChildCount();

		// Every cell is hidden first, so a recycled row doesn't keep showing pictures from the row
		// it held before.
		for (int k = 0; k < childCount && k < maxcol; k++) {
			holder.viewGroup.getChildAt(k).setVisibility(View.INVISIBLE);
		}
		for (int k = 0; k < childCount && k < maxcol && k < pas.size(); k++) {
			PicturePKer pa = pas.get(k);
			// This is the picture's index in the full list, not in the row; the click listener
			// captures it.
			final int index = start + k;

			View v = holder.viewGroup.getChildAt(k);
			v.setVisibility(View.VISIBLE);
			ImageView imageView = ((ImageView) v.findViewById(R.id.img));
			imageView.setVisibility(View.VISIBLE);
			TextView tv = (TextView) v.findViewById(R.id.fav_count);
			tv.setText(String.valueOf(pa.getWinNum())
					+ SolraLixDragonApp.app.getString(R.string.human));

			ImageView topIcon = (ImageView) v.findViewById(R.id.best_win);
			// The crown overlay belongs to the row, not to a cell. Only row 0 shows it, placed 30
			// px in from the right of the first cell's width and 5 px above it.
			if (k == 0 && position == 0) {
				holder.impImage.setVisibility(View.VISIBLE);
				topIcon.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams flocation = v.getLayoutParams();

				FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) holder.impImage
						.getLayoutParams();
				flp.leftMargin = v.getLayoutParams().width - 30;
				flp.topMargin = -5;
			} else {
				topIcon.setVisibility(View.GONE);
				// On row 0, cells after the first leave the crown as the first cell set it.
				if (position != 0) {
					holder.impImage.setVisibility(View.GONE);
				}
			}
			imageView.setBackgroundResource(R.drawable.loadingimage);
			String key = "300-300";
			// Only the "300-300" entry of the picture's media info map is displayed. Without it,
			// the tag and the image are cleared so a recycled view doesn't keep an old picture,
			// and only the loadingimage background shows.
			if (pa.getMediaInfoHashMap().get(key) != null) {
				imageView.setTag(pa.getPicUrl(key));
				SolraLixDragonApp.imageLoader.displayImage(
						pa.getPicUrl(key), imageView,
						SolraLixDragonApp.options);
			} else {
				imageView.setTag(null);
				imageView.setImageDrawable(null);
			}

			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(context,
							PictureDialogActivity.class);
					// The full list goes to the dialog along with the index, so the dialog can
					// page through every picture, not just this row.
					intent.putExtra("files", (ArrayList<PicturePKer>) pictures);
					intent.putExtra("index", index);
					intent.putExtra("showlike", true);

					context.startActivity(intent);

				}
			});
		}
		return convertView;
	}

	/**
	 * Keeps the row's cell container and crown image, so recycled rows skip the findViewById
	 * calls.
	 */
	class ChildListHolder {
		ViewGroup viewGroup;
		ImageView impImage;
	}

	/**
	 * Builds a new crown ImageView on every call, but makes and places the popup only while
	 * popupWindow is still null.
	 */
	private void showTopTip(int locX, int locY) {
		ImageView imageView = new ImageView(context);
		imageView.setImageDrawable(context.getResources().getDrawable(
				R.drawable.imperial_crown_2));

		if (popupWindow == null) {
			popupWindow = new PopupWindow(context);
			popupWindow.showAtLocation(imageView, 0, 0, 0);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setWidth(imageView.getWidth());
			popupWindow.setHeight(imageView.getHeight());
			popupWindow.update(locX, locY, imageView.getWidth(),
					imageView.getHeight());
		}

	}

}
