/*
 * Lays stickers out in rows of maxcol cells. Each list row is one photo_child container holding
 * maxcol sticker_photo_item cells, built once and reused through ChildListHolder. getCount turns
 * the flat sticker list into a row count. getView takes the slice of stickers for its row, hides
 * every cell, then shows and fills one cell per sticker, loading the image through the shared
 * ImageFetcher and showing a GIF icon for GIF stickers.
 */
package com.solralix.gd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.emoji.MotionItem;

import java.util.ArrayList;

public class StickerAdapter extends BaseAdapter {

	/**
	 * The initial empty list is replaced by the constructor argument.
	 */
	private ArrayList<MotionItem> pictures = new ArrayList<MotionItem>();
	/**
	 * Must be positive: it is the divisor in getCount and in the cell width.
	 */
	private int maxcol;
	private Context context;
	private ImageFetcher imageFetcher;

	public StickerAdapter(ArrayList<MotionItem> pictures, int maxcol,
			Context context, ImageFetcher imageFetcher) {
		this.pictures = pictures;
		this.maxcol = maxcol;
		this.context = context;
		this.imageFetcher = imageFetcher;
	}

	@Override
	public int getCount() {
		// Ceiling division gives the row count: 10 stickers with maxcol 4 gives (10+3)/4 = 3 rows;
		// an empty list still reports 4 rows, whose cells all stay hidden.
		return pictures != null && pictures.size() > 0 ? (pictures.size() + maxcol
				- 1)
				/ maxcol
				: 4;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row index, not a sticker.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ChildListHolder cHolder = null;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.photo_child, null);
			cHolder = new ChildListHolder();
			cHolder.viewGroup = (ViewGroup) convertView;
			ViewGroup.LayoutParams mLayoutParams;
			// Each cell is screenwidth/maxcol wide and 85/90 of that high: 720 px with maxcol 4
			// gives 180 by 170; outer edges get 7 px padding, inner edges 3 px, and with maxcol 1
			// the last-column padding wins.
			for (int j = 0; j < maxcol; j++) {
				View toCopy = inflater.inflate(R.layout.sticker_photo_item,
						null);
				cHolder.viewGroup.addView(toCopy);
				// Read after addView, because a view inflated with a null root gets its layout
				// params only when the parent adds it.
				mLayoutParams = toCopy.getLayoutParams();
				mLayoutParams.width = SolraLixDragonApp.screenwidth * 1 / maxcol;
				mLayoutParams.height = mLayoutParams.width * 85 / 90;
				if (j == 0) {
					toCopy.setPadding(7, 9, 3, 0);
				}
				if (j != 0 && j != maxcol - 1) {
					toCopy.setPadding(3, 9, 3, 0);
				}
				if (j == maxcol - 1) {
					toCopy.setPadding(3, 9, 7, 0);
				}
				toCopy.setLayoutParams(mLayoutParams);
			}
			convertView.setTag(cHolder);
		} else {
			cHolder = (ChildListHolder) convertView.getTag();
		}

		ArrayList<MotionItem> rowStickers = new ArrayList<MotionItem>();

		// Row 2 with maxcol 4 covers indices 8 to 11; with 10 stickers, to is clamped to 10,
		// leaving 8 and 9.
		int from = position * maxcol;
		int to = from + maxcol;
		if (to > pictures.size()) {
			to = pictures.size();
		}
		rowStickers.clear();
		for (int i = from; i < to; i++) {
			rowStickers.add(pictures.get(i));
		}

		final int childCount = cHolder.viewGroup.getChildCount();
		// Cells are hidden and their click listeners cleared first, so a short last row does not
		// show stickers left from the row this view was recycled from.
		for (int j = 0; j < childCount && j < maxcol; j++) {
			View childView = cHolder.viewGroup.getChildAt(j);
			ImageView photo = (ImageView) childView.findViewById(R.id.img);
			photo.setVisibility(View.INVISIBLE);
			photo.setOnClickListener(null);
			childView.setVisibility(View.INVISIBLE);
		}
		for (int i = 0; i < childCount && i < maxcol && i < rowStickers.size(); i++) {
			final MotionItem sticker = rowStickers.get(i);
			final int realPosition = from + i;
			final View childView = cHolder.viewGroup.getChildAt(i);
			childView.setVisibility(View.VISIBLE);
			ImageView photo = (ImageView) childView.findViewById(R.id.img);

			photo.setVisibility(View.VISIBLE);

			imageFetcher.loadImage(sticker.getPicture().getPicUrl("300-550"), photo);

			// The icon is reset in both branches because cells are recycled; only the exact suffix
			// "gif" shows it.
			if (sticker.getPicture().getSuffix().equals("gif")) {
				childView.findViewById(R.id.gif_icon).setVisibility(View.VISIBLE);
			} else {
				childView.findViewById(R.id.gif_icon)
						.setVisibility(View.GONE);
			}

		}
		return convertView;
	}

	/**
	 * Holds the row container so a recycled row skips rebuilding its cells.
	 */
	class ChildListHolder {
		ViewGroup viewGroup;
	}
}
