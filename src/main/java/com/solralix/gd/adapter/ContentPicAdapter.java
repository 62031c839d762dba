/*
 * Shows a horizontal strip of XFile thumbnails, images or videos, for a HorizontalListView. For
 * each item it takes the picture stored under "300-150", for a video from its first media detail.
 * It fixes the ImageView height at two fifths of the screen height, scales the width by the same
 * factor, and loads a matching sized URL from MiLaUtil through Picasso. When the list holds
 * exactly one file, notifyDataSetChanged also sets the strip's own width from that picture. The
 * ImageView bound at position 0 is kept for getfImage.
 */
package com.solralix.gd.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.entity.MediaEntity;
import com.solralix.gd.entity.RPicture;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.utils.Utils;
import com.solralix.gifview.GifView;
import com.solralix.mila.ui.MiLaUtil;
import com.solralix.widget.HorizontalListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ContentPicAdapter extends BaseAdapter{
	private ArrayList<XFile> files=null;
	/**
	 * Set whenever position 0 is bound; null until the first such bind.
	 */
	private ImageView fImageView;
	private HorizontalListView hListView;
	public ContentPicAdapter(ArrayList<XFile> files,HorizontalListView hListView) {
		super();
		this.files = files;
		this.hListView = hListView;
	}

	public ImageView getfImage() {
		return fImageView;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.content_pic_item, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.content_pic_item);
			holder.videoIcon = (ImageView) convertView.findViewById(R.id.video_icon);
			holder.gifView = (GifView) convertView.findViewById(R.id.image_gif);
			
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		XFile file = files.get(position);
		// Video rows show the play icon; the cast requires every FILETYPE_VIDEO file to be a
		// MediaEntity.
		if (file.getmType()==XFile.FILETYPE_VIDEO) {
			
			holder.gifView.setVisibility(View.GONE);
			holder.imageView.setVisibility(View.VISIBLE);
			holder.videoIcon.setVisibility(View.VISIBLE);
			MediaEntity ve = (MediaEntity) file;
			// With no media details nothing is loaded, so a recycled view keeps its previous size
			// and picture.
			if (ve.getMediaDetails().size()>0) {
				RPicture picture = ve.getMediaDetails().get(0).getMediaInfoHashMap().get("300-150");
				setImageSize(picture, holder.imageView, ve.getMediaDetails().get(0).getMid());
			}
		}else {
			
			holder.videoIcon.setVisibility(View.GONE);
			
				// The GifView is hidden in both branches; only the ImageView displays content.
				holder.gifView.setVisibility(View.GONE);
				holder.imageView.setVisibility(View.VISIBLE);
				
				RPicture picture = file.getRPicture("300-150");
				setImageSize(picture, holder.imageView, file.getMid());
			
			
			
		}
		
		if (position == 0) {
			fImageView = holder.imageView;
		}
		
		return convertView;
	}
	
	class Holder{
		ImageView imageView,videoIcon;
		GifView gifView;
	}
	private void setImageSize(RPicture picture,ImageView imageView,String mid){
		// With no picture the ImageView is left untouched, as in the empty-details case.
		if (picture!=null) {
		int pHeight = picture.getHeight();
		int pWidth = picture.getWidth();	

		// Integer division runs first, e.g. a screen height of 1920 gives 1920/5*2 = 768.
		int vHeight = SolraLixDragonApp.screenheight/5*2;	
		int vWidth = SolraLixDragonApp.screenheight/5*2;
		
		//由于高比较大进行高的适配
		float postScale = (float)(0.0 + pHeight)/(float)(0.0 + vHeight);
  	  	// Width shrinks by the same factor as height. Example: a 600x300 picture with vHeight 768
  	  	// gives postScale 300/768 = 0.390625, so the width becomes 1536 before the cap below.
  	  	vWidth = (int) ((pWidth/postScale));
  	  	
  	  	// Caps the width at the screen width minus 26 dp.
  	  	if(vWidth>SolraLixDragonApp.screenwidth-Utils.dip2px(SolraLixDragonApp.app, 26)){
  	  		vWidth = SolraLixDragonApp.screenwidth-Utils.dip2px(SolraLixDragonApp.app, 26);
  	  	}
		
		imageView.getLayoutParams().width = vWidth;
		imageView.getLayoutParams().height = vHeight;
		
		
		// Requests an image at the computed box size; mid must be a numeric string or parseLong
		// throws.
		Picasso.with(SolraLixDragonApp.app).load(MiLaUtil.getPictureUrl(Long.parseLong(mid),vWidth,vHeight, 2, 80, "jpg")).into(imageView);
		
		}
	}
	@Override
	public void notifyDataSetChanged() {
		// Only a single-item list resizes the strip; with zero or several items its width is left
		// as it is.
		if (files!=null&&files.size()==1) {
			if (hListView!=null) {
				setHListWidthSize();
			}
		}
		super.notifyDataSetChanged();
	}
	private void setHListWidthSize(){
		RPicture picture = null;
		XFile file =files.get(0);
		if (file.getmType()==XFile.FILETYPE_VIDEO) {
			MediaEntity ve = (MediaEntity) file;
			if (ve.getMediaDetails().size()>0) {
				picture = ve.getMediaDetails().get(0).getMediaInfoHashMap().get("300-150");
			}
		}else {
			picture = file.getRPicture("300-150");
		}
		if (picture!=null) {
		int pHeight = picture.getHeight();
		int pWidth = picture.getWidth();	

		int vHeight = SolraLixDragonApp.screenheight/5*2;	
		int vWidth = SolraLixDragonApp.screenheight/5*2;
		
		//由于高比较大进行高的适配
		float postScale = (float)(0.0 + pHeight)/(float)(0.0 + vHeight);
  	  	// Adds 6 dp to the scaled width. If the result passes the screen width minus 6 dp, the
  	  	// strip takes the full screen width instead.
  	  	vWidth = (int) ((pWidth/postScale))+Utils.dip2px(SolraLixDragonApp.app, 6);
  	  	
  	  	if(vWidth>SolraLixDragonApp.screenwidth-Utils.dip2px(SolraLixDragonApp.app, 6)){
  	  		vWidth = SolraLixDragonApp.screenwidth;
  	  	}
  	  	// Sets the strip's width directly; the super.notifyDataSetChanged call that follows
  	  	// triggers the rebind.
  	  	hListView.getLayoutParams().width = vWidth;
		}
	}
}
