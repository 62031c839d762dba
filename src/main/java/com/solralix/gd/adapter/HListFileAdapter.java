/*
 * Shows locally picked pictures as an editable horizontal strip, each cell screenheight /
 * sizeScale pixels tall and wide enough to keep the picture's aspect ratio, or square when its
 * size is unknown. Picasso loads each file from its path, resized and centre-cropped to exactly
 * the cell. Each cell's delete button removes its picture from the shared list, redraws and tells
 * the handler.
 */
package com.solralix.gd.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solralix.gd.PublishFtangActivity;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.pictureselect.PictureDetail;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class HListFileAdapter extends BaseAdapter{
	public ArrayList<PictureDetail> files = new ArrayList<PictureDetail>();
	private float sizeScale;
	private Handler mHandler;
	public HListFileAdapter(ArrayList<PictureDetail> files,float sizeScale,Handler handler) {
		// The caller's list is kept by reference, so removals made here are visible to whoever
		// passed it in.
		this.files = files;
		mHandler = handler;
		this.sizeScale = sizeScale;
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.hlist_editor_item, null);
			holder.multiItemPic = (ImageView) convertView.findViewById(R.id.hlist_pic_item);
			holder.deletePic = convertView.findViewById(R.id.delete_pic);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		try {
			PictureDetail pd = files.get(position);
			int vHeight = (int) (SolraLixDragonApp.screenheight/sizeScale);
			int vWidth = vHeight;
			int pHeight = pd.getHeight();
			int pWidth = pd.getWidth();
			// Zero width or height skips the division and keeps a square cell; e.g. screenheight
			// 1920 and sizeScale 8 give 240 px, and a 1200 x 960 picture gives scale 960 / 240 = 4
			// and width 300.
			if (pHeight != 0 && pWidth != 0) {
				float scale = pHeight*1.0f/vHeight;
				vWidth = (int) (pWidth/scale);
			}
			holder.multiItemPic.getLayoutParams().width = vWidth;
			holder.multiItemPic.getLayoutParams().height = vHeight;
			// Resizing to the computed cell and centre-cropping makes the bitmap fill the cell
			// exactly.
			Picasso.with(SolraLixDragonApp.app).load(new File(files.get(position).getPath())).resize(vWidth, vHeight).centerCrop().into(holder.multiItemPic);
		} catch (Exception e) {
		}
		// The removal index is the bind-time position; the handler is then notified with
		// DELETE_PIC_MSG.
		holder.deletePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				files.remove(position);
				HListFileAdapter.this.notifyDataSetChanged();
				mHandler.sendEmptyMessage(PublishFtangActivity.DELETE_PIC_MSG);
			}
		});
		return convertView;
	}
	class Holder{
		ImageView multiItemPic;
		View deletePic;
	}
}
