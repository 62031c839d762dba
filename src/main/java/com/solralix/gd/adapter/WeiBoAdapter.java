/*
 * Binds a list of WeiboEntity posts to the rows of a ListView, and reuses each row's views through
 * a Holder stored as the row's tag. getView fills in the text, counts, relative time, source,
 * avatar and optional images, and shows or hides the retweet block. It then calls fitLayout to
 * scale the avatar, its overlay and the verified badge by the app-wide scale factor.
 * textHighlight2 colors the '@' mentions, and tapping a thumbnail opens WeiboPicActivity with the
 * medium picture's URL.
 */
package com.solralix.gd.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.WeiboPicActivity;
import com.solralix.gd.entity.WeiboEntity;
import com.solralix.gd.utils.TimeUtil;

import java.util.Date;
import java.util.List;

public class WeiBoAdapter extends BaseAdapter{
	private Context mContext;
	private List<WeiboEntity> weiboData;
	private ListView listView;
	/**
	 * Unscaled avatar size and margins, captured by fitLayout from the first row it sees; zero
	 * means not yet captured.
	 */
	private int averImageSize = 0;
	private int averMargin = 0;
	private int verMargin = 0;
	
	/**
	 * Keeps the caller's list itself, so getCount and getView read its current contents on every
	 * call.
	 */
	public WeiBoAdapter(Context mContext, List<WeiboEntity> weiboData, ListView lv) {
		this.mContext = mContext;
		this.weiboData = weiboData;
		this.listView = lv;
	}
	
	@Override
	public int getCount() {
		return weiboData.size();
	}

	@Override
	public WeiboEntity getItem(int position) {
		return weiboData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Only a newly inflated row looks up its views. A recycled row reuses its stored Holder,
		// so every view set below must be reset for the new post.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.weibo_item, null);
			holder = new Holder();
			
			holder.screenName = (TextView) convertView.findViewById(R.id.screen_name);
			holder.averImage = (ImageView) convertView.findViewById(R.id.weibo_img);
			holder.text = (TextView) convertView.findViewById(R.id.weibo_text);
			holder.publicImage = (ImageView) convertView.findViewById(R.id.public_image);
			holder.shareCount = (TextView) convertView.findViewById(R.id.share_count);
			holder.commentCount = (TextView) convertView.findViewById(R.id.comment_count);
			holder.createTime = (TextView) convertView.findViewById(R.id.create_at);
			holder.source = (TextView) convertView.findViewById(R.id.source);
			holder.frameImage = (ImageView) convertView.findViewById(R.id.mixed_feed_author_photo_overlay);
			holder.retLayout = (LinearLayout) convertView.findViewById(R.id.ret_layout);
			holder.retContent = (TextView) convertView.findViewById(R.id.ret_weibo_text);
			holder.retImage = (ImageView) convertView.findViewById(R.id.ret_publish_image);
			holder.verifyImg = (ImageView) convertView.findViewById(R.id.wei_bo_vertify);
			
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		
		WeiboEntity weiboEntity = weiboData.get(position);
		holder.screenName.setText(weiboData.get(position).getUser().getScreenName());
		// The SPANNABLE buffer type is required because textHighlight2 casts the TextView's text
		// to Spannable.
		holder.text.setText(weiboData.get(position).getText(), TextView.BufferType.SPANNABLE);
		textHighlight2(holder.text, "@", " ");
		holder.shareCount.setText(weiboData.get(position).getRepostsCount()+"");
		holder.commentCount.setText(weiboData.get(position).getCommentsCount()+"");
		holder.createTime.setText(TimeUtil.getBeforeTimeStr(new Date(weiboData.get(position).getCreateAt()).getTime()));
		// Concatenating the Spanned from Html.fromHtml with a String keeps only its plain text, so
		// links and styling are dropped.
		holder.source.setText(mContext.getResources().getString(R.string.come_from) + Html.fromHtml(weiboData.get(position).getSource()));
		SolraLixDragonApp.imageLoader.displayImage(weiboData.get(position).getUser().getProfileImageUrl(), holder.averImage, SolraLixDragonApp.options);
		if (weiboEntity.getUser().isVerified()) {
			holder.verifyImg.setVisibility(View.VISIBLE);
		}else {
			holder.verifyImg.setVisibility(View.GONE);
		}
		// A null or empty thumbnail URL hides the picture. The listener captures the final
		// position and reads the list when tapped.
		if (weiboData.get(position).getThumbnailPic() != null && !weiboData.get(position).getThumbnailPic().equals("")) {
			holder.publicImage.setVisibility(View.VISIBLE);
			SolraLixDragonApp.imageLoader.displayImage(weiboData.get(position).getThumbnailPic(), holder.publicImage, SolraLixDragonApp.options);
			holder.publicImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(mContext, WeiboPicActivity.class);
					intent.putExtra("image_url", weiboData.get(position).getbMiddlePic());
					mContext.startActivity(intent);
				}
			});
		}else {
			holder.publicImage.setVisibility(View.GONE);
		}
		if (weiboData.get(position).getRetWeibo() != null) {
			holder.retLayout.setVisibility(View.VISIBLE);
			
			if (weiboData.get(position).getRetWeibo().getUser() != null) {	
				String retScreenName = weiboData.get(position).getRetWeibo().getUser().getScreenName();
				// Builds the text as '@name:text', so highlighting from '@' to ':' colors the
				// author prefix and any later mention up to its next ':'.
				holder.retContent.setText("@" + retScreenName + ":" + weiboData.get(position).getRetWeibo().getText(), TextView.BufferType.SPANNABLE);
				textHighlight2(holder.retContent, "@", ":");
			}
			// A null retweet thumbnail hides the image and clears its click listener on the
			// recycled row.
			if (weiboData.get(position).getRetWeibo().getThumbnailPic() != null) {
				holder.retImage.setVisibility(View.VISIBLE);
				SolraLixDragonApp.imageLoader.displayImage(weiboData.get(position).getRetWeibo().getThumbnailPic(), holder.retImage, SolraLixDragonApp.options);
				holder.retImage.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(mContext, WeiboPicActivity.class);
						intent.putExtra("image_url", weiboData.get(position).getRetWeibo().getbMiddlePic());
						mContext.startActivity(intent);
					}
				});
			}else {
				holder.retImage.setVisibility(View.GONE);
				holder.retImage.setOnClickListener(null);
			}
		}else {
			holder.retLayout.setVisibility(View.GONE);
		}
		// Runs on every bind because a recycled row's params were already scaled and must be reset
		// from the cached base values.
		this.fitLayout(holder);
		
		return convertView;
	}
	
	/**
	 * Sets the avatar's size and margins to the cached base values times auto_fit_scale. The
	 * params are changed in place, so the cache matters: a base width of 60 with scale 1.5 gives
	 * 90, and re-reading 90 from a recycled row would give 135. The overlay receives the same
	 * params object, so it matches the avatar.
	 */
	private void fitLayout(Holder h){
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)h.averImage.getLayoutParams();
		if(averImageSize == 0 || averMargin == 0){
			averImageSize = rlp.width;
			averMargin = rlp.leftMargin;
		}
		rlp.width = (int)(averImageSize * SolraLixDragonApp.auto_fit_scale);
		rlp.height = (int)(averImageSize * SolraLixDragonApp.auto_fit_scale);
		rlp.leftMargin = (int)(averMargin * SolraLixDragonApp.auto_fit_scale);
		rlp.topMargin = (int)(averMargin * SolraLixDragonApp.auto_fit_scale);
		h.averImage.setLayoutParams(rlp);
		h.frameImage.setLayoutParams(rlp);
		
		// The badge only has its margins scaled; its size stays as inflated.
		RelativeLayout.LayoutParams rlpV = (RelativeLayout.LayoutParams)h.verifyImg.getLayoutParams();
		if(verMargin == 0){
			verMargin = rlpV.leftMargin;
		}
		rlpV.leftMargin = (int)(verMargin * SolraLixDragonApp.auto_fit_scale);
		rlpV.topMargin = (int)(verMargin * SolraLixDragonApp.auto_fit_scale);
		h.verifyImg.setLayoutParams(rlpV);
	}
	
	class Holder {
		TextView screenName;
		TextView text;
		ImageView averImage;
		ImageView publicImage;
		TextView shareCount;
		TextView commentCount;
		TextView createTime;
		TextView source;
		ImageView frameImage;
		LinearLayout retLayout;
		TextView retContent;
		ImageView retImage;
		ImageView verifyImg;
	}
	
	public static void textHighlight2(TextView textview, String key, String key2) {
		Spannable sp = (Spannable)textview.getText();
		String content = textview.getText().toString();
		int start;
		for (int start1 = 0; start1 < content.length(); start1 = start) {
		 start = content.indexOf(key, start1);
		 if (start != -1) {
			 int end = content.indexOf(key2, start + key.length());
		     if (end != -1) {
		          end += key2.length();
		     } else {
		         end = content.length();
		     }
		     sp.setSpan(new ForegroundColorSpan(-9727564), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		     start = end;
		 }else {
			 start = content.length();
		 }
		}
	}
}
