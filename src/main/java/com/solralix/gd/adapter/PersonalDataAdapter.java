/*
 * Lists a user's StarPoint posts, each with title, relative publish time, view and comment counts,
 * a voice-length button and a preview image, and lets the signed-in user delete their own posts. A
 * delete goes through a confirm dialog to DelPageTask. The task shows a waiting dialog, sends the
 * removal request off the UI thread, and on status 200 removes the post from the shared list,
 * sends NO_DATE_MSG to the handler if the list is now empty, and refreshes. Item sizes are read
 * once from the first inflated views and then scaled by the app's fit scale.
 */
package com.solralix.gd.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.entity.MediaEntity;
import com.solralix.gd.entity.StarPoint;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.FontSizeUtil;
import com.solralix.gd.utils.TimeUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PersonalDataAdapter extends BaseAdapter{

	private Context mContext;
	private List<StarPoint> datas;
	private Handler mHandler;
	/**
	 * pointwidth, layoutwidth and pointMargin hold the unscaled XML sizes taken from the first
	 * item; 0 means not yet captured.
	 */
	private int pointwidth = 0;
	private int layoutwidth = 0;
	private int pointMargin = 0;
	private int leftMargin;
	private float titleSize;
	/**
	 * Message code sent to the handler once the last post has been deleted.
	 */
	public static final int NO_DATE_MSG = 0;

	public PersonalDataAdapter(Context context, List<StarPoint> datas,
			Handler handler) {
		super();
		mContext = context;
		this.datas = datas;
		this.mHandler = handler;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView and getItem are not reached for it.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final StarPoint starPoint = datas.get(position);
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.personal_item, null);
			holder = new Holder();
			holder.title = (TextView) convertView
					.findViewById(R.id.personal_title);
			holder.publisTime = (TextView) convertView
					.findViewById(R.id.publish_time);
			holder.delete = (TextView) convertView
					.findViewById(R.id.delete_node);
			holder.clickCount = (TextView) convertView
					.findViewById(R.id.click_count);
			holder.commentCount = (TextView) convertView
					.findViewById(R.id.comment_count);
			holder.publishImage = (ImageView) convertView
					.findViewById(R.id.personal_img);
			holder.playRecord = (Button) convertView
					.findViewById(R.id.play_record_btn);
			holder.leftLayout = (LinearLayout) convertView
					.findViewById(R.id.personal_left);
			holder.point = (ImageView) convertView.findViewById(R.id.point_node);
			holder.pointLayout = (FrameLayout)convertView.findViewById(R.id.point_layout);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		holder.title.setText(starPoint.getTitle());
		// getSpDate is parsed as a long before being turned into a relative time; a non-numeric
		// value throws NumberFormatException.
		holder.publisTime.setText(TimeUtil.getBeforeTimeStr(Long.parseLong(starPoint.getSpDate())));
		holder.clickCount.setText(String.valueOf(starPoint.getViewCount()));
		holder.commentCount.setText(String.valueOf(starPoint.getCommentCount()));
		setVoice(starPoint,holder.playRecord);
		setPublishImg(starPoint,holder.publishImage);
		// The delete link is visible only when the post's owner id equals the signed-in user's id.
		if(starPoint.getUser().getId().equals(SolraLixDragonApp.user.getId())){
			holder.delete.setVisibility(View.VISIBLE);
		}else{
			holder.delete.setVisibility(View.GONE);
		}
		// The listener is rebound on every call, so a recycled view deletes the post it now shows
		// and not the one it was first built for.
		holder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mContext)
				.setTitle(R.string.prompt)
				.setMessage(
						R.string.del_sure)
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
							// The cancel handler is empty, so that button only closes the dialog.
							public void onClick(
									DialogInterface dialog,
									int which) {

							}
						})
						.setPositiveButton(
								R.string.delete,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										// The confirmed post is handed to a new task; executeA
										// starts it with null arguments.
										new DelPageTask(
												starPoint)
										.executeA(
												null,
												null);
									}
								}).create().show();

			}
		});
		LinearLayout.LayoutParams pleftLp = (LinearLayout.LayoutParams)holder.leftLayout.getLayoutParams();
		// The base width is captured once. Recycled views carry the already scaled width, so
		// re-reading it would compound the scale: 100 at scale 1.5 would become 150, then 225.
		if(leftMargin<=0){
			leftMargin = pleftLp.width;
		}
		pleftLp.width = (int)(leftMargin*SolraLixDragonApp.auto_fit_scale);
		FontSizeUtil.setFontSize(holder.title, 20, 25);
		// On tablets the point marker and its container are also scaled. The marker's top margin
		// gets an extra 5 px offset, e.g. a margin of 20 at scale 1.5 becomes 25.
		if(SolraLixDragonApp.ispad){
			FrameLayout.LayoutParams fl =(FrameLayout.LayoutParams)holder.point.getLayoutParams();
			// The marker's original height is used for both width and height, so the scaled marker
			// is square.
			if(pointwidth==0){
				pointwidth = fl.height;
				pointMargin = fl.topMargin;
			}
			fl.topMargin = (int)(pointMargin*SolraLixDragonApp.auto_fit_scale-5);
			fl.height = (int)(pointwidth*SolraLixDragonApp.auto_fit_scale);
			fl.width = (int)(pointwidth*SolraLixDragonApp.auto_fit_scale);

			holder.point.setLayoutParams(fl);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.pointLayout.getLayoutParams();
			if(layoutwidth==0){
				layoutwidth = lp.width;
			}
			lp.width = (int)(layoutwidth*SolraLixDragonApp.auto_fit_scale);
			holder.pointLayout.setLayoutParams(lp);
		}
		return convertView;
	}

	private void setVoice(StarPoint starPoint, Button playRecord) {
		// The button appears only when the first voice entry exists and has a nonzero duration.
		// Its text is the duration followed by a double quote, e.g. 12 shows as 12".
		if (starPoint.getMyVoices() != null&&starPoint.getMyVoices().size()>0) {
			MediaEntity me = starPoint.getMyVoices().get(0);
			if (me != null) {
				playRecord.setVisibility(View.VISIBLE);
				playRecord.setText(me.getTimes() + "\"");
				if(me.getTimes()==0){
					playRecord.setVisibility(View.GONE);
				}
			} else {
				playRecord.setVisibility(View.GONE);
			}
		} else {
			playRecord.setVisibility(View.GONE);
		}

	}

	private void setPublishImg(StarPoint starPoint, ImageView publishImage) {

		// The preview is sized to two thirds of the reference bitmap bOptions1 using integer
		// division, e.g. 300x250 gives 200x166.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) publishImage.getLayoutParams();
		lp.height = SolraLixDragonApp.bOptions1.getHeight() * 2 / 3;
		lp.width = SolraLixDragonApp.bOptions1.getWidth() * 2 / 3;
		publishImage.setLayoutParams(lp);
		// Cleared first so a recycled row does not keep the previous post's picture when this post
		// has no usable photo.
		publishImage.setImageDrawable(null);
		if (starPoint.getPhotos() != null&&starPoint.getPhotos().size()>0) {
			XFile xfile = starPoint.getPhotos().get(0);
			// Only the first photo is shown, and only if it has a "300-250" variant.
			if(xfile!=null&&xfile.getMediaInfoHashMap().containsKey("300-250")){
				String imageUrl = xfile.getPicUrl("300-250");
				SolraLixDragonApp.imageLoader.displayImage(imageUrl,
						publishImage, SolraLixDragonApp.options);
			}
		}

	}

	class Holder {
		TextView title, clickCount, commentCount, publisTime, delete;
		ImageView publishImage,point;
		Button playRecord;
		LinearLayout leftLayout;
		FrameLayout pointLayout;
	}

	/**
	 * Deletes one post on the server, then updates this adapter's list on the UI thread.
	 */
	public class DelPageTask extends AsyncTask<Void, Integer, Integer> {

		private Dialog waiting;
		private StarPoint removeFile;

		public DelPageTask(StarPoint removeFile) {
			this.removeFile = removeFile;
		}

		@Override
		protected void onPostExecute(Integer rslt) {
			super.onPostExecute(rslt);
			if (waiting != null && waiting.isShowing()) {
				waiting.dismiss();
			}
			// Success is status 200 only. A null result (no JSON) or any other status shows the
			// failure toast, which casts mContext to Activity.
			if (rslt != null && rslt == 200) {
				// List.remove(Object) removes the first element equal to removeFile.
				datas.remove(removeFile);
				if (datas.size() == 0) {
					mHandler.sendEmptyMessage(NO_DATE_MSG);
				}
				notifyDataSetChanged();
			} else {
				Toast.makeText((Activity) mContext,
						((Activity) mContext).getString(R.string.del_fail),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the request; the dialog helper needs mContext to be an
			// Activity.
			waiting = DialogMag.buildDialog2((Activity) mContext,
					mContext.getString(R.string.prompt),
					mContext.getString(R.string.waiting));
			waiting.show();

		}

		@Override
		protected Integer doInBackground(Void... params) {
			// The request carries the user id, the token and, under "spids", this single post's id
			// as a string.
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = "http://apiv3.example/api/istarline/removepoint.json";
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("spids", removeFile.getId() + "");
			JSONObject json = ServerStub.JSONRequest(
					ServerStub.buildURL(paras, url), true, false);
			if (json != null) {

				// optInt returns 0 when "status" is absent, which onPostExecute treats as failure.
				return json.optInt("status");
			}
			return null;
		}
	}
}
