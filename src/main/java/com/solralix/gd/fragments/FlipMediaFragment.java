/*
 * Displays one media item from a swipeable set and reacts to taps according to its type. The item,
 * its position and a click mode travel in the arguments built by newInstance, and onCreateView
 * reads them back and picks a path. GIF images go to LoadGifThumbFromNet, other images and video
 * posters load through Picasso, music taps toggle the shared StreamingMediaPlayer, and video taps
 * launch PlayerActivity. Image taps open PictureDialogActivity at the item's position in
 * DataCarryer.picFiles, or, in vote mode, GiftActivity with a URL from DataCarryer.voteRankModels.
 * Lifecycle callbacks pause and resume the GIF and manage the ImageFetcher built in onCreate.
 */
package com.solralix.gd.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.example.android.bitmapfun.util.Utils;
import com.solralix.gd.EateryContentActivity;
import com.solralix.gd.GiftActivity;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.PictureDialogActivity;
import com.solralix.gd.R;
import com.solralix.gd.entity.MediaEntity;
import com.solralix.gd.entity.RPicture;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.http.task.loadBmpFromNetTask;
import com.solralix.gd.utils.DataCarryer;
import com.solralix.gd.utils.SolralixBitmapDisplayer;
import com.solralix.gd.utils.LoadGifThumbFromNet;
import com.solralix.gd.utils.MediaUtils;
import com.solralix.gd.utils.media.StreamingMediaPlayer;
import com.solralix.gifview.GifView;
import com.solralix.media.PlayerActivity;
import com.solralix.media.VideoFile;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.Serializable;

/**
 * 图片切换容器
 */ 
public class FlipMediaFragment extends Fragment implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Item shown by this page. onCreateView reloads it from the arguments, so a value set straight
	 * on the field does not survive recreation.
	 */
	private XFile mediaData;
	private int index;
	/**
	 * True after a music tap on this page started playback. The flag belongs to each fragment,
	 * while the player itself is a singleton.
	 */
	private boolean playing;
	public static final int CLICK_BIGPIC = 0;
	public static final int CLICK_VOTE = 1;
	/**
	 * Holds CLICK_BIGPIC or CLICK_VOTE and decides what a tap on a plain image opens. Any other
	 * value makes that tap do nothing.
	 */
	int clickEvent;
	String spid;
	ImageFetcher mImageFetcher;
	ImageView imageView;
	ImageView placeHolderImage;
	Context context;
	GifView gifView;
	/**
	 * Needs an attached activity because the cache is registered with its fragment manager, which
	 * is why onCreate calls it. The fetcher uses the application context and the "thumbs" cache
	 * parameters.
	 */
	protected void initImageFetcher(int mImageSize,int loadingImageRes) {

		mImageFetcher = new ImageFetcher(SolraLixDragonApp.app, mImageSize);
		mImageFetcher.setLoadingImage(loadingImageRes);
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), Utils.getImageCacheParams(SolraLixDragonApp.app, "thumbs"));
	}
	
	/**
	 * mediaData is also kept in the arguments, and onCreateView reads the arguments rather than
	 * this saved entry.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putSerializable("mediaData", mediaData);
		}
	}
	
	/**
	 * 创建一个新的轮播实例
	 */
	public static FlipMediaFragment newInstance(XFile mediaData, Activity context, int index, int clickEvent, String spid) {
		
		// Fields are set here as well as in the bundle, but onCreateView overwrites them from the
		// bundle, which is the copy that survives recreation.
		final FlipMediaFragment f = new FlipMediaFragment();
		f.mediaData = mediaData;
		f.index = index;
		final Bundle b = new Bundle();
		// onCreateView replaces this with getActivity().
		f.context = context;
		b.putSerializable("mediaData", f.mediaData);
		b.putInt("index", index);
		b.putInt("clickEvent", clickEvent);
		b.putString("spid", spid);
		f.setArguments(b);
		f.clickEvent = clickEvent;
		f.spid = spid;
		return f;
	}
	loadBmpFromNetTask loadtask;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// fragment界面布局
		View v = inflater.inflate(R.layout.flipmedia_item, container, false);
		// 轮播的图片资源
		imageView = (ImageView) v.findViewById(R.id.img);
		placeHolderImage = (ImageView) v.findViewById(R.id.placehold_image);
		gifView = (GifView)v.findViewById(R.id.image_gif);
		final View ctrl = v.findViewById(R.id.ctrl);
		// getArguments() must be non-null, so the fragment has to be created through newInstance.
		mediaData =(XFile) getArguments().getSerializable("mediaData");
		index = getArguments().getInt("index");
		clickEvent = getArguments().getInt("clickEvent");
		spid = getArguments().getString("spid");
		context = getActivity();
	
		// These branches cover image, music and video. Any other type leaves the inflated layout
		// with no handlers.
		if (mediaData.getmType() == XFile.FILETYPE_IMAGE) {
			ctrl.setVisibility(View.GONE);
			// The suffix match ignores case, so "GIF" also matches. The GIF loader fills the views
			// and takes the click handler, so the placeholder is hidden right away.
			if (mediaData.getSuffix().equalsIgnoreCase("gif")) {
				LoadGifThumbFromNet.loadThumbFromNet(context,false,gifView,imageView,mediaData,null,new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,PictureDialogActivity.class);
						intent.putExtra("files", DataCarryer.picFiles);
						// Position found with equals in the shared list. It is -1 when the item is
						// not in the list.
						int i = DataCarryer.picFiles.indexOf(mediaData);
						intent.putExtra("index", i);
						// The like option is requested only when the host is
						// EateryContentActivity.
						if (context instanceof EateryContentActivity) {
							intent.putExtra("showlike", true);
						}
						intent.putExtra("spid", spid);
						context.startActivity(intent);
					}
				});
				placeHolderImage.setVisibility(View.GONE);
			} else if (!mediaData.getSuffix().equalsIgnoreCase("")) {
				gifView.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				// Any exception here, such as a null info map, leaves the placeholder showing. The
				// click handler below is still set.
				try {
					// The "300-150" rendition gives the size before the download. A missing entry
					// yields null and only skips the sizing.
					RPicture picture = mediaData.getMediaInfoHashMap().get("300-150");
					imageView.setTag(picture);
					if (picture != null) {
						// Sizes the view from 480 scaled by auto_fit_scale and truncated to int (a
						// scale of 1.5 gives 720), the screen width, and the picture's own width
						// and height.
						SolralixBitmapDisplayer.setImageViewMartix(imageView, (int)(480*SolraLixDragonApp.auto_fit_scale), SolraLixDragonApp.screenwidth, picture.getWidth(), picture.getHeight());
					}
					// onError does nothing, so the placeholder stays over the image when the
					// download fails.
					Picasso.with(SolraLixDragonApp.app).load(mediaData.getPicUrl("300-150")).into(imageView, new Callback() {
					
						@Override
						public void onSuccess() {
							placeHolderImage.setVisibility(View.GONE);
						}
						
						@Override
						public void onError() {
							
						}
					});
				} catch (Exception e) {
	
				}
				imageView.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						if (clickEvent == CLICK_BIGPIC) {
							Intent intent = new Intent(getActivity(),
									PictureDialogActivity.class);
							intent.putExtra("files", DataCarryer.picFiles);
							int i = DataCarryer.picFiles.indexOf(mediaData);
							intent.putExtra("index", i);
							if (context instanceof EateryContentActivity) {
								intent.putExtra("showlike", true);
							}
							intent.putExtra("spid", spid);
							getActivity().startActivity(intent);
						} else if (clickEvent == CLICK_VOTE) {
							Intent intent = new Intent(getActivity(),
									GiftActivity.class);
							// index is this page's position, so voteRankModels must be in the same
							// order as the pages.
							intent.putExtra("url", DataCarryer.voteRankModels.get(index).getVoteUrl());
							getActivity().startActivity(intent);
						}
	
					}
				});
			}
		} else if (mediaData.getmType() == XFile.FILETYPE_MUSIC) {
			// For music the ctrl view keeps whatever visibility the layout gives it.
			ctrl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (!playing) {
						MediaEntity media = (MediaEntity) mediaData;
						try {
							// Streams the "400-300" URL of the first media detail.
							StreamingMediaPlayer.getInstance().startPlaying(media.getMediaDetails().get(0).getPicUrl("400-300"),true,R.id.ctrl);
						} catch (Exception e) {
						}
						// The flag flips even when startPlaying throws, so taps always alternate
						// between start and stop.
						playing = true;
					} else {
						StreamingMediaPlayer.getInstance().stopPlaying();
						playing = false;
					}
	
				}
			});
		} else if (mediaData.getmType() == XFile.FILETYPE_VIDEO) {
			ctrl.setVisibility(View.VISIBLE);
			ctrl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Any exception, such as an empty detail list or a failed cast to MediaEntity,
					// drops the tap without starting the player.
					try {
						MediaEntity media = (MediaEntity) mediaData;
						Intent intent = new Intent(getActivity(),
								PlayerActivity.class);
						VideoFile videoFile = new VideoFile();
						// getTimes is multiplied by 1000 for formatting, so it is treated as
						// seconds there: 90 becomes 90000 ms. setDuration gets the unscaled value.
						videoFile.setFormatedDuration(MediaUtils.formatDurationFromMs(mediaData.getTimes()*1000));
						videoFile.setName(mediaData.getName());
						videoFile.setDuration(mediaData.getTimes());
						// A pad without the "200-102" entry plays the default "200-100" one. On phones
						// a missing "200-102" entry throws and the tap is silently ignored by the catch.
						if (SolraLixDragonApp.ispad && media.getMediaDetails().get(0).getMediaInfoHashMap().get("200-102")!= null) {
							intent.putExtra("url", media.getMediaDetails().get(0).getPicUrl("200-102"));
							videoFile.setWidth(media.getMediaDetails().get(0).getMediaInfoHashMap().get("200-102").getWidth());
							videoFile.setHeight(media.getMediaDetails().get(0).getMediaInfoHashMap().get("200-102").getHeight());
						}else {
							String format = SolraLixDragonApp.ispad ? MediaEntity.VIDEO_DEFAULT : "200-102";
							intent.putExtra("url", media.getMediaDetails().get(0).getPicUrl(format));
							videoFile.setWidth(media.getMediaDetails().get(0).getMediaInfoHashMap().get(format).getWidth());
							videoFile.setHeight(media.getMediaDetails().get(0).getMediaInfoHashMap().get(format).getHeight());
						}
						intent.putExtra("video", videoFile);
						startActivity(intent);
					} catch (Exception e) {
					}
	
				}
			});
			// The video poster is the first detail's "300-150" rendition. Unlike the image branch,
			// the tag here is its URL rather than the RPicture.
			try {
				MediaEntity entity = (MediaEntity) mediaData;
				RPicture picture = entity.getMediaDetails().get(0).getMediaInfoHashMap().get("300-150");
				imageView.setTag(entity.getMediaDetails().get(0).getPicUrl("300-150"));
				if (picture != null) {
					SolralixBitmapDisplayer.setImageViewMartix(imageView, (int)(480*SolraLixDragonApp.auto_fit_scale), SolraLixDragonApp.screenwidth, picture.getWidth(), picture.getHeight());
				}
				Picasso.with(SolraLixDragonApp.app).load(entity.getMediaDetails().get(0).getPicUrl("300-150")).into(imageView, new Callback() {
					
					@Override
					public void onSuccess() {
						placeHolderImage.setVisibility(View.GONE);
					}
					
					@Override
					public void onError() {
						
					}
				});
			} catch (Exception e) {
	
			}
		}
	
		return v;
	
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int mImageSize = 480;
		initImageFetcher(mImageSize,R.drawable.loadingimage);
	}
	
	/**
	 * The host calls this when the page is shown. Before onCreateView, gifView is null and nothing
	 * happens.
	 */
	public void onShow(){
		if(gifView!=null){
			gifView.startDecodeAndShow();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Non-GIF image pages hide gifView, so this check skips them.
		if (gifView != null && gifView.getVisibility() == View.VISIBLE) {
			gifView.pauseAnimation();
		}
		// Unpausing first releases any workers held by a scroll pause, so they can see the
		// exit-early flag and stop.
		mImageFetcher.setPauseWork(false);
		// Cancel any pending image work
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (gifView != null && gifView.getVisibility() == View.VISIBLE) {
			gifView.resumeAnimation();
		}
		// Turns loading back on after onPause told pending work to exit early.
		mImageFetcher.setExitTasksEarly(false);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the cache opened through initImageFetcher in onCreate. The fetcher must not be
		// used after this.
		mImageFetcher.closeCache();
		
	}
}
