/*
 * Shows a list of app entries as image rows that fill the screen width, one cover image per row.
 * getView reuses each row's ImageView through the view tag and sizes it to the screen width and a
 * quarter of the screen height. It then loads the image from a bundled asset when the entry names
 * one, and otherwise from a network URL through Picasso.
 */
package com.solralix.gd.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.entity.AppInfo;
import com.solralix.gd.entity.ArrayList;
import com.solralix.mila.ui.MiLaUtil;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class InternationalStarListAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this list with the caller's list, so later changes to that list
	 * appear here after the adapter refreshes.
	 */
	private List<AppInfo> apps=new ArrayList<AppInfo>();

	public InternationalStarListAdapter(List<AppInfo> apps, Context mContext) {
		this.apps = apps;
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if(null == convertView){
			LayoutInflater inflater = LayoutInflater.from(SolraLixDragonApp.app);
			convertView = inflater.inflate(R.layout.internal_star_list_item, null);
			imageView=(ImageView) convertView.findViewById(R.id.staritem_image);
			convertView.setTag(imageView);
		}else {
			imageView=(ImageView)convertView.getTag();
		}
		// On a 1080x1920 screen this gives a 1080x480 image area, and the network request below
		// asks for that same size.
		imageView.getLayoutParams().width=SolraLixDragonApp.screenwidth;
		imageView.getLayoutParams().height=SolraLixDragonApp.screenheight/4;
		if(!TextUtils.isEmpty(apps.get(position).getAppCoverName())){
			// Cancels any Picasso load still pending on this recycled view, so a late network
			// image cannot replace the asset image.
			Picasso.with(SolraLixDragonApp.app).cancelRequest(imageView);
			loadImage(imageView, apps.get(position).getAppCoverName());
		}else {
			Picasso.with(SolraLixDragonApp.app).load(MiLaUtil.getPictureUrl(apps.get(position).getAppCover(), 
					SolraLixDragonApp.screenwidth, SolraLixDragonApp.screenheight/4,2,80 ,"jpg")).into(imageView);
		}
		return convertView;
	}
	
	/**
	 * Decodes the named asset into a drawable on the calling thread. The stream is closed even if
	 * decoding throws, and an IOException leaves the view's current image as it was.
	 */
	void loadImage(ImageView image,String name){
		AssetManager assetManager=SolraLixDragonApp.app.getAssets();
		try {
			InputStream is=assetManager.open(name);
			try {
				Drawable d=Drawable.createFromStream(is, null);
				image.setImageDrawable(d);
			} finally {
				is.close();
			}
		} catch (IOException e) {
		}
	}
}
