/*
 * Shows a full-screen, portrait-locked gallery of XFile pictures passed in the launching Intent,
 * starting at the "index" extra, with a position label, a zoom-out page animation and buttons to
 * save, share, report, set splash, set wallpaper and like. currentPos is the shared state: the
 * page listener updates it, and every button reads photos.get(currentPos) when clicked. Saving
 * starts with LoginHelper.login and then either saves a free copy or opens an options panel. The
 * panel's paid path runs downloadPicture, checkBalance, buy and download, which queues the file
 * and opens the download list. Like results come back through the pictureUI callback.
 */
package com.solralix.gd;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.Analytics.Analytic;
import com.solralix.gd.Analytics.AnalyticBaseFragmentActivity;
import com.solralix.gd.data.AlbumsData;
import com.solralix.gd.download.DownloadItem;
import com.solralix.gd.download.DownloadManager;
import com.solralix.gd.download.DownloadUtil;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.RPicture;
import com.solralix.gd.entity.StarPoint;
import com.solralix.gd.entity.StorePrice;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.entity.Xpurchase;
import com.solralix.gd.fragments.BuyVipFragment;
import com.solralix.gd.fragments.DownloadParentFragment;
import com.solralix.gd.fragments.PaySelectFragment;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.task.BasePayTask;
import com.solralix.gd.http.task.PayOrderTask;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.PictureActionUtil;
import com.solralix.gd.utils.Utils;
import com.solralix.gd.utils.WeixinShareUtil;
import com.solralix.gd.utils.dLog;
import com.solralix.widget.SNSView;

import java.util.List;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.PictureBrowseAdapter;
import ru.truba.touchgallery.TouchView.TouchImageView;

public class PictureBrowseActivity extends AnalyticBaseFragmentActivity {

	/**
	 * Index into photos of the page on screen; starts from the "index" extra and is updated only
	 * by onPageSelected.
	 */
	private int currentPos = 0;
	/**
	 * Replaced in onCreate by the "files" extra, so the empty list here is only the value before
	 * onCreate runs.
	 */
	List<XFile> photos = new ArrayList<XFile>();
	private TextView tip;
	private PictureBrowseAdapter adapter;
	GalleryViewPager pager;
	PictureActionUtil pictureAction = null;
	private View download;
	private View report;
	private View share;
	private View setSplash;
	private View setScreenWall;

	private View downloadLayout;
	private TextView freeDownload;
	private TextView unFreeDownload;
	private TextView cancelDownload;
	private TextView vipDownload;

	private View likeLayout;
	private TextView likeText;

	/**
	 * Optional "starpoint" extra. When it is null, the share button is not wired, saves always
	 * take the free path and likes are sent with an empty id.
	 */
	private StarPoint starPoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.picture_);
		Intent mIntent = getIntent();
		Analytic.onAnalyticEvent("Image_View_Big");
		setContentView(R.layout.picture_);
		// Defaults to the first picture when the extra is absent.
		currentPos = mIntent.getIntExtra("index", 0);
		starPoint = (StarPoint) mIntent.getSerializableExtra("starpoint");
		photos = (List<XFile>) mIntent.getSerializableExtra("files");
		pager = (GalleryViewPager) findViewById(R.id.vPager);
		// Keeps one neighbouring page on each side loaded, so swiping to an adjacent picture does
		// not have to rebuild it.
		pager.setOffscreenPageLimit(1);
		tip = (TextView) findViewById(R.id.tip);
		download = findViewById(R.id.download);
		setSplash = findViewById(R.id.set_splash);
		setScreenWall = findViewById(R.id.set_srceen_layout);
		report = findViewById(R.id.report_layout);
		share = findViewById(R.id.share_layout);

		likeLayout = findViewById(R.id.like_layout);
		likeText = (TextView) findViewById(R.id.like_status);
		pictureAction = new PictureActionUtil(this, pictureUI);
		adapter = new PictureBrowseAdapter(photos, this);
		pager.setAdapter(adapter);

		// The label is 1-based, so currentPos 0 with 5 photos reads "1/5". It is set by hand here
		// because the page listener is attached only after the jump below.
		tip.setText((currentPos + 1) + "/" + photos.size());
		// Runs before the listener is registered, so this initial jump does not call
		// onPageSelected.
		pager.setCurrentItem(currentPos);
		pager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int i) {
				currentPos = i;
				tip.setText(i + 1 + "/" + photos.size());
				tip.setVisibility(View.VISIBLE);

				// Refreshes the like count for the newly selected photo so the label always
				// matches the page on screen.
				if (likeText != null)
					likeText.setText(getString(R.string.like_common)
							+ photos.get(currentPos).getLikeCount());

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// The true argument reverses the drawing order of pages while ZoomOutPageTransformer
		// scales and fades them.
		pager.setPageTransformer(true, new ZoomOutPageTransformer());
		// Must run after the adapter and views are set up, because it reads photos.get(currentPos)
		// for the initial like label.
		initShowMenuView();
	}

	private void initShowMenuView() {
		// The share button is made visible and given a listener only when a starPoint was passed.
		if (this.starPoint != null) {
			share.setVisibility(View.VISIBLE);
			share.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					
						// In these two cases the system share chooser is used directly. Otherwise
						// the per-network context menu built in onCreateContextMenu is shown.
						if (SolraLixDragonApp.internationalVersion
								|| SolraLixDragonApp.loginTypeCondition()) {
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							String msg = SolraLixDragonApp.app
									.getString(R.string.news_recommend);
							if (starPoint != null) {
								// The shared link is made from the starPoint id and Constants.PID,
								// then appended to the recommendation text after a colon.
								String weburl = Constants.NEWS_SHARE_URL
										+ starPoint.getId() + "/"
										+ Constants.PID + "/s.html";
								msg += ":" + weburl;
							}
							intent.putExtra(Intent.EXTRA_TEXT, msg);
							startActivity(Intent.createChooser(intent,
									SolraLixDragonApp.app
											.getString(R.string.select_share)));

						} else {
							// Registering makes this activity's onCreateContextMenu supply the
							// items for openContextMenu. Unregistering right afterwards keeps a
							// long press on the button from opening the menu.
							registerForContextMenu(share);
							openContextMenu(share);
							unregisterForContextMenu(share);

						}
				}
			});
		}

		download.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				saveImage(photos.get(currentPos));
			}
		});



		initDownloadView();
		// Users whose rights list contains 300 see the splash action instead of report. Each user
		// gets exactly one of the two.
		if (SolraLixDragonApp.user.getRights().contains(300)) {
			setSplash.setVisibility(View.VISIBLE);
			report.setVisibility(View.GONE);
		} else {
			setSplash.setVisibility(View.GONE);
			report.setVisibility(View.VISIBLE);

		}
		report.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reports the current photo by its mid. The 30 is passed through unchanged to
				// PictureActionUtil.
				pictureAction.report(photos.get(currentPos).getMid(), 30);
			}
		});

		setSplash.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pictureAction.setSplash(photos.get(currentPos));
			}
		});
		setScreenWall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// getCurrentBitmap may return null when the page image has not loaded yet; that
				// value is handed on as is.
				pictureAction.setScreenWall(findViewById(R.id.comment_layout),
						getCurrentBitmap());

			}
		});
		likeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The like runs inside the login callback and passes the photo's current liked
				// state. The result comes back through pictureUI.likeAction.
				LoginHelper.login(PictureBrowseActivity.this,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (starPoint == null) {
									pictureAction.like(
											photos.get(currentPos),
											photos.get(currentPos).isLike(), "");
								} else {
									pictureAction.like(
											photos.get(currentPos),
											photos.get(currentPos).isLike(),
											starPoint.getId());
								}
							}

						});

			}
		});

		// The like button is hidden unless the caller set "showlike" to true.
		boolean showlike = getIntent()
				.getBooleanExtra("showlike", false);
		if (showlike) {
			likeLayout.setVisibility(View.VISIBLE);
		} else {
			likeLayout.setVisibility(View.GONE);
		}
		likeText.setText(getString(R.string.like_common)
				+ photos.get(currentPos).getLikeCount());
	}

	private void initDownloadView() {
		downloadLayout = findViewById(R.id.download_layout);
		freeDownload = (TextView) findViewById(R.id.thumbs_download);
		unFreeDownload = (TextView) findViewById(R.id.orig_download);
		vipDownload = (TextView) findViewById(R.id.vip_download);
		cancelDownload = (TextView) findViewById(R.id.cancel);

		// Tapping the panel's background dismisses it, the same as the cancel button.
		downloadLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				downloadLayout.setVisibility(View.GONE);
			}
		});

		freeDownload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (downloadLayout != null)
					downloadLayout.setVisibility(View.GONE);
				downloadFreePicture(photos.get(currentPos));
			}
		});

		unFreeDownload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (downloadLayout != null)
					downloadLayout.setVisibility(View.GONE);
				// This button is reachable only after saveImage opened the panel, and that happens
				// only when starPoint is non-null, so starPoint.getId() has a value here.
				downloadPicture(photos.get(currentPos), starPoint.getId());
			}
		});

		vipDownload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (downloadLayout != null)
					downloadLayout.setVisibility(View.GONE);
				// A VIP user goes straight to the paid flow, where checkBalance charges the member
				// price. Anyone else gets a dialog offering a VIP purchase instead.
				if (SolraLixDragonApp.user.getVip() == 1) {
					downloadPicture(photos.get(currentPos), starPoint.getId());
				} else {
					DialogMag
							.build2ButtonDialog(PictureBrowseActivity.this,
									"提示","您还不是会员,想要成为会员吗?",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Analytic.onAnalyticEvent(
													"VIP_from_imagedownload");
											// StubActivity is started with an empty bundle and the
											// fragment class to host, here BuyVipFragment. The
											// same pattern is used for the download list and
											// payment screens below.
											Intent intent = new Intent(
													PictureBrowseActivity.this,
													StubActivity.class);
											Bundle b = new Bundle();
											intent.putExtra("bundle",
													b);
											intent.putExtra(
													"fragmentclass",
													BuyVipFragment.class);
											PictureBrowseActivity.this
													.startActivity(intent);
										}
									}).show();
				}
			}
		});

		cancelDownload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				downloadLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Returns the bitmap of the page the pager reports as current, or null when there is no
	 * current view or its image has not loaded.
	 */
	private Bitmap getCurrentBitmap() {
		Bitmap bitmap = null;
		if (pager.mCurrentView != null) {
			TouchImageView imageView = pager.mCurrentView;
			if (imageView != null && imageView.getImageBitmap() != null) {
				bitmap = imageView.getImageBitmap();
			}
		}
		return bitmap;

	}

	/**
	 * Callbacks from PictureActionUtil. They act on photos.get(currentPos) at the moment they run,
	 * so they update whichever photo is current then.
	 */
	PictureActionUtil.PictureActionUIInterface pictureUI = new PictureActionUtil.PictureActionUIInterface() {
		@Override
		public void likeAction(int likeCount, boolean islike) {
			// The new count and state are stored on the XFile, so swiping away and back shows the
			// updated label from onPageSelected.
			photos.get(currentPos).setLikeCount(likeCount);
			photos.get(currentPos).setLike(islike);
			likeText.setText(getString(R.string.like_common)
					+ likeCount);

		}

		@Override
		public void deleteAction(AlbumsData albumsInfo) {
			// Refreshes the pages, hides the progress views and sends the same local broadcast
			// action as sendUnFaveBroastCast so other screens can reload.
			adapter.notifyDataSetChanged();
			hideProgress();
			Intent intent = new Intent("com.solralix.update.action");
			LocalBroadcastManager.getInstance(SolraLixDragonApp.app)
					.sendBroadcast(intent);
		}
	};

	private void hideProgress() {
		findViewById(R.id.progress).setVisibility(View.GONE);
		TextView tv = (TextView) findViewById(R.id.progresstxt);
		tv.setVisibility(View.GONE);
	}

	private void saveImage(final XFile mediaData) {

		LoginHelper.login(PictureBrowseActivity.this,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Analytic.onAnalyticEvent("Image_Save_ToLocal");
						// A free copy is saved when there is no starPoint, when the picture has no
						// large original, or in the international build. Only a large picture with
						// a starPoint opens the paid options panel.
						if (starPoint == null || !isValidatePic(mediaData)
								|| SolraLixDragonApp.internationalVersion) {
							downloadFreePicture(mediaData);

						} else {
							if (downloadLayout != null) {
								// The labels and visibility are set only when the panel is being
								// opened, not again while it is already showing.
								if (downloadLayout.getVisibility() != View.VISIBLE) {
									downloadLayout.setVisibility(View.VISIBLE);
									StorePrice sp = SolraLixDragonApp.storePriceMap
											.get(403);
									// VIP users see only the member-price option, because the
									// regular paid button is hidden.
									if (SolraLixDragonApp.user.getVip() == 1) {
										unFreeDownload.setVisibility(View.GONE);
									}

									// Both labels take their prices from the StorePrice stored
									// under key 403, the same key checkBalance uses. The labels
									// are left unchanged when that entry is missing.
									if (sp != null && unFreeDownload != null
											&& vipDownload != null) {
										unFreeDownload.setText("原图下载("
												+ sp.getPrice() + ")米");
										vipDownload.setText("会员原图下载("
												+ sp.getvPrice() + ")米");
									}

								}
							}

						}
					}
				});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pictureAction != null) {
			pictureAction.showDown();
		}

	}
	
    @Override
    public void  onCreateContextMenu(ContextMenu menu, View v,
    		ContextMenuInfo menuInfo) {
		// The item ids are the values matched in onContextItemSelected. Ids 1, 2, 3 and 5 go
		// through ShareActivity, 4 and 6 go through WeixinShareUtil, and 8 opens the system
		// chooser.
		menu.add(0, 1, 0, R.string.sharetosina);
		menu.add(0, 2, 0, R.string.sharetoqqspace);
		menu.add(0, 5, 0, R.string.sharetoqqweibo);
		menu.add(0, 3, 0, R.string.sharetorenren);
		menu.add(0, 4, 0, R.string.sharetoweixin);
		menu.add(0, 6, 0, R.string.sharetoweixinquan);
		menu.add(0, 8, 0, R.string.sys_share);
		
    	
		super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	// Any Throwable from a share branch is caught, so the selection still reaches the
    	// superclass call at the end.
    	try{
    		
    	
	    	switch (item.getItemId()) {
	    	// 新浪微博分享
	    	case 1:
	    		// The numeric login code matches the "snsid" extra passed to ShareActivity: 0 for
	    		// item 1, 5 for item 2, 1 for item 3 and 2 for item 5. The analytic event is
	    		// logged before the login callback runs.
	    		LoginHelper.login(this, 0,new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(PictureBrowseActivity.this,ShareActivity.class);
						intent.putExtra("starpoint", starPoint);
						intent.putExtra("index", PictureBrowseActivity.this.currentPos);
						intent.putExtra("snsid", 0);
						PictureBrowseActivity.this.startActivity(intent);
					}
				} );	
				Analytic.onAnalyticEvent("share_with_weibo");	    		
	
	    		break;
	
	    	// QQ空间
	    	case 2:
	    		
	    		LoginHelper.login(this, 5,new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(PictureBrowseActivity.this,ShareActivity.class);
						intent.putExtra("starpoint", starPoint);
						intent.putExtra("index", PictureBrowseActivity.this.currentPos);
						intent.putExtra("snsid", 5);
						PictureBrowseActivity.this.startActivity(intent);
					}
				} );				
					Analytic.onAnalyticEvent("share_with_qzone");        
					break;
	
	    	// 人人
	    	case 3:
	    		LoginHelper.login(this, 1,new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(PictureBrowseActivity.this,ShareActivity.class);
						intent.putExtra("starpoint", starPoint);
						intent.putExtra("index", PictureBrowseActivity.this.currentPos);
						intent.putExtra("snsid", 1);
						PictureBrowseActivity.this.startActivity(intent);
					}
				} );	
		
	    		Analytic.onAnalyticEvent("share_with_renren");		
	    		break;
	    	//微信
	    	case 4:
	    		// Shares the starPoint without a login step. The final argument is 0 here and 1
	    		// for the circle share below.
	    		WeixinShareUtil.shareAppData(this,SolraLixDragonApp.api,starPoint,null, 0);
	    		
	    		Analytic.onAnalyticEvent("share_with_weixin");
	    		break;
	    		//朋友圈
	    	case 6:
				
	    		WeixinShareUtil.sendToCircle(this,SolraLixDragonApp.api,starPoint,null,1);

					Analytic.onAnalyticEvent("share_with_weixinpengyou");
					break;
	    	// 腾讯微博
	    	case 5:
	
	    		LoginHelper.login(this, 2,new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(PictureBrowseActivity.this,ShareActivity.class);
						intent.putExtra("starpoint", starPoint);
						intent.putExtra("index", PictureBrowseActivity.this.currentPos);
						intent.putExtra("snsid", 2);
						PictureBrowseActivity.this.startActivity(intent);
					}
				} );		
	    		Analytic.onAnalyticEvent("share_with_qqweibo");	    		
	    		break;
	    	// 系统分享
	    	case 8:
	    		// Builds the same text and link as the share button's direct path.
	    		Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				String msg = SolraLixDragonApp.app.getString(R.string.news_recommend);
				if (starPoint != null) {
					String weburl = Constants.NEWS_SHARE_URL + starPoint.getId()
							+ "/" + Constants.PID + "/s.html";
					msg += ":" + weburl;
				}
				intent.putExtra(Intent.EXTRA_TEXT, msg);
				startActivity(Intent.createChooser(intent, SolraLixDragonApp.app.getString(R.string.select_share)));
	    		break;
	    	}
    	}catch(Throwable th){
    	}
        // Returned after every branch, including ids that match no case.
        return super.onContextItemSelected(item);
    }

	/**
	 * Saves a preview copy of the picture to local storage, with no payment or download-list
	 * entry.
	 */
	private void downloadFreePicture(XFile mediaData) {
		dLog.i("save", "downloadFreePicture in");
		String suffix = mediaData.getSuffix();
		String getKey;
		// GIFs are saved from the "300-0" entry and all other suffixes from "300-150". For
		// example, a suffix of "GIF" matches ignoring case and uses "300-0".
		if (!suffix.equalsIgnoreCase("gif")) {
			getKey = "300-150";
		} else {
			getKey = "300-0";
		}
		String picUrl = null;
		// getPicUrl is called only when the map actually holds the chosen key, so a missing entry
		// leaves picUrl null and nothing is saved.
		if (mediaData.getMediaInfoHashMap().get(getKey) != null) {
			picUrl = mediaData.getPicUrl(getKey);
		}
		if (picUrl != null && picUrl.length() != 0) {

			Utils.saveImageToLocalDir(SolraLixDragonApp.app, picUrl, suffix);

			dLog.i("save", "downloadFreePicture out");
		}
	}

	private void downloadPicture(XFile mediaData, String spid) {

		// The paid download always uses the "300-0" entry. Without it the method returns silently.
		RPicture rPicture = mediaData.getRPicture("300-0");
		if (rPicture == null) {
			return;
		}
		String url = rPicture.getUrl();
		String path = Utils.getDownloadMediaPath();
		long size = rPicture.getSize();
		String name = mediaData.getName();
		String fileName = mediaData.getMid() + DownloadUtil.getSuffix(url);

		// 1: 文件已存在, 2: 打开下载列表, 4: 需付费下载
		int result = DownloadUtil.check(url, path, name, size, fileName);
		switch (result) {

		case 1:
			Toast.makeText(SolraLixDragonApp.app,
					Utils.getDownloadMediaPath() + "目录下以有此文件,无需重新下载!",
					Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Intent intent = new Intent(this, StubActivity.class);
			Bundle b = new Bundle();
			intent.putExtra("bundle", b);
			intent.putExtra("fragmentclass",
					DownloadParentFragment.class);
			startActivity(intent);
			break;
		case 4:
			// 403 is the storePriceMap key for this purchase and matches the DownloadItem type set
			// in download().
			checkBalance(403, mediaData, spid);
			break;
		}

	}

	/**
	 * Looks up the price for the given key and either sends the user to recharge or asks them to
	 * confirm the spend before buy() runs.
	 */
	private void checkBalance(int key, final XFile mediaData, final String spid) {
		StorePrice sp = SolraLixDragonApp.storePriceMap.get(key);
		if (sp == null) {
			Toast.makeText(SolraLixDragonApp.app, "获取商品信息失败!",
					Toast.LENGTH_LONG).show();
			return;
		}
		int price = 0;
		// VIP users (getVip() == 1) pay the member price and everyone else pays the regular price.
		if (SolraLixDragonApp.user.getVip() == 1) {
			price = sp.getvPrice();
		} else {
			price = sp.getPrice();
		}

		// A price equal to the balance is allowed. With a price of 20 and a balance of 15, the
		// recharge dialog opens. With a balance of 20, the confirm dialog opens.
		if (price > SolraLixDragonApp.user.getXcoinRest()) {
			DialogMag.build2ButtonDialog(PictureBrowseActivity.this, "余额不足提示",
					"余额不足,去充值",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									PictureBrowseActivity.this,
									StubActivity.class);
							Bundle b = new Bundle();
							intent.putExtra("bundle", b);
							intent.putExtra("fragmentclass",
									PaySelectFragment.class);
							PictureBrowseActivity.this.startActivity(intent);
							Toast.makeText(SolraLixDragonApp.app, "余额不足!",
									Toast.LENGTH_SHORT).show();
						}
					}).show();
		} else {

			String message = "确定要下载图片吗,将会花费您" + price + "米!";
			DialogMag.build2ButtonDialog(this, "下载图片", message,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Runs only when the user confirms. The StorePrice type becomes the
							// purchase type of the order.
							buy(sp.getType(), mediaData, spid);
						}
					}).show();
		}

	}

	/**
	 * Holds the running pay task; each call to buy() replaces it.
	 */
	PayOrderTask mPayTask = null;

	private void buy(final int xpType, final XFile mediaData, final String spid) {
		Analytic.onAnalyticEvent("buy_photo");
		// Creates an order for this media id and starPoint id. Its result callback queues the file
		// through download(), whatever error value it receives.
		mPayTask = new PayOrderTask(xpType, Constants.DOWNLOAD_MEDIA, null,
				mediaData.getMid(), spid,new BasePayTask.PayResult() {
					
					@Override
					public void onPostPayResult(Xpurchase xpurchas,int error) {
						download(mediaData);
					}
				});

		mPayTask.executeA(null,null);
	}

	/**
	 * Runs after payment. It turns the "300-0" entry into a DownloadItem, hands it to
	 * DownloadManager and opens the download list.
	 */
	private void download(XFile mediaData) {

		RPicture rPicture = mediaData.getRPicture("300-0");
		String url = rPicture.getUrl();
		String name = mediaData.getName();
		String fileName = mediaData.getMid() + DownloadUtil.getSuffix(url);
		DownloadItem item = new DownloadItem();
		item.setDownloadStatus(0);
		item.setLength(rPicture.getSize());
		item.setName(name);
		// The mid field holds the file name built from the media id plus the URL's suffix,
		// matching the fileName that downloadPicture passes to DownloadUtil.check.
		item.setMid(fileName);
		item.setPath(Utils.getDownloadMediaPath());
		item.setSuffix("");
		item.setTime(System.currentTimeMillis());
		item.setType(403);
		item.setUrl(rPicture.getUrl());
		// A thumbnail URL is attached only when a "300-250" entry exists.
		RPicture thumbsPicture = mediaData.getRPicture("300-250");
		if (thumbsPicture != null) {
			item.setThumbs(thumbsPicture.getUrl());
		}
		DownloadManager.getInstance(SolraLixDragonApp.downloadHandler).addItem(
				item);
		Intent intent = new Intent(this, StubActivity.class);
		Bundle b = new Bundle();
		intent.putExtra("bundle", b);
		intent.putExtra("fragmentclass",
				DownloadParentFragment.class);
		startActivity(intent);

	}

	/**
	 * True when the "300-0" entry has at least 800 pixels on either side. For example, 1200x600
	 * passes and 640x480 does not.
	 */
	private boolean isValidatePic(XFile mediaData) {
		RPicture rPicture = (RPicture) mediaData.getMediaInfoHashMap().get(
				"300-0");
		if (rPicture != null
				&& (rPicture.getHeight() >= 800 || rPicture.getWidth() >= 800)) {
			return true;
		}
		return false;

	}

	/**
	 * Sends the same local broadcast action as deleteAction, for callers outside this class.
	 */
	public void sendUnFaveBroastCast() {
		Intent intent = new Intent();
		intent.setAction("com.solralix.update.action");

		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(
				intent);
	}

	/**
	 * Shrinks and fades pages as they move away from the centre while the pager swipes.
	 */
	public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
		private static final float MIN_SCALE = 0.85f;
		private static final float MIN_ALPHA = 0.5f;

		@Override
		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();
			int pageHeight = view.getHeight();

			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				view.setAlpha(0);

			} else if (position <= 1) { // [-1,1]
				// Modify the default slide transition to shrink the page as
				// well
				float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
				// Example: at position 0.1, scaleFactor is max(0.85, 0.9) = 0.9 and alpha is 0.5 +
				// (0.05 / 0.15) * 0.5, about 0.67. From position 0.15 outward, scale stays at 0.85
				// and alpha at 0.5.
				float vertMargin = pageHeight * (1 - scaleFactor) / 2;
				float horzMargin = pageWidth * (1 - scaleFactor) / 2;
				// The shift moves the shrunken page back toward the centre. For a 1000x1600 page
				// at scale 0.9, horzMargin is 50 and vertMargin is 80, so a page on the left moves
				// by 50 - 40 = 10.
				if (position < 0) {
					view.setTranslationX(horzMargin - vertMargin / 2);
				} else {
					view.setTranslationX(-horzMargin + vertMargin / 2);
				}

				// Scale the page down (between MIN_SCALE and 1)
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);

				// Fade the page relative to its size.
				view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE)
						/ (1 - MIN_SCALE) * (1 - MIN_ALPHA));

			} else { // (1,+Infinity]
				// This page is way off-screen to the right.
				view.setAlpha(0);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the activity result to the shared SNSView SSO handler when one has been created,
		// so an authorization started from this screen can complete.
		if (SNSView.mSsoHandler != null) {
			SNSView.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}	

}
