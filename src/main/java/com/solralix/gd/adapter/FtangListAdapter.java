/*
 * Binds a list of posts to feed rows, each showing the author, post date and title, a strip of
 * photos, counts, a channel label, a voice length and up to eight recent supporter avatars. Taps
 * on parts of a row start the author page, the photo browser, the post detail, the comment view,
 * the channel feed or the supporter list, passing the tapped post along. Tapping the like count
 * first goes through a login check and then runs a background task. That task posts the action to
 * the server, updates the post's counts and supporter list in memory, and refreshes the whole
 * list.
 */
package com.solralix.gd.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.EateryContentActivity;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.LoginHelper;
import com.solralix.gd.PictureBrowseActivity;
import com.solralix.gd.R;
import com.solralix.gd.StubActivity;
import com.solralix.gd.UserListAcitvity;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.StarPoint;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.fragments.HomepageFragment;
import com.solralix.gd.fragments.MainFtangFragment;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.SolralixBitmapDisplayer;
import com.solralix.gd.utils.TimeUtil;
import com.solralix.gd.utils.WidgetUtils;
import com.solralix.widget.HorizontalListView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Row adapter over a list of posts; it keeps the caller's list, so changes made to it elsewhere
 * show after a notifyDataSetChanged call.
 */
public class FtangListAdapter extends BaseAdapter {

	/**
	 * This default list is replaced in the constructor, so a null argument makes getCount throw.
	 */
	private List<StarPoint> points =new ArrayList<StarPoint>();
	/**
	 * Must be an Activity when the like count is tapped, because the login callback casts it.
	 */
	public Context mContext;
	public FtangListAdapter(Context mContext ,List<StarPoint> points){
		this.mContext = mContext;
		this.points = points;
	}
	@Override
	public int getCount() {
		return points.size();
	}

	/**
	 * Returns the position itself rather than the post; callers that need the post must index the
	 * list.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(
					R.layout.ftang_item, null);
			holder.userHeader = (ImageView) convertView
					.findViewById(R.id.author_header);
			holder.userName = (TextView) convertView.findViewById(R.id.author_name);
			holder.time = (TextView) convertView.findViewById(R.id.publish_time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.channels = (TextView) convertView
					.findViewById(R.id.channels_name);
			holder.flowerCount = (TextView) convertView
					.findViewById(R.id.flower_count);
			holder.commentCount = (TextView) convertView
					.findViewById(R.id.comment_count);
			holder.userFlowerCount = (TextView)convertView.findViewById(R.id.more_flower_count);;
			holder.hListView = (HorizontalListView) convertView
					.findViewById(R.id.hlistview);
			holder.flowerUserLayout = (LinearLayout) convertView.findViewById(R.id.flower_list);
			holder.flowerListContainer = (LinearLayout) convertView.findViewById(R.id.flower_list_container);
			holder.genderIcon = (ImageView) convertView.findViewById(R.id.user_gender);
			holder.positionIcon = (ImageView) convertView.findViewById(R.id.user_position);
			holder.vipIcon = (ImageView) convertView.findViewById(R.id.user_vip);
			holder.levelIcon = (TextView) convertView.findViewById(R.id.user_level);
			holder.flower_layout = convertView.findViewById(R.id.flower_layout);
			holder.topFlag = (ImageView) convertView.findViewById(R.id.top_flag);
			holder.voiceIcon = (TextView)convertView.findViewById(R.id.voice_icon);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		

		final StarPoint sp = points.get(position);
		// The post date is a millisecond timestamp string; a non-numeric value makes parseLong
		// throw and the row fails to bind.
		long time = Long.parseLong(sp.getSpDate());
		// A flag shows when the date is in the future or the best or top marker is set. A future
		// date picks the top image, and otherwise the good image is shown, so a best post dated in
		// the past gets the good icon.
		if(time <= System.currentTimeMillis()  && sp.getBest() == 0 && sp.getTop() == 0){
			holder.topFlag.setVisibility(View.GONE);
		}else{
			holder.topFlag.setVisibility(View.VISIBLE);
			if(time > System.currentTimeMillis()){
				holder.topFlag.setImageResource(R.drawable.tl_news_top_flag);
			}else{
				holder.topFlag.setImageResource(R.drawable.tl_news_good_icon);
			}
		}

		Picasso.with(SolraLixDragonApp.app)
		.load(sp.getUser().getHeadimage())
		.transform(new Transformation() {
			@Override
			public Bitmap transform(Bitmap bitmap) {
				Bitmap roundedCornerBitmap = SolralixBitmapDisplayer.getRoundedCornerBitmap(bitmap);
				// The source bitmap is freed once the rounded copy exists, since only the copy is
				// shown.
				if (bitmap != null) {
					bitmap.recycle();
				}

				return roundedCornerBitmap;
			}

			@Override
			public String key() {
				return "circle";
			}
		}).placeholder(R.drawable.default_circle_user_img)
		.into(holder.userHeader);
		// Drops any listener left by an earlier binding of this reused row.
		holder.flower_layout.setOnClickListener(null);
		// Opens the author's homepage inside the generic host activity, which takes the fragment
		// class and its arguments bundle as extras.
		holder.userHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, StubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("guid", sp.getUser().getId());
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragmentclass", HomepageFragment.class);
				mContext.startActivity(intent);



			}
		});

		holder.userName.setText(sp.getUser().getNickname());
		WidgetUtils.setVipRedFont(holder.userName, (sp.getUser().getVip()));
		holder.time.setText(TimeUtil.getBeforeTimeStr(Long.parseLong(sp
				.getSpDate())));
		holder.content.setText(sp.getTitle());

		// Sizes the photo strip to a third of the screen width, for example 360 px on a 1080 px
		// screen, to match the 3.0f passed to the strip adapter.
		holder.hListView.getLayoutParams().height = SolraLixDragonApp.screenwidth / 3;
		holder.hListView.setAdapter(new HListAdapter(sp
				.getPhotos(), 3.0f));

		holder.hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, PictureBrowseActivity.class);

				intent.putExtra("files", sp.getPhotos());
				intent.putExtra("index", position);
				intent.putExtra("starpoint", sp);
				mContext.startActivity(intent);
			}
		});
		holder.hListView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext, EateryContentActivity.class);
				intent.putExtra("slm", sp);
				intent.putExtra("index", position);
				mContext.startActivity(intent);
			}
		});
		holder.flowerCount
		.setText(WidgetUtils.getTenThouandsCountStr(sp.getUpCount()));

		holder.commentCount.setText(String.valueOf(sp.getCommentCount()));
		// Zero means the post has no channel, so the label is hidden; the text is still set from
		// the map, which may give null.
		if (sp.getFtagid() == 0) {

			holder.channels.setVisibility(View.GONE);
		} else {

			holder.channels.setVisibility(View.VISIBLE);
		}
		holder.channels.setText(SolraLixDragonApp.ftangsMap.get(sp.getFtagid()));

		// Only values 1 and 2 set an icon.
		if(sp.getUser().getGender() == 1) {
			holder.genderIcon.setImageResource(R.drawable.male_icon);
		} else if(sp.getUser().getGender() == 2) {
			holder.genderIcon.setImageResource(R.drawable.female_icon);
		}

		// Level shown as "LV" plus the number, for example "LV5".
		holder.levelIcon.setText("LV"+sp.getUser().getUser_level());

		if(sp.getUser().getVip() == 1) {
			holder.vipIcon.setVisibility(View.VISIBLE);
		}else {
			holder.vipIcon.setVisibility(View.GONE);
		}

		WidgetUtils.setUserRcode(holder.positionIcon, sp.getUser().getRcode());

		holder.flowerCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View countView) {
				// The action runs only through the login helper's callback; the tapped count view
				// is handed to the task, which disables it while the request is pending.
				LoginHelper.login((Activity)mContext, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new DoactionTask(DoactionTask.DOACTION_TIMELINE_UP, (TextView) countView, sp).executeA(null, null);
					}
				});
			}
		});
		
		// Same detail screen as a row tap, with the extra flag asking it to show comments.
		holder.commentCount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, EateryContentActivity.class);
				intent.putExtra("slm", sp);
				intent.putExtra("index", position);
				intent.putExtra("show_comment", true);
				mContext.startActivity(intent);
			}
		});
		holder.channels.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {	
				Intent intent = new Intent(mContext, StubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("ftagid", sp.getFtagid());
				bundle.putString("ftagname",  SolraLixDragonApp.ftangsMap.get(sp.getFtagid()));
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragmentclass", MainFtangFragment.class);
				mContext.startActivity(intent);			
			}
		});

		if(sp.getMyVoices().size() > 0){
			holder.voiceIcon.setVisibility(View.VISIBLE);
			// Shows the first voice clip's length with a trailing quote mark, for example 12 gives
			// 12".
			holder.voiceIcon.setText(sp.getMyVoices().get(0).getTimes() + "\"");
		}else{
			holder.voiceIcon.setVisibility(View.GONE);
		}
		if(sp.getLastSupportUsers().size() > 0) {
			holder.flowerListContainer.setVisibility(View.VISIBLE);
			// Avatars are square at a thirteenth of the screen width, with a right margin scaled
			// from a 480 px base. On a 1080 px screen that is 83 px wide with a margin of
			// int(22.5) = 22.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(	LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.width = SolraLixDragonApp.screenwidth / 13;
			lp.height = lp.width;
			lp.rightMargin = (int) (10 * (SolraLixDragonApp.screenwidth / 480.0));
			// Clears avatars added when this recycled row showed another post before adding the
			// new ones.
			holder.flowerUserLayout.removeAllViews();
			// At most eight avatars are added even when more supporters are listed.
			for(int i=0; i<sp.getLastSupportUsers().size() && i<8; i++) {
				final UserInfo info = sp.getLastSupportUsers().get(i);
				ImageView imageView = new ImageView(SolraLixDragonApp.app);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				Picasso.with(SolraLixDragonApp.app).
						load(info.getHeadimage()).placeholder(R.drawable.default_circle_user_img)
							.transform(new Transformation() {
											@Override
											public Bitmap transform(Bitmap source) {
											Bitmap target = SolralixBitmapDisplayer.getRoundedCornerBitmap(source);
											if (source != null && !source.isRecycled()) {
												source.recycle();
											}
											return target;
											}
										@Override
										public String key() {
											// With an empty key every rounded avatar shares one
											// cache key.
											return "";
										}
									}).into(imageView);
				holder.flowerUserLayout.addView(imageView,lp);
			}
			// This text is overwritten by setFlowerIcon, which blanks it when the count is 6 or
			// less.
			holder.userFlowerCount.setText(String.valueOf(sp.getSupporterCount()));
			setFlowerIcon(holder.userFlowerCount,sp.getSupporterCount());
		} else {
			holder.flowerListContainer.setVisibility(View.GONE);
		}
		holder.flowerListContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UserListAcitvity.class);
				intent.putExtra("from", "freaders");
				intent.putExtra("spid", sp.getId());
				intent.putExtra("guid", SolraLixDragonApp.myuserid);
				intent.putExtra("type", 2);
				mContext.startActivity(intent);
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, EateryContentActivity.class);
				intent.putExtra("slm", sp);
				intent.putExtra("index", position);
				mContext.startActivity(intent);

			}
		});
		return convertView;
	}

	/**
	 * At 6 or fewer supporters only the arrow shows and the text is cleared. Above 6, a flower
	 * icon sits on the left and the count is written, so 7 shows as flower, "7" and arrow.
	 */
	private static void setFlowerIcon(TextView textView,int selCount) {
		

		if(selCount <= 6) {
			Drawable arrowIcon = SolraLixDragonApp.app.getResources().getDrawable(R.drawable.new_more_arraw);
			// The arrow is drawn 8 px smaller than its minimum size in each direction.
			arrowIcon.setBounds(0, 0, arrowIcon.getMinimumWidth()-8, arrowIcon.getMinimumHeight() - 8);
			textView.setCompoundDrawables(null, null, arrowIcon, null);
			textView.setText("");
		}
		
		if(selCount > 6) {
			Drawable arrowIcon = SolraLixDragonApp.app.getResources().getDrawable(R.drawable.new_more_arraw);
			arrowIcon.setBounds(0, 0, arrowIcon.getMinimumWidth()-8, arrowIcon.getMinimumHeight() - 8);
			Drawable flowerIcon = SolraLixDragonApp.app.getResources().getDrawable(R.drawable.news_flower_icon);
			flowerIcon.setBounds(0, 0, flowerIcon.getMinimumWidth(), flowerIcon.getMinimumHeight());
			textView.setCompoundDrawables(flowerIcon, null, arrowIcon, null);
			textView.setText(String.valueOf(selCount));
		}
	}

	/**
	 * Caches the row's child views so a reused row skips the findViewById lookups.
	 */
	class Holder {
		private ImageView userHeader;
		private TextView userName, time, content, channels, flowerCount,
				commentCount;
		private TextView userFlowerCount;
		private HorizontalListView hListView;
		private LinearLayout flowerUserLayout,flowerListContainer;
		private ImageView genderIcon, positionIcon, vipIcon;
		private TextView levelIcon;
		private View flower_layout;
		private ImageView topFlag;
		private TextView voiceIcon;
	}


	/**
	 * Background request that sends one like action for a post and updates the row's data from the
	 * reply.
	 */
	public class DoactionTask extends AsyncTask<Void, Boolean, Integer> {

		int type;
		private StarPoint starPoint;
		private TextView countView;
		/**
		 * The type value is sent to the server as the action type.
		 */
		public static final int DOACTION_TIMELINE_UP = 2;
		public static final int DOACTION_TIMELINE_DOWN = 3;

		public DoactionTask(int type,TextView countView ,StarPoint starPoint){
			this.type = type;
			this.starPoint = starPoint;
			this.countView = countView;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disabling the count view blocks a second tap from sending another request while this
			// one runs.
			countView.setClickable(false);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			countView.setClickable(true);
			// Status 200 means success; -1 from doInBackground or any other status shows the
			// failure toast.
			if (result == 200) {
				starPoint
				.setUpCount(starPoint.getUpCount() + 1);
				// If the current user was already among the recent supporters they are removed
				// before being put first, so they appear once; the supporter count rises only when
				// they were not already listed.
				if (starPoint.getSupporterCount() != 0) {
					int index = -1;
					for (int i = 0; i < starPoint.getLastSupportUsers()
							.size(); i++) {
						if (starPoint.getLastSupportUsers().get(i)
								.getId()
								.equals(SolraLixDragonApp.user.getId())) {
							index = i;
							break;
						}
					}

					if (index != -1) {
						starPoint
						.getLastSupportUsers().remove(index);
					} else {
						starPoint.setSupporterCount(starPoint
								.getSupporterCount() + 1);
					}


					starPoint
					.getLastSupportUsers().add(
							0,
							SolraLixDragonApp.user);

				} else {
					// With no supporters yet the user is appended as the only entry, and the count
					// goes from 0 to 1.
					starPoint.getLastSupportUsers().add(
							SolraLixDragonApp.user);
					starPoint.setSupporterCount(starPoint
							.getSupporterCount() + 1);
				}
				// Refreshing the adapter rebinds rows so the new count and avatar list show.
				FtangListAdapter.this.notifyDataSetChanged();
			} else {
				Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.publish_fail),
						Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected Integer doInBackground(Void... params) {

			HashMap<String, String> paras = new HashMap<String, String>();
			String url = null;
			url = Constants.DOACTION;
			// Each request sends a count of 1 plus the current session's user id and token.
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("spid", starPoint.getId());
			paras.put("count", "1");
			paras.put("type", String.valueOf(type));
			paras.put("pid", Constants.PID);

			JSONObject json = ServerStub.JSONRequest(
					ServerStub.buildURL(paras, url), false);
			if (json != null) {

				JSONObject attach = json.optJSONObject("attachment");
				if (attach != null) {
					/**
					 * 判断 是否 增加 财运
					 */
					boolean cai= attach.optBoolean("offset");
					publishProgress(cai);
				}
			}

			// A null reply maps to -1; a reply without a status field gives 0.
			return json == null ? -1 : json.optInt("status");
		}

	}}
