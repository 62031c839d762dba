/*
 * Shows photos as a grid inside a list. Each list row holds maxcol photo cells, so getCount
 * returns the number of rows, and getView fills row position with the pictures starting at index
 * position*maxcol. Tapping a cell opens PictureDialogActivity with the full photo list, the tapped
 * photo's index and spid. resetData swaps the list and refreshes the view; setpictures swaps it
 * without refreshing.
 */
package com.solralix.gd.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.PictureDialogActivity;
import com.solralix.gd.R;
import com.solralix.gd.entity.XFile;

import java.util.ArrayList;

public class PhotoAdapter extends BaseAdapter {
	private ArrayList<XFile> pictures = new ArrayList<XFile>();
	private Context context;
	private int maxcol = 3;
	public void resetData(ArrayList<XFile> photos){
		this.pictures = photos;
		notifyDataSetChanged();
	}
	private String spid;

	public PhotoAdapter(Context context, ArrayList<XFile> pictures,
			int maxcol, String spid) {
		this.context = context;
		this.pictures = pictures;
		this.maxcol = maxcol;
		this.spid = spid;
	}


	public ArrayList<XFile> getpictures() {
		return pictures;
	}

	public void setpictures(ArrayList<XFile> pictures) {
		this.pictures = pictures;
	}

	@Override
	public int getCount() {
		if (pictures != null && pictures.size() > 0) {
			// Ceiling division: 7 photos with maxcol 3 gives (7+2)/3 = 3 rows.
			return (pictures.size() + maxcol - 1) / maxcol;
		}else{
			// With no photos, three rows are reported; for an empty list each row finds no
			// pictures and all its cells stay invisible.
			return 3;
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ChildListHolder holder;
		if (null == convertView) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.photo_child, null);
			holder = new ChildListHolder();
			holder.viewGroup = (ViewGroup) convertView;
			// Cells are built once per row view. Each is screenwidth/maxcol wide and 85/96 of that
			// high, e.g. a 720 px screen with 3 columns gives 240x212. Outer cells get 7 px on
			// their outer edge and 3 px inside. With maxcol 1 the last padding call wins (3, 9, 7,
			// 0).
			for (int j = 0; j < maxcol; j++) {
				View v = inflater.inflate(R.layout.photo_item, null);
				holder.viewGroup.addView(v);
				ViewGroup.LayoutParams params = v.getLayoutParams();
				params.width = SolraLixDragonApp.screenwidth* 1 / maxcol;
				params.height = params.width * 85 / 96;

				if (j == 0) {
					v.setPadding(7, 9, 3, 0);
				}
				if (j != 0&&j!=maxcol-1) {
					v.setPadding(3, 9, 3, 0);
				}
				if(j==maxcol-1){
					v.setPadding(3, 9, 7, 0);	
				}
				v.setLayoutParams(params);
			}
			convertView.setTag(holder);
		} else {
			holder = (ChildListHolder) convertView.getTag();
		}

		ArrayList<XFile> row = new ArrayList<XFile>();
		// The end index is clamped to the list size: at position 2 with 7 photos and maxcol 3,
		// start 6 and end 9 become 6 to 7, one picture.
		int start = position * maxcol;
		int end = start + maxcol;
		if (end > pictures.size())
			end = pictures.size();
		row.clear();
		for (int i = start; i < end; i++) {
			row.add(pictures.get(i));
		}

		final int childCount = holder.viewGroup.getChildCount();

		// Every cell is hidden and unhooked first, because a recycled row may hold stale pictures.
		// In a short last row the trailing cells stay INVISIBLE, so they still take space.
		for (int j = 0; j < childCount && j < maxcol; j++) {
			View v = holder.viewGroup.getChildAt(j);
			ImageView iv = (ImageView) v.findViewById(R.id.img);

			iv.setVisibility(View.INVISIBLE);
			iv.setOnClickListener(null);
			v.setVisibility(View.INVISIBLE);

		}
		for (int i = 0; i < childCount && i < maxcol && i < row.size(); i++) {
			final XFile picture = row.get(i);
			// The index within the full list, not within the row, is passed to the viewer.
			final int index = start + i;
			View v = holder.viewGroup.getChildAt(i);
			v.setVisibility(View.VISIBLE);
			final ImageView imageView = (ImageView) v.findViewById(R.id.img);
			imageView.setVisibility(View.VISIBLE);
			imageView.setBackgroundResource(R.drawable.loadingimage);
			// Without a "300-250" variant the tag and image are cleared, leaving only the loading
			// background.
			if (picture.getMediaInfoHashMap().get("300-250") != null) {
				imageView.setTag(picture.getPicUrl("300-250"));
				SolraLixDragonApp.imageLoader.displayImage(
						picture.getPicUrl("300-250"), imageView,
						SolraLixDragonApp.options);
			} else {
				imageView.setTag(null);
				imageView.setImageDrawable(null);
			}

			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context,
							PictureDialogActivity.class);
					intent.putExtra("files", pictures);
					intent.putExtra("index", index);
					intent.putExtra("showinteract", true);
					intent.putExtra("like", true);
					intent.putExtra("showlike", true);
					intent.putExtra("spid", spid);
					context.startActivity(intent);
				}
			});
			((TextView) v.findViewById(R.id.like_count)).setText(picture
					.getLikeCount() + "");
			((TextView) v.findViewById(R.id.comment_count)).setText(picture
					.getCommentCount() + "");
			((TextView) v.findViewById(R.id.like_count)).setVisibility(View.GONE);
			((TextView) v.findViewById(R.id.comment_count)).setVisibility(View.GONE);

		}
		return convertView;
	}


	class ChildListHolder {
		ViewGroup viewGroup;
	}
}
