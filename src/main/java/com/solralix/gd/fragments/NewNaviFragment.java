/*
 * Lays out a page of icon tiles from the `Page` passed in the arguments under "page". Each tile
 * gets its title, text and image, plus a badge taken from `SolraLixDragonApp.newnums`. Two
 * receivers act on the laid-out container: "anim.do" flips one random tile, and "newnum.refresh"
 * re-reads badges and copies updated tabs onto the icons. Tiles and icons are matched by index
 * throughout, so container child i always belongs to `page.getIcons().get(i)`. The receivers are
 * registered in `onCreateView` and unregistered in `onDestroyView`.
 */
package com.solralix.gd.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solralix.gd.Analytics.Analytic;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.Icon;
import com.solralix.gd.entity.Page;
import com.solralix.gd.entity.WebTab;
import com.solralix.gd.utils.LayoutUtil;

import java.util.Random;

public class NewNaviFragment extends Fragment{
	private Page page;
	View v;
	
	public static NaviFragment newInstance(Bundle data){
		return new NaviFragment();
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// `getArguments()` must be non-null and carry a `Page` under "page". Every later method
		// reads its icons.
		page = (Page)getArguments().get("page");
		Log.d("fragment", "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Animation[] animations = null;
		int w = getResources().getDisplayMetrics().widthPixels, h = getResources().getDisplayMetrics().heightPixels;
		v = inflater.inflate(R.layout.newboard_frag, null);
		RelativeLayout con = (RelativeLayout) v.findViewById(R.id.container);
		ArrayList<Icon> icons = page.getIcons();
		int[][] pageSize = new int[1][1];
		// The layout is built for two thirds of the screen width (e.g. 1080 px wide → 720) and the
		// full height. `pageSize` is a 1×1 array passed in and is not read again here.
		View[] con_views = LayoutUtil.makePage(getActivity(), getResources().getConfiguration().orientation, w * 2 / 3, h, con, icons, pageSize);
		for (int i = 0; i < con_views.length; ++i) {
			View v_tmp = con_views[i];
			if (false && animations[i] != null) 
				v_tmp.startAnimation(animations[i]);
			final ImageView img = (ImageView) v_tmp.findViewById(R.id.img);
			TextView txt = (TextView)v_tmp.findViewById(R.id.txt);
			TextView txt1 = (TextView) v_tmp.findViewById(R.id.txt1);
			TextView newnum =   (TextView) v_tmp.findViewById(R.id.newnum);
			// View i is paired with icon i, so the views returned by `makePage` are taken to be in
			// icon order.
			Icon icon = page.getIcons().get(i);
			txt.setText(icon.getTitle());
			txt1.setText(icon.getTxt());
			String url = icon.getImageValue();
			img.setTag(url);
			// Badge rule, repeated in `refreshIcons` and `onConfigurationChanged`: a missing or
			// non-positive count hides the badge, 1–99 shows the number, and anything above 99
			// shows "N". Example: 7 → "7", 150 → "N".
			Integer num = SolraLixDragonApp.newnums.get(icon.getSidInt());
			if (num!=null&&num>0) {
				newnum.setVisibility(View.VISIBLE);
				newnum.setVisibility(View.VISIBLE);
				if (num>99) {
					newnum.setText("N");
				}else {
					newnum.setText(String.valueOf(num)); 
				}
			}else {
				newnum.setVisibility(View.GONE);
			}
			SolraLixDragonApp.imageLoader.displayImage(url, img, SolraLixDragonApp.options);
			v_tmp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Analytic.onAnalyticEvent("square_click");
				}
			});
			
		}
		// Registered on each view creation and unregistered in `onDestroyView`, so each
		// registration is balanced by one unregistration.
		getActivity().registerReceiver(animReceiver, new IntentFilter("anim.do"));
		getActivity().registerReceiver(newnumReceiver, new IntentFilter("newnum.refresh"));
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d("fragment", "onSaveInstanceState");
		outState.putInt("flag", 1);
	}
	
	
	private BroadcastReceiver animReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			Random random = new Random();
			// `nextInt` needs a positive bound, so the container must have at least one child. The
			// chosen tile stretches vertically from zero over the first 500 ms. A shrink to zero
			// starts at 500 ms and lasts another 500 ms. Both scale about the tile's centre and
			// leave its width unchanged.
			RelativeLayout con = (RelativeLayout) getView().findViewById(R.id.container);
			int index = random.nextInt(con.getChildCount());
			View view = con.getChildAt(index);
			ScaleAnimation narrowAni = new ScaleAnimation(1, 1, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			ScaleAnimation expandAni = new ScaleAnimation(1, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			narrowAni.setDuration(500);
			narrowAni.setStartOffset(500);
			expandAni.setDuration(500);
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(narrowAni);
			set.addAnimation(expandAni);
			view.startAnimation(set);
		}
	};
	
	
public void refreshIcons() {
		
		// Reads the tiles already in the container rather than rebuilding them. The icon list must
		// have at least as many entries as the container has children.
		RelativeLayout con = (RelativeLayout) getView().findViewById(R.id.container);
		
		View[] con_views = new View[con.getChildCount()];
		for (int i = 0; i < con_views.length; ++i) {
			con_views[i] = con.getChildAt(i);
		}
		for (int i = 0; i < con_views.length; ++i) {
			View v_tmp = con_views[i];
			TextView newnum =   (TextView) v_tmp.findViewById(R.id.newnum);
			Icon icon = page.getIcons().get(i);
			Integer num = SolraLixDragonApp.newnums.get(icon.getSidInt());
			if (num!=null&&num>0) {
				newnum.setVisibility(View.VISIBLE);
				newnum.setVisibility(View.VISIBLE);
				if (num>99) {
					newnum.setText("N");
				}else {
					newnum.setText(String.valueOf(num)); 
				}
			}else {
				newnum.setVisibility(View.GONE);
			}
			// Tabs are copied onto the icon only when the app-wide map holds a non-empty list for
			// its id, so an empty or missing entry leaves the icon's current tabs unchanged.
			java.util.ArrayList<WebTab> tabs = SolraLixDragonApp.tabmap.get(icon.getId());
			if (tabs!=null&&tabs.size()>0) {
				icon.setTabs(tabs);
			}
		}
	}
	
private BroadcastReceiver newnumReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			refreshIcons();
		}
	};
	
	
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d("fragment", "onConfigurationChanged");
		RelativeLayout con = (RelativeLayout) getView().findViewById(R.id.container);
		
		View[] con_views = new View[con.getChildCount()];
		for (int i = 0; i < con_views.length; ++i) {
			con_views[i] = con.getChildAt(i);
		}
		int w = getResources().getDisplayMetrics().widthPixels, h = getResources().getDisplayMetrics().heightPixels;
		// Unlike `onCreateView`, the existing tiles are re-laid-out using the full screen width.
		// The returned animations may be null or contain null entries, which is why both are
		// checked before use.
		Animation[] animations = LayoutUtil.remakePage(getActivity(), getResources().getConfiguration().orientation, w, h, con, con_views, page.getIcons());
		
		
		
		for (int i = 0; i < con_views.length; ++i) {
			View v_tmp = con_views[i];
			if (animations != null && animations[i] != null) 
				v_tmp.startAnimation(animations[i]);
			ImageView img = (ImageView) v_tmp.findViewById(R.id.img);
			TextView txt = (TextView)v_tmp.findViewById(R.id.txt);
			TextView txt1 = (TextView) v_tmp.findViewById(R.id.txt1);
			TextView newnum =   (TextView) v_tmp.findViewById(R.id.newnum);
			Icon icon = page.getIcons().get(i);
			txt.setText(icon.getTitle());
			txt1.setText(icon.getTxt());
			String url = icon.getImageValue();
			img.setTag(url);
			Integer num = SolraLixDragonApp.newnums.get(icon.getSidInt());
			if (num!=null&&num>0) {
				newnum.setVisibility(View.VISIBLE);
				newnum.setVisibility(View.VISIBLE);
				if (num>99) {
					newnum.setText("N");
				}else {
					newnum.setText(String.valueOf(num)); 
				}
			}else {
				newnum.setVisibility(View.GONE);
			}
			SolraLixDragonApp.imageLoader.displayImage(url, img, SolraLixDragonApp.options);
			v_tmp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Analytic.onAnalyticEvent("square_click");
				}
			});
			
		}
		
		// After the tiles are repopulated, the whole container rotates from -90° back to 0° over
		// 700 ms.
		RotateAnimation rotateAnimation = new RotateAnimation(-90, 0);
		rotateAnimation.setDuration(700);
		con.startAnimation(rotateAnimation);
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// These two calls pair with the registrations at the end of `onCreateView`.
		getActivity().unregisterReceiver(animReceiver);
		getActivity().unregisterReceiver(newnumReceiver);
	}
	
}
