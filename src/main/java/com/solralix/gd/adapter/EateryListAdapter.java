/*
 * Binds a list of StarPoint posts to rows that ListView recycles. Each row shows the author's
 * shortened nickname, level, role and VIP badges, the like, comment and read counts, the relative
 * post time, the title and the first photo. The caller hands a list to setData, then ListView
 * calls getCount and getView. getView inflates a row only when no recycled view is passed in, and
 * otherwise reuses the Holder kept in the row's tag. Images load through the injected
 * ImageFetcher, and tapping the name or avatar opens StubActivity hosting HomepageFragment for
 * that user.
 */
package com.solralix.gd.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.StubActivity;
import com.solralix.gd.emoji.ParseMsgUtil;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.StarPoint;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.fragments.HomepageFragment;
import com.solralix.gd.utils.LayoutUtil;
import com.solralix.gd.utils.TimeUtil;
import com.solralix.gd.utils.WidgetUtils;

public class EateryListAdapter extends BaseAdapter {
	
	/**
	 * Starts empty, so getCount returns 0 before setData is called.
	 */
	ArrayList<StarPoint> points = new ArrayList<StarPoint>();
	
	Context context;
	
	LayoutInflater inflater;
	private ImageFetcher mImageFetcher;

	public EateryListAdapter(Context context ,ImageFetcher imageFetcher){
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImageFetcher = imageFetcher;
	}
	
	public int getCount() {
		return points.size();
	}

	public Object getItem(int position) {
		return points.get(position);
	}

	/**
	 * Uses the position as the id, so ids follow list order rather than the post.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Swaps in the caller's list by reference and does not refresh; the ListView redraws only
	 * after notifyDataSetChanged is called on this adapter.
	 */
	public void setData(ArrayList<StarPoint> points){
		this.points = points;
	}
	
	public ArrayList<StarPoint> getData(){
		return points;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final StarPoint point = points.get(position);
		Holder holder;
		// Child views are looked up once per inflated row and cached in a Holder set as the tag,
		// so recycled rows skip findViewById.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.eatery_list_item, null);
			holder = new Holder();
			holder.likeCount = (TextView) convertView.findViewById(R.id.like_count);
			holder.commentCount = (TextView) convertView.findViewById(R.id.comment_count);
			holder.headImage = (ImageView) convertView.findViewById(R.id.head_image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.pic = (ImageView) convertView.findViewById(R.id.pic);
			holder.readCount = (TextView) convertView.findViewById(R.id.read_count);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.title  = (TextView) convertView.findViewById(R.id.title);
			holder.gifPic = (ImageView) convertView.findViewById(R.id.pic_gif);
			holder.level = (TextView) convertView.findViewById(R.id.level);
			holder.vipIcon = (ImageView)convertView.findViewById(R.id.vip_icon);
			holder.taskManIcon = (ImageView)convertView.findViewById(R.id.task_man_icon);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		holder.likeCount.setText(""+point.getUpCount());
		holder.commentCount.setText(""+point.getCommentCount());
		String nickName = point.getUser().getNickname();
		// Keeps at most eight characters: a ten-character nickname becomes its first eight plus
		// "...", while one of eight or fewer is shown unchanged.
		nickName = nickName.length() > 8 ? nickName.substring(0, 8) + "..." : nickName;
		SpannableStringBuilder html = ParseMsgUtil.convetToHtml(nickName, context);
		LayoutUtil.setLevelText(context, holder.level, point.getUser().getUser_level());
		holder.name.setText(html, TextView.BufferType.SPANNABLE);
		// 1100 marks a task man, 1999 an admin
		if(point.getUser().getRcode()==UserInfo.TASK_MAN|| point.getUser().getRcode()==UserInfo.ADMIN){
			holder.taskManIcon.setVisibility(View.VISIBLE);
			if(point.getUser().getRcode()==UserInfo.TASK_MAN){
				holder.taskManIcon.setImageResource(R.drawable.task_man_icon);
			}else{
				holder.taskManIcon.setImageResource(R.drawable.admin_icon);
			}
			
		}else{
			// Both branches set visibility explicitly because a recycled row may still carry the
			// badge of the user it showed before.
			holder.taskManIcon.setVisibility(View.GONE);
		}
		if(point.getUser().getVip()==1){
			holder.vipIcon.setVisibility(View.VISIBLE);
			WidgetUtils.setVipLevel(holder.vipIcon, point.getUser().getVipLevel());
		}else{
			holder.vipIcon.setVisibility(View.GONE);
		}
		WidgetUtils.setVipRedFont(holder.name, point.getUser().getVip());
		// A new listener is set on each bind so it captures the current point, not the one the
		// recycled row held earlier. The extras carry the user id under "guid" in a nested bundle,
		// plus the fragment class to show.
		holder.name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,StubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("guid", point.getUser().getId());
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragmentclass", HomepageFragment.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				
			}
		});
		// The GIF marker shows only when the first photo's suffix is "gif" in any letter case; a
		// post without photos hides it.
		if(point.getPhotos().size() >0 && point.getPhotos().get(0).getSuffix().equalsIgnoreCase("gif")){
			holder.gifPic.setVisibility(View.VISIBLE);
		}else{
			holder.gifPic.setVisibility(View.GONE);
		}
		holder.headImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,StubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("guid", point.getUser().getId());
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragmentclass", HomepageFragment.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			
			}
		});
		holder.readCount.setText(""+point.getViewCount());
		// getSpDate is parsed as a long, so a non-numeric value throws NumberFormatException here.
		holder.time.setText(TimeUtil.getBeforeTimeStr(Long.parseLong(point.getSpDate())));
		SpannableStringBuilder title = ParseMsgUtil.convetToTitle(context, point.getTitle(),point.getTop(),point.getBest());
		holder.title.setText(title, TextView.BufferType.SPANNABLE);
		holder.level.setText(String.valueOf(point.getUser().getUser_level()));
		
		// The placeholder is set before the fetch so a recycled row does not keep showing the
		// previous post's image while loading.
		holder.headImage.setImageResource(R.drawable.loadingimage);
		mImageFetcher.loadImage(point.getUser().getHeadimage(), holder.headImage);
		holder.pic.setImageResource(R.drawable.loadingimage);
		if(point.getPhotos().size() > 0){
			// Any failure while building or loading the first photo's "300-250" URL is swallowed,
			// which leaves the placeholder in place.
			try {
				mImageFetcher.loadImage(point.getPhotos().get(0).getPicUrl("300-250"), holder.pic);
			} catch (Exception e) {
			}
		}
		RelativeLayout.LayoutParams layouParams = (RelativeLayout.LayoutParams) holder.pic.getLayoutParams();
		// Integer math divides before it multiplies: a 1080-pixel screen gives 360*2 = 720, and a
		// 1000-pixel one gives 333*2 = 666.
		layouParams.height = SolraLixDragonApp.screenwidth/3*2;
		holder.pic.setLayoutParams(layouParams);
		return convertView;
	}
	
	
	
	
	/**
	 * Per-row cache of the child views found when the row is inflated.
	 */
	class Holder{
		
		ImageView pic,headImage,gifPic,vipIcon,taskManIcon;
		TextView name , title , time , readCount , commentCount , likeCount,level;
		
		
	}

}
