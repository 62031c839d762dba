/*
 * Shows a full-screen pager of the media list passed as the "files" extra, opening at "index" with
 * an "n/total" counter. The showlike, like, groupIndex and spid extras are passed to the adapter.
 * sendUnFaveBroastCast posts a local broadcast with the update action.
 */
package com.solralix.gd;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.TextView;

import com.solralix.gd.Analytics.Analytic;
import com.solralix.gd.Analytics.AnalyticBaseFragmentActivity;
import com.solralix.gd.adapter.MediaShowFragmentAdapter;
import com.solralix.gd.entity.XFile;

import java.util.ArrayList;
import java.util.List;

public class PictureDialogActivity extends AnalyticBaseFragmentActivity{
	
	ViewPager pager;
	MediaShowFragmentAdapter adapter;
	TextView tip;
	int groupIndex;
	String spid;
	
	/**
	 * Tracks the selected page, set at start and on every page change.
	 */
	int currentPos = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Analytic.onAnalyticEvent("Image_View_Big");
		setContentView(R.layout.picture_detail);
		final List<XFile> files = (List<XFile>)getIntent().getSerializableExtra("files");
		int index = getIntent().getIntExtra("index", 0);
		groupIndex = getIntent().getIntExtra("groupIndex", 0);
		spid = getIntent().getStringExtra("spid");
		boolean showlike = getIntent().getBooleanExtra("showlike", false);
		boolean islike = getIntent().getBooleanExtra("like", false);
		pager = (ViewPager) findViewById(R.id.vPager);
		adapter = new MediaShowFragmentAdapter(getSupportFragmentManager(), this, showlike, islike, groupIndex, spid);
		adapter.setData((ArrayList<XFile>) files);
		pager.setAdapter(adapter);
		pager.setCurrentItem(index);
		
		tip = (TextView) findViewById(R.id.tip);
		// The counter is one-based, so index 0 of 5 files reads "1/5".
		tip.setText((index+1)+"/"+files.size());
		currentPos = index;
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				tip.setText((index+1)+"/"+files.size());
				currentPos = index;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	


	/**
	 * The broadcast stays within this app through LocalBroadcastManager and carries no extras.
	 */
	public void sendUnFaveBroastCast() {
		Intent intent = new Intent();
		intent.setAction("com.solralix.update.action");
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(
				intent);

	}

}
