/*
 * Produces one time_point row per integer in the list and uses that integer as the pixel height of
 * the point_par bar. On pads it also scales the img_item icon by auto_fit_scale, starting from a
 * base size kept in pointwidth.
 */
package com.solralix.gd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;

import java.util.List;

public class TimeAxisAdapter extends BaseAdapter {

	private Context mContext;
	private  List<Integer>pointDatas;
	/**
	 * Base height of img_item, read from the first pad row bound; it stays 0 until then.
	 */
	private int pointwidth;
	
	public TimeAxisAdapter(Context context,List<Integer>datas){
		this.pointDatas=datas;
		this.mContext=context;
	}

    
	@Override
	public int getCount() {
		// A null list counts as empty.
		return pointDatas==null?0:pointDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return pointDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		LinearLayout layout;
		if (view==null) {
			layout=(LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.time_point,null);
		}else {
			layout=(LinearLayout) view;
		}
		ImageView iv=((ImageView)layout.findViewById(R.id.point_par));
		FrameLayout.LayoutParams lp =(FrameLayout.LayoutParams) iv.getLayoutParams();
		lp.height=pointDatas.get(position);
		iv.setLayoutParams(lp);
		if (SolraLixDragonApp.ispad) {
			ImageView ivp=(ImageView) layout.findViewById(R.id.img_item);
			FrameLayout.LayoutParams fl=(FrameLayout.LayoutParams) ivp.getLayoutParams();
			// The base is read only once, so a recycled view whose height was already scaled is
			// not scaled again: a base of 30 at scale 1.5 always gives 45, never 45 and then 67.
			if (pointwidth==0) {
				pointwidth=fl.height;
			}
			fl.height=(int)(pointwidth*SolraLixDragonApp.auto_fit_scale);
			fl.width=(int)(pointwidth*SolraLixDragonApp.auto_fit_scale);
			ivp.setLayoutParams(fl);
		}
		return layout;
	}
}
