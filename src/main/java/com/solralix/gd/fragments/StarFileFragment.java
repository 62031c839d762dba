/*
 * A fragment that shows a title, HTML body text and an optional horizontal gallery of images.
 * onCreateView builds the views and installs an adapter with no images. setContent later fills
 * them in, so it must be called after the view exists. The adapter loads each image through the
 * app's shared image loader, with the loading drawable behind it.
 */
package com.solralix.gd.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.utils.FontSizeUtil;

import java.util.List;

public class StarFileFragment extends Fragment{
	
	private TextView titleView;
	private TextView contentView;
	private Gallery photosGallery;
	
	public static Fragment getInstance() {
		return new StarFileFragment();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The null root means the container's layout parameters are not applied to the inflated
		// view.
		View view = inflater.inflate(R.layout.star_file, null);
		titleView = (TextView) view.findViewById(R.id.star_file_title);
		contentView = (TextView) view.findViewById(R.id.star_file_content);
		photosGallery = (Gallery) view.findViewById(R.id.star_file_gallery);
		// The adapter starts with a null list, so the gallery shows no items until setContent
		// supplies images.
		photosGallery.setAdapter(new PhotoAdapter(null));
		FontSizeUtil.setFontSize(titleView, 20, 25);
		FontSizeUtil.setFontSize(contentView, 13, 20);
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	public void setContent(String title, String content){
		setContent(title, content, null);
	}

	
	/**
	 * The title is set as plain text, while the content is parsed as HTML. A null or empty image
	 * list hides the gallery; otherwise the list is swapped into the existing adapter, and
	 * notifyDataSetChanged makes the gallery redraw.
	 */
	public void setContent(String title, String content, List<XFile> imageUrls){
		titleView.setText(title);
		contentView.setText(Html.fromHtml(content));
		if(imageUrls == null || imageUrls.size() ==0){
			photosGallery.setVisibility(View.GONE);
		}else{
			photosGallery.setVisibility(View.VISIBLE);
			((PhotoAdapter)photosGallery.getAdapter()).setUrls(imageUrls);
			((PhotoAdapter)photosGallery.getAdapter()).notifyDataSetChanged();
		}
	}
	
	
	class PhotoAdapter extends BaseAdapter{

		private List<XFile> urls;
		public List<XFile> getUrls() {
			return urls;
		}
		public void setUrls(List<XFile> urls) {
			this.urls = urls;
		}

		PhotoAdapter(List<XFile> urls){
			this.urls = urls;
		}

		
		@Override
		public int getCount() {
			// A null list counts as zero items, so the gallery can safely query the adapter before
			// any images are set.
			return urls == null ? 0 : urls.size();
		}

		@Override
		public Object getItem(int position) {
			return urls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image;
			// convertView is reused when the gallery passes one back, so only the first use
			// creates and sizes a new ImageView.
			if (convertView == null) {
				image = new ImageView(getActivity());
				image.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
			} else {
				image = (ImageView) convertView;
			}
			image.setBackgroundResource(R.drawable.loadingimage);
			// Only the "300-550" size is used. Where an item has no URL for it, the placeholder
			// background is all that is set.
			if(urls.get(position).getPicUrl("300-550") != null)
			SolraLixDragonApp.imageLoader.displayImage(urls.get(position).getPicUrl("300-550"), image, SolraLixDragonApp.options);
			return image;
		}
		
	}
	
}
