/*
 * Shows cursor rows as list items. newView inflates the motion layout and keeps its image views in
 * a Holder stored as the view's tag. bindView, called for each row, reads that Holder back,
 * decodes the row's "image" blob into the main image, and shows the gif marker only when the
 * "suffix" column is "gif".
 */
package com.solralix.gd.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.solralix.gd.R;

public class MotionCursorAdapter extends CursorAdapter{
	private Context mContext;

	public MotionCursorAdapter(Context context, Cursor c) {
		super(context, c);
		mContext = context;
	}
	Holder holder;
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.motion, null);
		holder = new Holder();
		holder.motionView = (ImageView) view.findViewById(R.id.img);
		holder.motionGif = (ImageView) view.findViewById(R.id.motion_gif);
		holder.motionDown = (ImageView) view.findViewById(R.id.img_down);
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		holder = (Holder) view.getTag();
		// getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no "image"
		// column; the whole blob, from offset 0 to its length, is decoded.
		byte[] in = cursor.getBlob(cursor.getColumnIndexOrThrow("image"));
		Bitmap bitmap = BitmapFactory.decodeByteArray(in, 0, in.length);
		holder.motionView.setImageBitmap(bitmap);
		String suffix = cursor.getString(cursor.getColumnIndexOrThrow("suffix"));
		// A null suffix takes the else branch. The explicit GONE is needed because a recycled view
		// may still have the marker VISIBLE from an earlier gif row.
		if(suffix!=null&&suffix.equals("gif")){
			holder.motionGif.setVisibility(View.VISIBLE);
		}else {
			holder.motionGif.setVisibility(View.GONE);
		}
	}
	class Holder{
		ImageView motionView,motionGif,motionDown;
	}
}
