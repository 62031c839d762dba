/*
 * Shows a popup menu anchored to the bottom of an activity's window, with album, camera,
 * publish-news and cancel buttons. The constructor inflates the layout and wires up every button.
 * When the popup is built for feedback, album and camera hand off to FeedbackActivity.cameraUtil
 * with request code 300; otherwise they go through LoginHelper.login to open PublishPhotoActivity.
 * Each button handler ends by calling dismiss, and isShow records whether show or dismiss ran
 * last.
 */
package com.solralix.gd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

public class ChoosMenuPopup{
	private PopupWindow mPopup;
	private Activity mActivity;
	private View btnAlbum;
	private View btnTakePic;
	private View btnCancel;
	private View btnPublishNews;
	private boolean isShow;
	/**
	 * Fixed in the constructor; decides whether album and camera start picture capture directly or
	 * route through login to the publish screen.
	 */
	private boolean isFeed;
	public ChoosMenuPopup(final Activity mActivity, final boolean isfeed) {
		this.mActivity = mActivity;
		View view = mActivity.getLayoutInflater().inflate(R.layout.choose_menu,
				null);
		mPopup = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		// Together with the empty background drawable set below, this lets the popup receive
		// touches outside its bounds, which the touch interceptor turns into a dismissal.
		mPopup.setOutsideTouchable(true);
		btnAlbum = (Button)view.findViewById(R.id.my_album);
		btnTakePic = (Button)view.findViewById(R.id.take_photo);
		btnCancel = (Button)view.findViewById(R.id.cancel);
		btnPublishNews = (Button)view.findViewById(R.id.publish_news);
		isFeed = isfeed;
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		btnAlbum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The else has no braces, so only the LoginHelper.login call belongs to it; the
				// dismiss call after it runs in both branches.
				if (isFeed) {
					FeedbackActivity.cameraUtil.albumPic(mActivity, 300);
				}else
				LoginHelper.login(mActivity, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,PublishPhotoActivity.class);
						// "from" is 1 for the album path and 0 for the camera path, so
						// PublishPhotoActivity can tell which entry was used.
						intent.putExtra("from", 1);
						mActivity.startActivity(intent);
					}
				});
				// Runs as soon as login is requested, not when the login listener fires, so the
				// menu is already closed by the time PublishPhotoActivity starts.
				dismiss();
			}
		});
		btnTakePic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isFeed) {
					FeedbackActivity.cameraUtil.startShoot(mActivity, 300);
				}else
				LoginHelper.login(mActivity, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,PublishPhotoActivity.class);
						intent.putExtra("from", 0);
						mActivity.startActivity(intent);
					}
				});
				dismiss();
			}
		});
		btnPublishNews.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Publishing news always goes through login, whatever isFeed is.
				LoginHelper.login(mActivity, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,PublishNewsActivity.class);
						mActivity.startActivity(intent);
					}
				});
				dismiss();
			}
		});
		mPopup.setBackgroundDrawable(new BitmapDrawable());
		mPopup.setTouchable(true);
		mPopup.setTouchInterceptor(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Touches outside the popup close it through mPopup.dismiss directly and are
				// consumed; every other event returns false and reaches the popup's views
				// normally.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mPopup.dismiss();
					return true;
				}
				return false;
			}
		});
	}
	public void show() {
		// The animation style is set before showAtLocation so it applies to this showing; dismiss
		// swaps in slide_down before closing.
		mPopup.setAnimationStyle(R.anim.slide_up);
		mPopup.showAtLocation(mActivity.getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
		setShow(true);
	}
	public void dismiss(){
		mPopup.setAnimationStyle(R.anim.slide_down);
		mPopup.dismiss();
		setShow(false);
	}
	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}
	public boolean isShow(){
		return isShow;
	}
	
}
