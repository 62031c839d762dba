/*
 * Binds a list of StarPoint items to timeline rows, reusing recycled views through a
 * SinglePicHolder kept as each view's tag. For each row, getView fills in the title and counts and
 * sizes a thumbnail from the first video or photo. It loads the thumbnail and the author's head
 * image with Picasso. It also wires the taps: the image opens ContentActivity or
 * PictureBrowseActivity, the head image goes through startHomepage, and the whole row opens
 * ContentActivity. The verify flag given at construction is only passed along in the intents to
 * ContentActivity.
 */
package com.solralix.gd.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.gd.ContentActivity;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.PictureBrowseActivity;
import com.solralix.gd.R;
import com.solralix.gd.StubActivity;
import com.solralix.gd.entity.MediaEntity;
import com.solralix.gd.entity.RPicture;
import com.solralix.gd.entity.StarPoint;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.fragments.HomepageFragment;
import com.solralix.gd.utils.SolralixBitmapDisplayer;
import com.solralix.mila.ui.MiLaUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class VertifyAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	
	/**
	 * The constructor points this at the caller's list, not a copy, so changes the caller makes
	 * appear once notifyDataSetChanged is called.
	 */
	private ArrayList<StarPoint> starPoints = new ArrayList<StarPoint>();
	
	private Context mContext;
	
	/**
	 * Forwarded as the "verify" extra whenever the row or a video image opens ContentActivity.
	 */
	private boolean verify;
	
	public VertifyAdapter(ArrayList<StarPoint> stars, Context context, boolean verify){
		this.starPoints = stars;
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.verify = verify;
	}
	
	@Override
	public int getCount() {
		return starPoints.size();
	}

	@Override
	public Object getItem(int position) {
		return starPoints.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an item's id changes when items before it are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SinglePicHolder singlePicHolder;
		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// holder stored in the tag and skip findViewById.
		if (convertView == null) {
			singlePicHolder = new SinglePicHolder();
			convertView = mInflater.inflate(R.layout.timeline_item_singlepic_style, null);
			singlePicHolder.commentCount = (TextView) convertView.findViewById(R.id.comment_count);
			singlePicHolder.flowerCount = (TextView) convertView.findViewById(R.id.flower_count);
			singlePicHolder.flowerUserCount = (TextView) convertView.findViewById(R.id.flower_user_count);
			singlePicHolder.recentUserFlowerCount = (TextView) convertView.findViewById(R.id.recent_flower_count);
			singlePicHolder.flowerUserCount = (TextView) convertView.findViewById(R.id.flower_user_count);
			singlePicHolder.titleView = (TextView) convertView.findViewById(R.id.timeline_item_title);
			singlePicHolder.imageView = (ImageView) convertView.findViewById(R.id.timeline_single_pic);
			singlePicHolder.videoIcon = (ImageView) convertView.findViewById(R.id.video_icon);
			singlePicHolder.picLayout = convertView.findViewById(R.id.pic_layout);
			singlePicHolder.supportLayout = convertView.findViewById(R.id.time_line_support_layout);
			singlePicHolder.recentUserHeadface = (ImageView) convertView.findViewById(R.id.recent_flower);
			singlePicHolder.topFlag = (ImageView) convertView.findViewById(R.id.top_flag);
			convertView.setTag(singlePicHolder);
		} else {
			singlePicHolder = (SinglePicHolder) convertView.getTag();
		}
		final StarPoint starPoint = starPoints.get(position);
		singlePicHolder.titleView.setText(starPoint.getTitle());
		singlePicHolder.commentCount.setText(String.valueOf(starPoint.getCommentCount()));
		singlePicHolder.flowerCount.setText(String.valueOf(starPoint.getUpCount()));
		// The pic layout is a square of screenwidth/3.6, for example 300 px on a 1080 px wide
		// screen; the image inside it is sized later from screenwidth/3.8.
		singlePicHolder.picLayout.getLayoutParams().width = (int) (SolraLixDragonApp.screenwidth/3.6);
		singlePicHolder.picLayout.getLayoutParams().height = (int) (SolraLixDragonApp.screenwidth/3.6);
		
		// The comment count is hidden right after being filled, so it does not show in these rows.
		singlePicHolder.commentCount.setVisibility(View.GONE);
		
		// Any exception from here on, such as a non-numeric mid in Long.parseLong, is swallowed,
		// leaving the image in whatever state the recycled row had.
		try {
			String mid = "0";
			RPicture mustPicture = null;
			// Listeners are set on every bind, not only on inflate, because a recycled row must
			// open the StarPoint now at this position, which each listener captures. Show type 1
			// shows the video icon and opens ContentActivity; any other type opens
			// PictureBrowseActivity at index 0 of the photos.
			if (starPoint.getShowType()==1) {
				singlePicHolder.videoIcon.setVisibility(View.VISIBLE);
				singlePicHolder.imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, ContentActivity.class);
						intent.putExtra("slm", starPoint);
						intent.putExtra("verify", verify);
						mContext.startActivity(intent);
					}
				});
			}else {
				singlePicHolder.videoIcon.setVisibility(View.GONE);
				singlePicHolder.imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, PictureBrowseActivity.class);
						intent.putExtra("files", starPoint.getPhotos());
						intent.putExtra("index", 0);
						intent.putExtra("spid", starPoint.getId());
						mContext.startActivity(intent);
					}
				});
			}
			
			// Videos take priority over photos. The thumbnail and mid come from the first video's
			// first media detail under the key "300-150", or else from the first photo. If neither
			// yields a picture, mid stays "0" and the row is filled with the theme colour.
			if (starPoint.getVideos().size()>0) {
				MediaEntity media300 = starPoint.getVideos().get(0);
				if (media300 != null) {
					List<XFile> media = media300.getMediaDetails();
					if (media != null && media.size()>0) {
						mustPicture = media.get(0).getMediaInfoHashMap().get(300+"-"+150);
						mid = media.get(0).getMid();
					}
				}
			}else if (starPoint.getPhotos().size()>0) {
				mustPicture = starPoint.getPhotos().get(0).getRPicture(300+"-"+150);
				mid = starPoint.getPhotos().get(0).getMid();
			}
			if (mustPicture != null) {
				int w = 0, h = 0;
				h = mustPicture.getHeight();
				w = mustPicture.getWidth();
				
				int defaultW = 0, defaultH = 0;
				defaultW = defaultH = (int)(SolraLixDragonApp.screenwidth/3.8);
				
				// fit the longer side into the square box, keeping the aspect ratio
				if (h>w) {
					// Example with a 1080 px screen, where the box is 284: a 300x600 picture gives
					// be=600/284≈2.11 and a width of 300/2.11≈142, so 142x284. A 600x300 picture
					// gives 284x142, and equal sides keep 284x284.
					float be =  h*1.0f/defaultW;
					float bw = w/be;
					defaultW = (int)(bw);
				}else if (h<w) {
					float bw =  w*1.0f/defaultW;
					float bh = h/bw;
					defaultH = (int)(bh);
				}
				// The computed size is set on the ImageView's layout params and is also passed
				// with mid to MiLaUtil.getPictureUrl as the requested width and height.
				final int W = defaultW, H = defaultH;
				singlePicHolder.imageView.getLayoutParams().width = W;
				singlePicHolder.imageView.getLayoutParams().height = H;
				Picasso.with(SolraLixDragonApp.app)
				.load(MiLaUtil.getPictureUrl(Long.parseLong(mid), W, H, 2, 80, "jpg")).into(singlePicHolder.imageView);
			}else {
				// Without a picture, the image view is filled with the app theme colour.
				singlePicHolder.imageView.setImageResource(R.color.app_main_theme_color);
			}
		} catch (Exception e) {
		}
		
		singlePicHolder.flowerCount.setVisibility(View.GONE);
		singlePicHolder.supportLayout.setVisibility(View.VISIBLE);
		// The support line shows the author's nickname followed by the publish string.
		// flowerUserCount is emptied so a recycled row keeps no old text.
		singlePicHolder.recentUserFlowerCount.setText(starPoint.getUser().getNickname()+" "+SolraLixDragonApp.app.getResources().getString(R.string.publish));
		singlePicHolder.flowerUserCount.setText("");
		// Head images are passed through a custom Picasso transformation. Its key "circle" becomes
		// part of Picasso's cache key, so the transformed result is cached apart from the raw
		// image.
		Picasso.with(SolraLixDragonApp.app)
		.load(starPoint.getUser().getHeadimage()).transform(new Transformation() {
			
			@Override
			public String key() {
				return "circle";
			}
			
			@Override
			public Bitmap transform(Bitmap bitmap) {
				// The source bitmap is recycled once the rounded copy exists, as Picasso expects
				// when a transformation returns a different bitmap.
				Bitmap toBitmap = SolralixBitmapDisplayer.getRoundedCornerBitmap(bitmap);
				if (bitmap != null) {
					bitmap.recycle();
				}
				return toBitmap;
			}
		}).into(singlePicHolder.recentUserHeadface);
		singlePicHolder.recentUserHeadface.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startHomepage(starPoint.getUser().getId());
			}
		});
		// This parse sits outside the try above, so a non-numeric spDate propagates out of getView
		// instead of being swallowed.
		long time = Long.parseLong(starPoint.getSpDate());
		// A date later than the device clock shows topFlag; for example, an spDate one hour ahead
		// of now shows the flag, and any past date hides it.
		if (time>System.currentTimeMillis()) {
			singlePicHolder.topFlag.setVisibility(View.VISIBLE);
		}else {
			singlePicHolder.topFlag.setVisibility(View.GONE);
		}
		
		// Tapping anywhere else on the row opens ContentActivity with the same extras as the video
		// image.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ContentActivity.class);
				intent.putExtra("slm", starPoint);
				intent.putExtra("verify", verify);
				mContext.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Opens StubActivity with the HomepageFragment class under "fragmentclass" and a nested bundle
	 * under "bundle" whose "guid" is the given user id.
	 */
	private void startHomepage(String uid) {
		Intent intent = new Intent(mContext, StubActivity.class);
		Bundle bundle1 = new Bundle();
		bundle1.putString("guid", uid);
		intent.putExtra("bundle", bundle1);
		intent.putExtra("fragmentclass", HomepageFragment.class);
		mContext.startActivity(intent);
	}
	
	/**
	 * Caches a row's child views so getView looks them up only once per inflated row.
	 */
	class SinglePicHolder{
		TextView commentCount;
		TextView flowerCount;
		TextView titleView;
		ImageView imageView;
		View picLayout;
		ImageView videoIcon;
		
		TextView flowerUserCount;
		
		View supportLayout;
		
		ImageView recentUserHeadface;
		TextView recentUserFlowerCount;
		ImageView topFlag;
	}
	
}
