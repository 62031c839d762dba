/*
 * Fills a horizontal strip with one image per XFile, each cell screenwidth / sizeScale pixels tall
 * and as wide as the picture's aspect ratio needs. Sizes come from the file's "300-150" RPicture
 * entry, and the image is requested from MiLaUtil's URL at exactly the cell size.
 */
package com.solralix.gd.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.entity.RPicture;
import com.solralix.gd.entity.XFile;
import com.solralix.mila.ui.MiLaUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HListAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private ArrayList<XFile> mFiles = new ArrayList<XFile>();
	private float sizeScale;
	public HListAdapter(ArrayList<XFile> files,float sizeScale) {
		mFiles = files;
		this.sizeScale = sizeScale;
		mInflater = LayoutInflater.from(SolraLixDragonApp.app);
	}

	@Override
	public int getCount() {
		return mFiles.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return mFiles.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.news_multipic_item, null);
			holder.multiItemPic = (ImageView) convertView.findViewById(R.id.timeline_multi_pic_item);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		XFile file = mFiles.get(position);
		// Any failure while sizing or loading, such as a missing entry or a mid that is not a
		// number, is caught and leaves the cell unbound.
		try {
			RPicture picture = file.getMediaInfoHashMap().get("300-150");
			int pHeight = picture.getHeight();
			int pWidth = picture.getWidth();
			int vHeight = (int) (SolraLixDragonApp.screenwidth/sizeScale);
			int vWidth = vHeight;
			vWidth = (int) (SolraLixDragonApp.screenwidth/sizeScale);
			// Example: screenwidth 1080 and sizeScale 4 give a 270 px height; an 810 x 540 picture
			// gives scale 540 / 270 = 2 and width 810 / 2 = 405.
			float scale = pHeight*1.0f/vHeight;
			int width = (int) (pWidth/scale);
			holder.multiItemPic.getLayoutParams().width = width;
			holder.multiItemPic.getLayoutParams().height = vHeight;
			Picasso.with(SolraLixDragonApp.app).load(MiLaUtil.getPictureUrl(Long.parseLong(file.getMid()),
					width, vHeight, 2, 80, "jpg")).into(holder.multiItemPic);
		} catch (Exception e) {
		}
		return convertView;
	}
	class Holder{
		ImageView multiItemPic;
	}
}
