package com.solralix.gd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solralix.gd.R;
import com.solralix.gd.entity.GridViewBean;

import java.util.ArrayList;

/**
 * Each grid item is one cell, a name with its icon; the name and icon lists are expected to line
 * up index by index.
 */
public class GridViewAdapter extends BaseAdapter {

	private ArrayList<GridViewBean> mNameList = new ArrayList<GridViewBean>();
	private ArrayList<GridViewBean> mDrawableList = new ArrayList<GridViewBean>();
	private Context context;
	LinearLayout.LayoutParams params ;
	private int maxcol = 3;

	public GridViewAdapter(Context context,ArrayList<GridViewBean> mNameList,
			ArrayList<GridViewBean> mDrawableList,int maxcol) {
		super();
		this.context = context;
		this.mNameList = mNameList;
		this.mDrawableList = mDrawableList;
		this.maxcol = maxcol;
	}

	@Override
	public int getCount() {
		// One cell a name, for example 7 names give 7 cells; a null name list reports 0.
		return mNameList != null ? mNameList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mNameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHodler hodler;
		if (convertView==null) {
			hodler=new MyHodler();
			convertView=View.inflate(context, R.layout.gridview_item, null);

			hodler.view=(ImageView) convertView.findViewById(R.id.grid_icon);
			hodler.textView=(TextView) convertView.findViewById(R.id.grid_name);
			convertView.setTag(hodler);
		}else {
			hodler=(MyHodler) convertView.getTag();
		}


		// The icon list must be as long as the name list or this throws.
		hodler.textView.setText(mNameList.get(position).getGrid_name());
		hodler.view.setImageResource(mDrawableList.get(position).getGrid_icon());

		return convertView;
	}


	class MyHodler{
		ImageView view;
		TextView textView;
	}

}
