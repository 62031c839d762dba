/*
 * Shows one user's album photos full-screen in a swipeable pager, built from a version, a count, a
 * start index and a user id passed in the launching intent. Each page URL comes from
 * MusicConfigs.getImageUrl(version, i, uid), and the photos list backs the adapter, so it is
 * refilled in place and the adapter notified whenever the album changes. Save, delete and
 * set-as-wallpaper all go through one lazily created PictureActionUtil. A delete reports back
 * through pictureUI.deleteAction, which reloads the list or closes the screen, then sends a local
 * update broadcast. The callAct touch handler toggles between the logo and the download controls,
 * which also fade out by themselves five seconds after being shown.
 */
package com.solralix.gd;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.solralix.gd.Analytics.AnalyticBaseFragmentActivity;
import com.solralix.gd.data.AlbumsData;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.fragments.AlbumsItemFragment;
import com.solralix.gd.http.task.GetAlbumsInfoTask;
import com.solralix.gd.utils.MusicConfigs;
import com.solralix.gd.utils.PictureActionUtil;

import java.util.List;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;
import ru.truba.touchgallery.TouchView.TouchImageView;

public class MusicAlbumsActivity extends AnalyticBaseFragmentActivity{
	/**
	 * version, length, index and uid start from the intent extras and are overwritten by
	 * deleteAction, so saveImage and deleteImage always build from the latest version.
	 */
	private int version;
	private int length;
	private int index;
	private String uid;
	private UrlPagerAdapter adapter;
	
	View download;
	View del;
	GalleryViewPager pager;
	TextView tip;
	PictureActionUtil pictureAction;
	GetAlbumsInfoTask mAlbumsInfoTask;
	
	
	View musicAlbumsLogo;//音乐专辑的logo
	View downloadContainer;//下载等容器
	
	View setScreenWall;// 设为墙纸

	/**
	 * Updated by onPageSelected only; saveImage declares a local of the same name and reads the
	 * pager directly.
	 */
	int currentPos = 0;
	/**
	 * ArrayList here is the project's com.solralix.gd.entity class, not java.util's. The same list
	 * object is handed to the adapter, so it is cleared and refilled rather than reassigned.
	 */
	List<String> photos = new ArrayList<String>();
	
	Animation alphaIn = null;
	Animation alphaOut = null;
	
	// Toggles between the album logo and the download controls on touch
	AlbumsItemFragment.CallActivity callAct = new AlbumsItemFragment.CallActivity() {
		@Override
		public void onTouch() {
			// Both animations load lazily on the first touch, whichever branch it takes.
			if (alphaIn == null) {
				alphaIn = AnimationUtils.loadAnimation(SolraLixDragonApp.app, R.anim.alpha_in);
			}
			
			if (alphaOut == null) {
				alphaOut = AnimationUtils.loadAnimation(SolraLixDragonApp.app, R.anim.alpha_out);
			}
			
			// The listener is set on every touch; when the fade-out ends the controls are
			// hidden and the logo comes back, so the next touch takes the show branch again.
			alphaOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {
					downloadContainer.setVisibility(View.GONE);
					musicAlbumsLogo.setVisibility(View.VISIBLE);
				}
			});
			
			// The logo's visibility picks the branch: if the logo is visible the controls are
			// hidden, so show them and restart the five-second auto-hide; otherwise fade them out
			// now and let the listener above bring the logo back.
			if (musicAlbumsLogo.getVisibility()==View.VISIBLE) {
				musicAlbumsLogo.setVisibility(View.GONE);
				downloadContainer.setVisibility(View.VISIBLE);
				
				downloadContainer.setAnimation(alphaIn);
				downloadContainer.startAnimation(alphaIn);
				// Removing before posting keeps at most one pending hide, so showing the controls
				// again restarts the five seconds instead of queueing several fade-outs.
				downloadContainer.removeCallbacks(animRunnable);
				downloadContainer.postDelayed(animRunnable, 5*1000);
			}else {
				downloadContainer.clearAnimation();
				downloadContainer.setAnimation(alphaOut);
				downloadContainer.startAnimation(alphaOut);
			}
		}
	};
	
	//5s后消失
	Runnable animRunnable = new Runnable() {
		@Override
		public void run()
		{
			downloadContainer.clearAnimation();
			downloadContainer.setAnimation(alphaOut);
			downloadContainer.startAnimation(alphaOut);
		}
	};
	PictureActionUtil.PictureActionUIInterface pictureUI = new PictureActionUtil.PictureActionUIInterface() {
		@Override
		public void likeAction() {
			
		}
		
		@Override
		public void deleteAction(AlbumsData albumsInfo) {
			// A length of 0 means the last photo was removed: the screen closes, and the update
			// broadcast still goes out.
			if (albumsInfo.getLength()==0) {
				finish();
				Intent intent = new Intent("com.solralix.update.action");
				LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
			}else {
				version = albumsInfo.getVersion();
				
				length = albumsInfo.getLength();
				// the deleted page is the one on screen, which a swipe may have moved from the opened one
				index = pager.getCurrentItem();
				photos.clear();
				// URLs are rebuilt from the new version and length because both change after a
				// delete; notifying the adapter makes it re-read the same list.
				for (int i = 0; i < albumsInfo.getLength(); i++) {
					photos.add(MusicConfigs.getImageUrl(albumsInfo.getVersion(),i, uid));
				}
				adapter.notifyDataSetChanged();
				
				// Example: with 5 photos and the last one (index 4) deleted, the list now has 4,
				// so index 4 is past the end and the pager moves to 3. Otherwise the index is
				// still valid, the next photo now sits there, and the counter is set directly.
				if (index == photos.size()) {
					pager.setCurrentItem(photos.size()-1);
				}else {
					pager.setCurrentItem(index);
					tip.setText((index+1)+"/"+photos.size());
				}
				adapter.notifyDataSetChanged();
				// Clears the overlay that deleteImage showed.
				hideProgress();
				Intent intent = new Intent("com.solralix.update.action");
				LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.picture_);
		Intent mIntent = getIntent();
		version = mIntent.getIntExtra("version", 0);
		length = mIntent.getIntExtra("length", 0);
		index = mIntent.getIntExtra("index",0);
		// uid is dereferenced below without a null check, so the intent must carry it.
		uid = mIntent.getStringExtra("uid");
		
		pager = (GalleryViewPager) findViewById(R.id.vPager);
		pager.setOffscreenPageLimit(1);
		
		tip =(TextView) findViewById(R.id.tip);
		download = findViewById(R.id.download);
		del = findViewById(R.id.del);
		
		setScreenWall = findViewById(R.id.set_srceen_layout);
		setScreenWall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (pictureAction==null) {
					// Created on first use by any of the three actions; all of them share this
					// instance and its pictureUI callback.
					pictureAction = new PictureActionUtil(MusicAlbumsActivity.this, pictureUI);;
				}
				pictureAction.setScreenWall(findViewById(R.id.comment_layout),getCurrentBitmap());				
			}
		});
		
		// Delete is offered only when the album's uid matches the signed-in user's id.
		if (uid.equals(SolraLixDragonApp.user.getId())) {
			del.setVisibility(View.VISIBLE);
		}else {
			del.setVisibility(View.GONE);
		}
		
		download.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveImage();
			}
		});
		del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(MusicAlbumsActivity.this)
				.setTitle(R.string.del_sure)
				.setMessage(R.string.del_sure)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteImage();
					}
				}).setNegativeButton(R.string.cancel,null)
				.create().show();
			}
		});
		// Example: version 3, length 4 yields four URLs for positions 0 to 3, and with index 1 the
		// counter reads "2/4".
		for (int i = 0; i < length; i++) {
			photos.add(MusicConfigs.getImageUrl(version, i, uid));
		}
		adapter=new UrlPagerAdapter(this, photos);
		pager.setAdapter(adapter);
		tip.setText((index+1)+"/"+photos.size());
		pager.setCurrentItem(index);
		// Attached after the first setCurrentItem, so that selection does not reach this listener;
		// that is why the counter is set by hand just above and currentPos stays 0 until the first
		// swipe.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				currentPos = position;
				if (uid.equals(SolraLixDragonApp.user.getId())) {
					del.setVisibility(View.VISIBLE);
				}else {
					del.setVisibility(View.GONE);
				}
				tip.setText((position+1)+"/"+photos.size());
				tip.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
		
		
		
		//添加音乐专辑,下载logo
		musicAlbumsLogo = findViewById(R.id.music_albums_logo);
		// The screen opens in the "controls shown" state; no auto-hide is scheduled here, so the
		// controls stay until the first toggle.
		musicAlbumsLogo.setVisibility(View.GONE);//设置不可见的
		downloadContainer = findViewById(R.id.download_container);	
		downloadContainer.setVisibility(View.VISIBLE);//设置可见
		pager.setPageTransformer(true, new ZoomOutPageTransformer());
	}
	
	/**
	 * Returns the bitmap of the page GalleryViewPager tracks as current, or null when there is no
	 * view, no bitmap, or a recycled one; setScreenWall receives that null as is.
	 */
	private Bitmap getCurrentBitmap() {
		TouchImageView currentView = pager.mCurrentView;
		if(currentView != null && currentView.showBitmap != null && !currentView.showBitmap.isRecycled()) {
			return currentView.showBitmap;
		}
		return null;
	}
	
	private void showProgress(String dialogTxt) {
		findViewById(R.id.progress).setVisibility(View.VISIBLE);
		TextView tv = (TextView) findViewById(R.id.progresstxt);
		tv.setVisibility(View.VISIBLE);
		tv.setText(dialogTxt);
	}
	private void hideProgress() {
		findViewById(R.id.progress).setVisibility(View.GONE);
		TextView tv = (TextView) findViewById(R.id.progresstxt);
		tv.setVisibility(View.GONE);
	}
	
	private void saveImage() {
		if (pictureAction==null) {
			pictureAction = new PictureActionUtil(this, pictureUI);
		}
		// Reads the pager's position directly; this local hides the currentPos field.
		int currentPos = pager.getCurrentItem();
		String imageUrl = MusicConfigs.getImageUrl(version, currentPos, uid);
		pictureAction.save(imageUrl);
	}
	private void deleteImage() {
		if (pictureAction==null) {
			pictureAction = new PictureActionUtil(this, pictureUI);
		}
		// Passes the on-screen position and current version; the result comes back through
		// pictureUI.deleteAction, which hides the progress overlay shown next.
		pictureAction.delete(pager.getCurrentItem(), version);
		showProgress("正在删除图片...");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a task still in RUNNING state is cancelled with interruption and cleared.
		if (mAlbumsInfoTask!=null) {
			if (mAlbumsInfoTask.getStatus()==AsyncTask.Status.RUNNING) {
				mAlbumsInfoTask.cancel(true);
				mAlbumsInfoTask = null;
			}
		}
		if (pictureAction!=null) {
			// Called on the shared helper only if one of the actions created it.
			pictureAction.showDown();
		}
	}
	
	
	/**
	 * Shrinks and fades pages as they slide. position is the page's offset from centre in page
	 * widths: -1 is one page to the left, 0 is centred, 1 is one page to the right.
	 */
	public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
	    private static final float MIN_SCALE = 0.85f;
	    private static final float MIN_ALPHA = 0.5f;

	    @Override
	    public void transformPage(View view, float position) {
	        int pageWidth = view.getWidth();
	        int pageHeight = view.getHeight();

	        if (position <-1) { // [-Infinity,-1)
	            // This page is way off-screen to the left.
	            view.setAlpha(0);
	        } else if (position <= 1) { // [-1,1]
	            // Modify the default slide transition to shrink the page as well
	            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
	            // Example: at position 0.1 the scale is max(0.85, 0.9) = 0.9; with a 1000 px tall,
	            // 600 px wide page the margins are 50 and 30. From |position| 0.15 outward the
	            // scale stays at 0.85.
	            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
	            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
	            if (position < 0) {
	                // Offsets the gap the shrink leaves so the page stays near its neighbour; with
	                // the numbers above a left-hand page shifts by 30 - 25 = 5 px.
	                view.setTranslationX(horzMargin - vertMargin / 2);
	            } else {
	                view.setTranslationX(-horzMargin + vertMargin / 2);
	            }

	            // Scale the page down (between MIN_SCALE and 1)
	            view.setScaleX(scaleFactor);
	            // The alpha below maps scale 0.85..1 linearly onto 0.5..1; a scale of 0.9 gives
	            // 0.5 + (0.05 / 0.15) × 0.5 ≈ 0.67.
	            view.setScaleY(scaleFactor);

	            // Fade the page relative to its size.
	            view.setAlpha(MIN_ALPHA +
	                    (scaleFactor - MIN_SCALE) /
	                    (1 - MIN_SCALE) * (1 - MIN_ALPHA));

	        } else { // (1,+Infinity]
	            // This page is way off-screen to the right.
	            view.setAlpha(0);
	        }
	    }
	}
	 
}
