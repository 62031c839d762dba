/*
 * Shows one media item as a zoomable still image or an animated GIF page, with like, wallpaper,
 * splash, report, save and paid-download actions. newInstance fills the fields, and onCreateView
 * wires the controls and calls loadThumbFromNet. That method shows a cached or local file, or
 * starts loadBmpFromNetTask, whose callback calls loadThumbFromNet again with the bitmap or a
 * failure flag. Paid downloads run downloadPicture, then checkBalance, then buy, which runs
 * PayOrderTask, and its callback calls download to queue the file. Likes go through LoginHelper to
 * DoactionTask, which flips the shared isliked state and the count.
 */
package com.solralix.gd.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.Analytics.Analytic;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.LoginHelper;
import com.solralix.gd.PictureDialogActivity;
import com.solralix.gd.R;
import com.solralix.gd.StubActivity;
import com.solralix.gd.data.AlbumsData;
import com.solralix.gd.download.DownloadItem;
import com.solralix.gd.download.DownloadManager;
import com.solralix.gd.download.DownloadUtil;
import com.solralix.gd.entity.RPicture;
import com.solralix.gd.entity.StorePrice;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.entity.Xpurchase;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.http.task.PayOrderTask;
import com.solralix.gd.http.task.loadBmpFromNetTask;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.MediaUtils;
import com.solralix.gd.utils.OfflineUtil;
import com.solralix.gd.utils.PictureActionUtil;
import com.solralix.gd.utils.Utils;
import com.solralix.gifview.GifView;
import com.solralix.widget.ImageZoomView;
import com.solralix.widget.SimpleZoomListener;
import com.solralix.widget.ZoomState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

public class MediaFragment extends Fragment implements Serializable{

	private static final long serialVersionUID = 1L;
	ImageZoomView img;
	GifView gifView;
	/**
	 * Never reassigned in this class, so loadBmpFromNetTask always receives true.
	 */
	boolean viewAlive = true;
	XFile mediaData;
	loadBmpFromNetTask loadtask;
	ProgressBar progressBar;
	TextView progressText,likePhoto;;
	View wrapperPreview,v,save,setSplash,likeLayout,report;
	public static final String PHOTO_LIKE_SUCCESS_STRING = "photo_like_success_string";
	public static final String PHOTO_COMMENT_SUCCESS_STRING = "photo_comment_success_string";
	public static final String PHOTO_DEL_COMMENT_SUCCESS_STRING = "photo_del_comment_success_string";
	/**
	 * Drives both the like icons and which endpoint DoactionTask calls; it starts from
	 * mediaData.isLike() in onCreateView and flips on each successful request.
	 */
	boolean isliked = false;
	ImageView wallpaperImage, likeImage;
	LinearLayout saveContanier;
	/**
	 * When non-empty, the save button opens the paid download panel instead of saving directly,
	 * and the value is sent with like and purchase requests.
	 */
	String spid;
	private View downloadLayout;
	private TextView freeDownload;
	private TextView unFreeDownload;
	private TextView vipDownload;
	private TextView cancelDownload;
	boolean showLike;
	/**
	 * Created lazily by whichever click handler needs it first, then shared by the wallpaper,
	 * report and splash actions.
	 */
	PictureActionUtil pictureAction;
	/**
	 * Both callbacks are empty, so PictureActionUtil actions cause no UI change on this page.
	 */
	PictureActionUtil.PictureActionUIInterface uiInterface = new PictureActionUtil.PictureActionUIInterface() {

		@Override
		public void likeAction() {
		}

		@Override
		public void deleteAction(AlbumsData albumsInfo) {
		}
	};

	/**
	 * Holds the most recent purchase task; each call to buy replaces it.
	 */
	PayOrderTask mPayTask = null;

	/**
	 * The values are assigned straight to fields and no arguments Bundle is set. A fragment built
	 * through the empty constructor therefore has a null mediaData, and onCreateView returns
	 * before wiring any action. The context parameter is not read.
	 */
	public static MediaFragment newInstance(XFile mediaData,Activity context, boolean showLike, boolean islike, String spid) {
		MediaFragment f = new MediaFragment();
		f.mediaData = mediaData;
		f.showLike = showLike;
		f.islike = islike;
		f.spid = spid;
		return f;
	}

	public MediaFragment() {
	}
	boolean islike;
	public interface ShowInteractListener {
		void onShowInteract();
	}

	/**
	 * Toggles the save controls between visible and gone. It is handed to SimpleZoomListener for
	 * still images, and the GIF touch handler repeats the same toggle on ACTION_UP.
	 */
	ShowInteractListener listener = new ShowInteractListener() {

		public void onShowInteract() {
			if (saveContanier.getVisibility() == View.GONE) {
				saveContanier.setVisibility(View.VISIBLE);
			} else {
				saveContanier.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		v = inflater.inflate(R.layout.xthread_page_item,
				container, false);

		progressBar = (ProgressBar) v.findViewById(R.id.progress);
		progressText = (TextView) v.findViewById(R.id.progresstxt);
		img = (ImageZoomView) v.findViewById(R.id.image);
		gifView = (GifView) v.findViewById(R.id.image_gif);
		likePhoto = (TextView) v.findViewById(R.id.like);
		likeLayout = v.findViewById(R.id.like_layout);
		likeImage = (ImageView) v.findViewById(R.id.like_image);
		
		// Restores the liked look when the item arrives already liked; otherwise the layout
		// defaults stay in place.
		if(mediaData != null && mediaData.isLike()){
			isliked = true;
			likePhoto.setBackgroundResource(R.drawable.liked_photo);
			likeImage.setImageResource(R.drawable.has_liked);
		}
		
		
		setSplash = v.findViewById(R.id.set_splash);
		report = v.findViewById(R.id.report_layout);


		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
			}
		});

		gifView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				
			}
		});

		saveContanier = (LinearLayout) v.findViewById(R.id.download_container);
		save = v.findViewById(R.id.download);
		// With no media, the views are found but no load starts and the like, report and download
		// controls get no listeners.
		if (mediaData == null) {
			return v;
		}
		// Must run after setSplash and save are found, because loadThumbFromNet attaches their
		// click listeners.
		loadThumbFromNet(null, false, mediaData.getSuffix());
		wrapperPreview = v.findViewById(R.id.set_srceen_layout);
		
		
		// GIFs hide the set-wallpaper control, since it reads img.getImage() and only still images
		// are put into img.
		if(mediaData.getSuffix().equalsIgnoreCase("gif")){
			wrapperPreview.setVisibility(View.GONE);
		}else{
			wrapperPreview.setVisibility(View.VISIBLE);
		}
		

		wrapperPreview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (pictureAction == null) {
					pictureAction = new PictureActionUtil(getActivity(),
							uiInterface);
				}
				pictureAction.setScreenWall(v, img.getImage());
			}
		});

		likeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The like request is never started directly; it is passed to LoginHelper.login as
				// the callback.
				LoginHelper.login(getActivity(), new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						new DoactionTask(getActivity()).executeA((Void) null,
								null);
					}
				});

			}
		});

		if(showLike){
			likeLayout.setVisibility(View.VISIBLE);
			likePhoto.setVisibility(View.VISIBLE);
		}else{
			likeLayout.setVisibility(View.GONE);
			likePhoto.setVisibility(View.GONE);
		}
		report.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (pictureAction == null) {
					pictureAction = new PictureActionUtil(getActivity(),
							uiInterface);
				}
				pictureAction.report(mediaData.getMid(), 30);
			}
		});

		if (mediaData.getLikeCount()!= 0) {
			likePhoto.setText(String
					.valueOf(mediaData.getLikeCount()));
		} else {
			likePhoto.setText(SolraLixDragonApp.app
					.getString(R.string.like_common));
		}
		
		// Users whose rights contain 300 get the set-splash control and no report control;
		// everyone else gets the reverse.
		if (SolraLixDragonApp.user.getRights()
					.contains(300)) {
			setSplash.setVisibility(View.VISIBLE);
			report.setVisibility(View.GONE);
		} else {
			setSplash.setVisibility(View.GONE);
			report.setVisibility(View.VISIBLE);
		}
		downloadLayout = v.findViewById(R.id.download_layout);
		freeDownload = (TextView)v.findViewById(R.id.thumbs_download);
		unFreeDownload = (TextView)v.findViewById(R.id.orig_download);
		vipDownload = (TextView)v.findViewById(R.id.vip_download);
		cancelDownload = (TextView)v.findViewById(R.id.cancel);
		// Each of the three purchase choices hides the panel before acting, so it never stays open
		// behind a dialog.
		freeDownload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(downloadLayout != null){
					downloadLayout.setVisibility(View.GONE);
				}
				downloadFreePicture();
			}
		});
		
		unFreeDownload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(downloadLayout != null){
					downloadLayout.setVisibility(View.GONE);
				}
				downloadPicture();
			}
		});
		
		vipDownload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(downloadLayout != null){
					downloadLayout.setVisibility(View.GONE);
				}
				// A vip value of 1 skips the payment choice and goes straight to downloadPicture.
				// Anyone else gets a two-button dialog that opens BuyVipFragment through
				// StubActivity.
				if(SolraLixDragonApp.user.getVip() == 1){
					downloadPicture();
				}else{
					DialogMag.build2ButtonDialog(getActivity(), "提示", "您还不是会员,想要成为会员吗?", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Analytic.onAnalyticEvent("VIP_from_imagedownload");
							Intent intent = new Intent(getActivity(), StubActivity.class);
							Bundle bundle = new Bundle();
							intent.putExtra("bundle", bundle);
							intent.putExtra("fragmentclass", BuyVipFragment.class);
							startActivity(intent);
						}
					}).show();
				}
			}
		});
		
		cancelDownload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				downloadLayout.setVisibility(View.GONE);
				
			}
		});
		
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Only a visible GifView animates; pausing and resuming follow the fragment lifecycle.
		if (gifView != null && gifView.getVisibility() == View.VISIBLE) {
			gifView.resumeAnimation();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (gifView != null && gifView.getVisibility() == View.VISIBLE) {
			gifView.pauseAnimation();
		}
	}

	/**
	 * bmp is null on the first call and carries the network result when loadBmpFromNetTask calls
	 * back. loadFail is true only when that task reports failure. For example, a GIF whose info
	 * map lacks "300-0" falls back to the "300-150" URL.
	 */
	void loadThumbFromNet(Bitmap bmp, boolean loadFail, final String suffix) {
		String thumbsize = "300-150";
		String thumbsize1 = "300-0";
		String thumbUrl = null;
		boolean loaded = false;

		String filename = null;
		boolean islocal = false;
		// gifs prefer the full-width variant, otherwise fall back to the thumbnail
		if (suffix.equalsIgnoreCase("gif") && mediaData.getMediaInfoHashMap().get(thumbsize1) != null) {
			thumbUrl = mediaData.getPicUrl(thumbsize1);
		} else if (mediaData.getMediaInfoHashMap().get(thumbsize) != null) {
			thumbUrl = mediaData.getPicUrl(thumbsize);
		}

		// With no usable URL, the failure text is shown and no task starts, so the progress state
		// ends here.
		if (thumbUrl == null || thumbUrl.length() == 0) {
			progressBar.setVisibility(View.INVISIBLE);
			progressText.setText(getActivity().getString(R.string.loadfail));
			return;
		}

		// HTTP URLs are mapped to a cache file path, and the GIF check below looks for that file.
		// Any other URL is used as a local path as it stands.
		if (thumbUrl.startsWith("http")) {
			islocal = false;
			filename = thumbUrl;
			filename = OfflineUtil.makeCacheBitmapPath(filename);
		} else {
			islocal = true;
			filename = thumbUrl;
		}

		boolean isfromlocal = islocal;

		// A fresh ZoomState is shared by the view and its touch listener, so pinch gestures change
		// what the view draws.
		ZoomState mZoomState = new ZoomState();

		// Files are read and listeners attached only when no bitmap was passed in.
		if (bmp == null) {
			if (suffix.equalsIgnoreCase("gif")) {
				File cach = new File(filename);

				gifView.setZoomState(mZoomState);
				// A GIF counts as loaded only if its file already exists; otherwise loaded stays
				// false and the network task below is started.
				if (cach.exists()) {
					loaded = true;
					mediaData.setLoaded(true);
					gifView.setVisibility(View.VISIBLE);
					img.setVisibility(View.GONE);
					
					if (gifView != null) {
						gifView.setGifFile(filename);
						gifView.startDecodeAndShow();
						
						gifView.setOnTouchListener(new View.OnTouchListener() {
							
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								// Returning false leaves the touch event to the GifView's own
								// handling after the toggle.
								if(event.getAction() == MotionEvent.ACTION_UP){
									if (saveContanier.getVisibility() == View.GONE) {
										saveContanier.setVisibility(View.VISIBLE);
									} else {
										saveContanier.setVisibility(View.GONE);
									}
								}
								
								return false;
							}
						});
					}
				}
				

			
				// GIFs cannot be used as a splash, so the control only shows a failure toast.
				setSplash.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Toast.makeText(SolraLixDragonApp.app,
								SolraLixDragonApp.app.getString(R.string.set_fail),
								Toast.LENGTH_SHORT).show();
					}
				});

			} else {
				gifView.setVisibility(View.GONE);
				if (isfromlocal) {
					bmp = MediaUtils.loadLocalBitmap(filename);
				} else {
					bmp = MediaUtils.loadLocalBitmap(filename);
				}

				if (bmp != null) {
					// scale to fill the screen along the longer side
					try {
						// The bitmap is scaled to fill the screen along its longer side. A
						// 1000x500 image on a 720-wide screen becomes 720x360; a 500x1000 image on
						// a 1280-high screen becomes 640x1280.
						if (bmp.getWidth()>= bmp.getHeight()) {
							bmp = Bitmap.createScaledBitmap(
									bmp,
									SolraLixDragonApp.screenwidth,
									(int)(SolraLixDragonApp.screenwidth
											* 1f / bmp.getWidth() * bmp
											.getHeight()), true);
						} else {
							bmp = Bitmap.createScaledBitmap(
									bmp,
									(int)(SolraLixDragonApp.screenheight
											* 1f / bmp.getHeight() * bmp
											.getWidth()),SolraLixDragonApp.screenheight, true);
						}
					} catch (Error e) {
					}
					loaded = true;
					mediaData.setLoaded(true);
					if (img != null) {
						img.setImage(bmp);
						SimpleZoomListener listener = new SimpleZoomListener(this.listener);
						listener.setZoomState(mZoomState);
						img.setOnTouchListener(listener);
						img.setZoomState(mZoomState);
						if (bmp == null) {
							return;
						}

						// The scaled size, not the source size, is what setSplash receives.
						final int bmpWidth = bmp.getWidth();
						final int bmpHeight = bmp.getHeight();

						setSplash.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								if (pictureAction == null) {
									pictureAction = new PictureActionUtil(
											getActivity(), uiInterface);
								}
								pictureAction.setSplash(mediaData.getMid(), bmpWidth,
										bmpHeight);
							}
						});
					}
				}
			}
		
			
			save.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					LoginHelper.login(getActivity(), new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							
							Analytic.onAnalyticEvent("Image_Save_ToLocal");
							
							// The download panel appears only when spid is non-empty and the
							// picture passes isValidatePic. Its labels use the 403 price entry,
							// and members do not see the non-member paid choice. The method
							// returns here even if the panel was already open, so nothing is saved
							// directly.
							if (spid != null && !spid.isEmpty() && isValidatePic()) {
								if (downloadLayout != null && downloadLayout.getVisibility() != View.VISIBLE) {
									downloadLayout.setVisibility(View.VISIBLE);
									
									StorePrice sp = SolraLixDragonApp.storePriceMap.get(403);
									
									if(SolraLixDragonApp.user.getVip() == 1){
										unFreeDownload.setVisibility(View.GONE);
									}

									if(sp != null && unFreeDownload != null && vipDownload != null){
										unFreeDownload.setText("原图下载("+sp.getPrice()+")米");
										vipDownload.setText("会员原图下载("+sp.getvPrice()+")米");
									}
								}
								
								return;
							}
							
							// Until a bitmap or GIF file has been shown, pressing save does
							// nothing.
							if (!mediaData.isLoaded()) {
								return;
							}

							// GIFs save the "300-0" variant and other images the "300-150" one,
							// with no fallback between them as in the load path.
							String thumbsize = "";
							if (!suffix.equalsIgnoreCase("gif")) {
								thumbsize = "300-150";
							} else {
								thumbsize = "300-0";
							}

							String thumbUrl = null;
							if (mediaData.getMediaInfoHashMap().get(thumbsize) != null) {
								thumbUrl = mediaData.getPicUrl(thumbsize);
							}

							Utils.saveImageToLocalDir(getActivity()
									.getApplicationContext(), thumbUrl, suffix);

						}
					});
				}
			});

		}
		
		// A successful load hides the progress views. A reported failure shows the fail text.
		// Otherwise a network task starts, and its callback re-enters this method with the result.
		if (loaded) {
			progressBar.setVisibility(View.GONE);
			progressText.setVisibility(View.GONE);
		} else {
			if (loadFail) {
				progressBar.setVisibility(View.INVISIBLE);
				progressText
						.setText(getActivity().getString(R.string.loadfail));
			} else {
				loadtask = new loadBmpFromNetTask(viewAlive, progressBar,
						progressText, getActivity(), suffix,
						new loadBmpFromNetTask.FromNetListener() {
							@Override
							public void fromNet(Movie mo, Bitmap bmp,
									boolean failed, String suffix) {
								loadThumbFromNet(bmp, failed, suffix);
							}
						});
				loadtask.execute(thumbUrl, null);
			}
		}

	}

	
	/**
	 * True when the "300-0" entry has a side of at least 800 pixels: 1200x600 passes, 640x480 does
	 * not. A missing entry gives false.
	 */
	private boolean isValidatePic() {
		RPicture rPicture = (RPicture)mediaData.getMediaInfoHashMap().get("300-0");
		if (rPicture != null && (rPicture.getHeight() >= 800 || rPicture.getWidth() >= 800)) {
			return true;
		}
		return false;
	}

	
	/**
	 * Saves the "300-150" variant without payment, only for loaded non-GIF images; a GIF gets a
	 * refusal toast and an unloaded picture an error toast.
	 */
	private void downloadFreePicture(){
		
		String suffix = mediaData.getSuffix();
		
		
		if (mediaData.isLoaded()) {
			if (suffix.equalsIgnoreCase("gif")) {
				Toast.makeText(SolraLixDragonApp.app, "GIF图不提供免费下载", Toast.LENGTH_SHORT).show();
			}else{
				String thumbsize = "300-150";
				String thumbUrl = null;
				if (mediaData.getMediaInfoHashMap().get(thumbsize) != null) {
					thumbUrl = mediaData.getPicUrl(thumbsize);
				}
				Utils.saveImageToLocalDir(getActivity().getApplicationContext(), thumbUrl, suffix);
			}
		}else{
			Toast.makeText(SolraLixDragonApp.app, "图片下载失败!", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * The file id is the mid plus the suffix taken from the "300-0" URL. DownloadUtil.check
	 * decides the branch: 1 shows an already-present toast, 2 opens the download list, and 4 goes
	 * on to payment. Any other code, or a missing "300-0" entry, does nothing.
	 */
	private void downloadPicture(){
		RPicture rPicture = mediaData.getRPicture("300-0");
		String url, path, name, suffix, mid;
		long length;        
		if (rPicture != null) {
			 url = rPicture.getUrl();
             path = Utils.getDownloadMediaPath();
             length = rPicture.getSize();
             name = mediaData.getName();
             mid = mediaData.getMid();
             suffix = DownloadUtil.getSuffix(url);
             mid += suffix;
             int i = DownloadUtil.check(url, path, name, length, mid);
             switch (i) {
             case 1:
                 Toast.makeText(SolraLixDragonApp.app, Utils.getDownloadMediaPath() + "目录下以有此文件,无需重新下载!", Toast.LENGTH_SHORT).show();
                 break;

             case 2:
             	
             	Intent intent = new Intent(getActivity(), StubActivity.class);
     			Bundle bundle = new Bundle();
     			intent.putExtra("bundle", bundle);
     			intent.putExtra("fragmentclass", DownloadParentFragment.class);
     			startActivity(intent);
                  break;
             case 4:
                 {
                     checkBalance(403);
                 }
                 break;
             }
		}
	}
	
	
	/**
	 * Members pay vPrice and others pay price. A price above getXcoinRest opens a top-up dialog:
	 * with a price of 50 and 30 left, the user is sent to PaySelectFragment. An equal balance is
	 * enough to reach the confirm dialog, which calls buy with the price entry's type.
	 */
	private void checkBalance(int key) {
        final StorePrice sp = SolraLixDragonApp.storePriceMap.get(key);
        if(sp == null){
            Toast.makeText(SolraLixDragonApp.app, "获取商品信息失败!", Toast.LENGTH_LONG).show();
            return;
        }

        int price = 0;

        if(SolraLixDragonApp.user.getVip() == 1){
            price = sp.getvPrice();
        }else{
            price = sp.getPrice();
        }

        if(price > SolraLixDragonApp.user.getXcoinRest()){
            DialogMag.build2ButtonDialog(getActivity(), "余额不足提示", "余额不足,去充值", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getActivity(), StubActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtra("bundle", bundle);
                    intent.putExtra("fragmentclass", PaySelectFragment.class);
                    startActivity(intent);
                    Toast.makeText(SolraLixDragonApp.app, "余额不足!", Toast.LENGTH_SHORT).show();
                }
            }).show();
        }else{

            final int costPrice = price;
            String msg = "确定要下载图片吗,将会花费您"+costPrice+"米!";
            DialogMag.build2ButtonDialog(getActivity(), "下载图片", msg, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    buy(sp.getType());
                }
            }).show();
        }
    }
	
	
	
	 /**
	  * The callback calls download without reading result or resultype.
	  */
	 private void buy(int xpType) {
		 Analytic.onAnalyticEvent("buy_photo");
		 mPayTask = new PayOrderTask(xpType, "http://api.host.example/app/pay/buydown.json", null, mediaData.getMid(), spid,
	                new PayOrderTask.PayResult() {

	                    @Override
	                    public void onPostPayResult(Xpurchase result, int resultype) {
	                        download();
	                    }
	                });
	        mPayTask.executeA((Void) null, null);
	    }
	 
	 /**
	  * This is only reached through downloadPicture, which has already checked that the "300-0"
	  * entry exists, so rPicture is not null-checked here. The item uses type 403, the same key
	  * used for the price lookup. It is queued with the app's download handler, and then the
	  * download list opens.
	  */
	 private void download(){
		 RPicture rPicture = mediaData.getRPicture("300-0");
		 String url = rPicture.getUrl();
         String name = mediaData.getName();
         String mid = mediaData.getMid();
         String suffix = DownloadUtil.getSuffix(url);
         mid += suffix;
         DownloadItem add = new DownloadItem();
         add.setDownloadStatus(0);
         add.setLength(rPicture.getSize());
         add.setName(name);
         add.setMid(mid);
         add.setPath(Utils.getDownloadMediaPath());
         add.setSuffix("");
         add.setTime(System.currentTimeMillis());
         add.setType(403);
         add.setUrl(rPicture.getUrl());
         // The "300-250" URL becomes the queued item's thumbnail only when that entry exists.
         RPicture thumbs = mediaData.getRPicture("300-250");
         if(thumbs != null){
             add.setThumbs(thumbs.getUrl());
         }            
         DownloadManager.getInstance(SolraLixDragonApp.downloadHandler).addItem(add);
         Intent intent = new Intent(getActivity(), StubActivity.class);
			Bundle bundle = new Bundle();
			intent.putExtra("bundle", bundle);
			intent.putExtra("fragmentclass", DownloadParentFragment.class);
			startActivity(intent);
	 }
	
	

	/**
	 * Copies fromFile to toFile in 1024-byte chunks, creating parent directories first. It does
	 * nothing for a missing source or a directory, and only shows the already-downloaded toast if
	 * the target exists. After a copy it shows the target folder by replacing "$var", sends a
	 * media-scanner broadcast and registers the image through Utils.
	 */
	public static void copyfile(Context mContext, File fromFile, File toFile,
			Boolean rewrite) {

		if (!fromFile.exists()) {
			return;
		}

		if (!fromFile.isFile()) {
			return;
		}

		if (!toFile.getParentFile().exists()) {
			toFile.getParentFile().mkdirs();
		}

		if (toFile.exists()) {
			Toast.makeText(mContext, mContext.getString(R.string.downloaded),
					Toast.LENGTH_SHORT).show();
			
		} else {

			try {
				FileInputStream fosfrom = new FileInputStream(
						fromFile);
				FileOutputStream fosto = new FileOutputStream(toFile);

				byte bt[] = new byte[1024];
				int c;
				while ((c = fosfrom.read(bt)) > 0) {
					fosto.write(bt, 0, c);
				}
				fosfrom.close();
				fosto.close();

				
					String dic = SolraLixDragonApp.app
							.getString(R.string.pic_dic);
					Toast.makeText(mContext,
							dic.replace("$var", toFile.getParent()),
							Toast.LENGTH_SHORT).show();

					SolraLixDragonApp.app
							.sendBroadcast(new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
					Utils.addImageAsApplication(
							mContext.getContentResolver(), toFile);
				

			} catch (Exception ex) {
				
				
			}
		}
	}

	/**
	 * Toggles the like state on the server. doInBackground calls unlike when isliked is true and
	 * like otherwise. It returns attachment.collectCount, or -1 when there is no response or no
	 * attachment object.
	 */
	public class DoactionTask extends AsyncTask<Void, Void, Integer> {

		String typeString;
		Context context;

		public DoactionTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// On success the icons and isliked flip together, so the next request calls the
			// opposite endpoint.
			if (result != -1) {

				Analytic.onAnalyticEvent("Image_like");
				if (isliked) {
					isliked = false;
					Toast.makeText(context,
							SolraLixDragonApp.app.getString(R.string.cancel_fav_success),
							Toast.LENGTH_SHORT).show();
					likePhoto.setBackgroundResource(R.drawable.pic_like);
					likeImage.setImageResource(R.drawable.un_like);
					
					// Unliking casts the host to PictureDialogActivity, so this fragment must be
					// hosted by that activity.
					if(getActivity() != null){
						((PictureDialogActivity) getActivity()).sendUnFaveBroastCast();
					}
				} else {
					isliked = true;
					Toast.makeText(context,
							SolraLixDragonApp.app.getString(R.string.fav_success),
							Toast.LENGTH_SHORT).show();
					likePhoto.setBackgroundResource(R.drawable.liked_photo);
					likeImage.setImageResource(R.drawable.has_liked);
				}

				likePhoto.setText(result.toString());
				mediaData.setLikeCount(result);
				// A count of 0, including a missing collectCount that optInt reads as 0, shows the
				// generic like text instead of a number.
				if (mediaData.getLikeCount()!= 0) {
					likePhoto.setText(String
							.valueOf(mediaData.getLikeCount()));
				} else {
					likePhoto.setText(SolraLixDragonApp.app
							.getString(R.string.like_common));
				}
				// Receivers registered for this action get the mid and new count.
				Intent intent = new Intent(PHOTO_LIKE_SUCCESS_STRING);
				intent.putExtra("mid", mediaData.getMid());
				intent.putExtra("collectCount", mediaData.getLikeCount());
				SolraLixDragonApp.app.sendBroadcast(intent);
			} else {
				Toast.makeText(context,
						SolraLixDragonApp.app.getString(R.string.publish_fail),
						Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected Integer doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();

			String url = null;
			if (isliked) {
				url = "http://api.host.example/app/collect/unlike.json";
			} else {
				url = "http://api.host.example/app/collect/like.json";
			}

			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("mid", "" + mediaData.getMid());
			paras.put("appid", Constants.PID);
			// spid is added only when non-empty, matching the save button's check.
			if (spid != null && !spid.equals("")) {
				paras.put("spid", spid);
			}

			JSONObject job = ServerStub.JSONRequest(
					ServerStub.buildURL(paras, url), false);

			if (job != null) {
				job = job.optJSONObject("attachment");

			}
			return job == null ? -1 : job.optInt("collectCount");
		}
	}

	/**
	 * Restarts GIF decoding when an outside caller reports the page as shown; it does nothing
	 * before the view exists.
	 */
	public void onShow() {
		if (gifView != null) {
			gifView.startDecodeAndShow();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The shown bitmap is recycled with the view, so handlers that read img.getImage() must
		// not run after this.
		if (img != null && img.getImage() != null) {
			img.getImage().recycle();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
