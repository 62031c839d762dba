/*
 * Base activity for a two-pane navigation screen with a left menu panel and a right content panel.
 * The right panel slides aside while the menu fades in, and a ViewPager of pages stays linked both
 * ways with a SeekBar. initNaviView must run after a content view holding these ids is set, since
 * it looks the views up and sizes the panels from SolraLixDragonApp.screenwidth. showLeft opens
 * the menu and starts a GetPagesTask, whose result refills the pages list read by the
 * BoardAdapter, resets the SeekBar and starts NewsService. showRight reverses the opening
 * animation, and the back key opens the menu before offering to quit.
 */
package com.solralix.gd;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solralix.gd.Analytics.AnalyticBaseFragmentActivity;
import com.solralix.gd.adapter.BoardAdapter;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.Page;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.Utils;
import com.solralix.service.NewsService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewNaviActivity extends AnalyticBaseFragmentActivity {
	protected  View left_layout;
	protected  View right_layout;
	protected  View mask;
	/**
	 * True while the left menu is open or opening; showRight returns early when it is false, and
	 * onKeyDown uses it to choose between opening the menu and quitting.
	 */
	protected boolean showLeft;
	private SeekBar seekBar;
	private TextView bubble,rankbubble,menu_bubble;
	
	private DisplayImageOptions options;
	private BoardAdapter adapter;
	private ViewPager viewPager;
	/**
	 * Passed to the adapter in initNaviView; GetPagesTask refills this same instance with clear
	 * and addAll rather than assigning a new list.
	 */
	private ArrayList<Page> pages = new ArrayList<Page>();
	private ImageView seekbg;
	private GestureDetector mGestureDetector;
	private static final int SWIPE_MIN_DISTANCE = 60;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.options = new DisplayImageOptions.Builder().showStubImage(R.drawable.loadingimage).showImageForEmptyUri(R.drawable.loadingimage)
		.cacheInMemory().cacheOnDisc().build();
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	protected void initNaviView(){

		left_layout = findViewById(R.id.left_layout);
		right_layout = findViewById(R.id.right_layout);
		mask = findViewById(R.id.mask);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		seekbg = (ImageView) findViewById(R.id.seekbg);
		adapter = new BoardAdapter(getSupportFragmentManager());
		adapter.setPages(pages);
		
		// Panel widths follow the screen width: with 1080 the menu is 720, the content 1080 and
		// the mask 360. For the menu the multiplication comes first, so 1000 gives 666.
		ViewGroup.LayoutParams naviparams = left_layout.getLayoutParams();
		naviparams.width = SolraLixDragonApp.screenwidth*2/3;
		left_layout.setLayoutParams(naviparams);
		
		ViewGroup.LayoutParams rightlp = right_layout.getLayoutParams();
		rightlp.width = SolraLixDragonApp.screenwidth;
		right_layout.setLayoutParams(rightlp);
		
		ViewGroup.LayoutParams masklp = mask.getLayoutParams();
		masklp.width = SolraLixDragonApp.screenwidth/3;
		mask.setLayoutParams(masklp);
		
		// Tapping the mask, the strip not covered by the menu, closes the menu.
		mask.setOnClickListener(new android.view.View.OnClickListener() {
			
			public void onClick(View v) {
				showRight();
			}
		});
		
		viewPager.setAdapter(adapter);
		seekbg.post(new Runnable() {
			
			@Override
			public void run() {
				Rect frame = new Rect();
				Window window = getWindow();
				window.getDecorView().getWindowVisibleDisplayFrame(frame);
			}
		});
		// Each page selection moves the SeekBar to the same index, which keeps the bar in step
		// when the user swipes.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			public void onPageSelected(int pos) {
				seekBar.setProgress(pos);
			}
			
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		// At this point the maximum reflects whatever pages holds; onPostExecute sets it again
		// once pages load.
		seekBar.setMax(adapter.getCount());
		
		Drawable draw = getResources().getDrawable(R.drawable.renren_connect);
		draw.setBounds(new Rect(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight()));
		seekBar.setThumb(getResources().getDrawable(R.drawable.icon));
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			private int pos;
			private boolean touch = false;
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// pos records every progress change, including changes made from onPageSelected,
				// so it always holds the last bar position.
				pos = progress;
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				touch = true;
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// only jump the pager when the user dragged the bar
				if(touch){
					viewPager.setCurrentItem(pos);
				}
				// Cleared after every drag so the next drag starts from a known state.
				touch = false;
			}
		});
		findViewById(R.id.setting).setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		
	}
	public void showLeft() {
		showLeft = true;
		// The menu width is re-applied on each opening, using the same two-thirds rule as
		// initNaviView.
		ViewGroup.LayoutParams leftlp = left_layout.getLayoutParams();
		leftlp.width = SolraLixDragonApp.screenwidth*2/3;
		left_layout.setLayoutParams(leftlp);
		int screenwidth = SolraLixDragonApp.screenwidth;
		// Slides the content from x 0 to two thirds of the screen width in pixels, with y
		// unchanged; 1080 gives 720.0. Float division keeps the fraction, so 1000 gives 666.67
		// here, while the layout width is 666.
		final TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, screenwidth*2/3.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		anim.setDuration(200);
		final Animation alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
		alpha.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		right_layout.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			// The menu fades in and the mask appears only after the content has finished moving
			// aside.
			@Override
			public void onAnimationEnd(Animation animation) {
				right_layout.clearAnimation();
				left_layout.startAnimation(alpha);
				left_layout.setVisibility(View.VISIBLE);
				mask.setVisibility(View.VISIBLE);
			}
		});
		
		// Each opening of the menu starts a new page fetch.
		new GetPagesTask().executeA(null, null);
	}
	
	public void showRight(){
		// Ignored while the menu is closed, so mask taps or repeated calls do not replay the
		// closing animation.
		if(!showLeft) return;
		// This width comes from the display metrics, while showLeft uses
		// SolraLixDragonApp.screenwidth. The two slide distances match only when these values are
		// equal.
		int screenwidth =getResources().getDisplayMetrics().widthPixels;
		// Reverse of the opening slide: from two thirds of the width back to x 0 over the same 200
		// ms.
		final TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, screenwidth*2/3.0f, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		anim.setDuration(200);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
		});
		
		final Animation alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
		alpha.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			// Closing runs in the opposite order to opening: the menu fades out first, then the
			// menu and mask are hidden, and only then does the content slide back.
			@Override
			public void onAnimationEnd(Animation animation) {
				left_layout.setVisibility(View.GONE);
				mask.setVisibility(View.GONE);
				right_layout.startAnimation(anim);
			}
			
		});
		
		left_layout.startAnimation(alpha);
		
		// Cleared at once, before the animations end, so a second call during the fade stops at
		// the guard.
		showLeft = false;
	}
	
	protected void onPause() {
		
		super.onPause();
		
	};
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the menu when it is closed. When it is open and no fragment is on the back
		// stack, it shows the quit dialog instead. In every other case the default handling runs.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(!showLeft){
				showLeft();
				return true;
			}else{
				int count = getSupportFragmentManager().getBackStackEntryCount();
				if(count==0){
					DialogMag.buildQuitDialog(this, System.currentTimeMillis());
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void readAppPackInfo(){
		ApplicationInfo appInfo;
		try {
			appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			Constants.PACKAGENAME = appInfo.metaData.getString("UMENG_CHANNEL");
			Constants.PID = appInfo.metaData.getString("starpid");
			if (Constants.PID!=null) {
				Constants.PID = Constants.PID.substring(1);
			}
			Constants.WEIXINKEY = appInfo.metaData.getString("wxkey");
			Constants.NAME = appInfo.metaData.getString("starname");
			System.out.println(Constants.PACKAGENAME+"  "+Constants.PID+" "+Constants.NAME);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		File mydir = new File(Utils.getBaseFilePath());
		if (!mydir.exists()) {
			mydir.mkdir();
		}
	}

	
	/**
	 * Loads the page list: doInBackground returns getPages, and onPostExecute replaces the shown
	 * pages with that list.
	 */
	private class GetPagesTask extends AsyncTask<Void, ArrayList<Page>, ArrayList<Page>>{
		
		public GetPagesTask () {
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onProgressUpdate(ArrayList<Page>... values) {
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(ArrayList<Page> rslt ) {
			super.onPostExecute(rslt);
			// Contents are replaced in place on the list the adapter holds, then the adapter is
			// notified.
			pages.clear();
			pages.addAll(rslt);
			adapter.notifyDataSetChanged();
			
			// The bar's maximum becomes the new page count and progress returns to 0. The
			// ViewPager's current item is not changed here.
			seekBar.setMax(adapter.getCount());
			seekBar.setProgress(0);
			// When the first page's timeline has a non-empty image URL, that image is loaded into
			// the SeekBar background, and the URL is stored as the view's tag.
			if(pages.size()>0&&!TextUtils.isEmpty(pages.get(0).getTimeline().getImageValue())){
				seekbg.setTag(pages.get(0).getTimeline().getImageValue());
				SolraLixDragonApp.imageLoader.displayImage(pages.get(0).getTimeline().getImageValue(), seekbg, SolraLixDragonApp.options);
			}
			
			// NewsService is started after every completed load.
			Intent it = new  Intent(SolraLixDragonApp.app, NewsService.class);
	        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startService(it);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected ArrayList<Page> doInBackground(Void... params) {
			return getPages();
		}
		
		/**
		 * Pages come from up to three sources. The first request's pages are published at once,
		 * and the second request replaces them only when it yields pages of its own. bundled
		 * assets/default.json is read only when both requests are empty. For example, 3 pages and
		 * then 0 keeps the 3, while 3 and then 5 returns the 5.
		 */
		private ArrayList<Page> getPages(){
			ArrayList<Page> result = new ArrayList<Page>();
			HashMap<String, String> paras = new HashMap<String,String>();
			String url = "http://apiv3.example/star/init-square.json";
			// pid and name are read from the static Constants fields as they stand when the task
			// runs.
			paras.put("pid", Constants.PID);
			paras.put("name", Constants.NAME);
			url = ServerStub.buildURL(paras, url);
			JSONObject json = ServerStub.JSONRequest(url, false, true);
			parseJSON(result, json);
			if(result.size()>0){
				publishProgress(result);
			}
			
			json = ServerStub.JSONRequest(url, true, false);
			
			ArrayList<Page> temp = new ArrayList<Page>();
			parseJSON(temp, json);
			if(temp.size()>0){
				result.clear();
				result.addAll(temp);
			}
			
			if(result.size()==0){
				try {
					InputStream is = getAssets().open("default.json");
					byte[] data = Utils.read(is);
					json = new JSONObject(new String(data,"UTF-8"));
					parseJSON(result, json);
				} catch (Exception e) {
				}
			}
			return result;
		}

		/**
		 * Expects an object holding "attachment", which holds a "pages" array. A null json or a
		 * missing level adds nothing. Pages are appended, and every caller passes a list that is
		 * empty at that point.
		 */
		private void parseJSON(ArrayList<Page> result, JSONObject json) {
			if(json!=null) json = json.optJSONObject("attachment");
			if(json!=null){
				JSONArray jsonArray = json.optJSONArray("pages");
				if (jsonArray!=null) {
					int len = jsonArray.length();
					for(int i = 0;i<len;i++){
						JSONObject oneObject = jsonArray.optJSONObject(i);
						Page one = new Page();
						one.fillThis(oneObject);
						result.add(one);
					}
				}
			}
		}
	}
	
}
