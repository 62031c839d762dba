/*
 * Feeds a list where each row shows a time string above a grid of drawable images. The outer
 * adapter inflates home_item rows and caches their views in a Holder set as the row's tag. On
 * first bind, each row's GridView gets its own nested ImageAdapter. Later binds of a recycled row
 * swap that adapter's array instead of creating a new one. The constructor fills the item list
 * through testData, so the list starts with ten rows.
 */
package com.solralix.gd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.gd.R;
import com.solralix.gd.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends BaseAdapter {

	private Context mContext;
	
	public HomeAdapter(Context context){
		this.mContext = context;
		testData();
	}
	
	/**
	 * Inner rather than static so it can use the outer mContext to inflate cells. One instance
	 * stays attached to each row's GridView across recycling.
	 */
	class ImageAdapter extends BaseAdapter{

		int[] resId;
		
		public ImageAdapter(int[] res) {
			super();
			this.resId = res;
		}

		@Override
		public int getCount() {
			return resId.length;
		}

		@Override
		public Object getItem(int position) {
			return resId[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.home_image_item, null);
			}
			
			ImageView iv = (ImageView) convertView.findViewById(R.id.home_item_image);
			iv.setImageResource(resId[position]);
			return convertView;
		}
		
		/**
		 * Replacing the array and then calling notifyDataSetChanged makes the grid re-query
		 * getCount and getView, so it draws the new row's images instead of the old row's cells.
		 */
		public void setData(int[] res){
			this.resId = res;
			notifyDataSetChanged();
		}
		
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.home_item, null);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.imageContainer = (GridView) convertView.findViewById(R.id.image_container);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		holder.timeView.setText(items.get(position).time);
		// A recycled row already holds the ImageAdapter from the item it showed before, so only
		// its data is swapped. A freshly inflated row has no adapter yet and gets a new one.
		if (holder.imageContainer.getAdapter() == null) {
			holder.imageContainer.setAdapter(new ImageAdapter(items.get(position).resId));
		}else{
			((ImageAdapter)holder.imageContainer.getAdapter()).setData(items.get(position).resId);
		}
		
		return convertView;
	}
	
	/**
	 * Declared below the constructor, but field initializers run before the constructor body, so
	 * the list exists when testData adds to it.
	 */
	List<ItemData> items = new ArrayList<HomeAdapter.ItemData>();
	class ItemData{
		String time;
		int[] resId;
	}
	
	class Holder{
		GridView imageContainer;
		TextView timeView;
	}
	
	/**
	 * Adds ten items, each stamped with TimeUtil.getNowTime() and holding 1000 copies of the
	 * ic_launcher resource id, so every row's grid has 1000 cells.
	 */
	public void testData(){
		for (int i = 0;i < 10;i++) {
			ItemData item = new ItemData();
			
			item.time = TimeUtil.getNowTime();
			
			item.resId = new int[1000];
			for (int j = 0;j < item.resId.length;j++) {
				item.resId[j] = R.drawable.ic_launcher;
			}
			items.add(item);
		}
	}
	
}
