/*
 * Shows a ranked list of MyGroup entries in search_stars_item rows. The first three positions show
 * medal backgrounds in place of a number, and the rest show "n.". Tapping a row stores the entry's
 * app id, name and URL, starts an IconTask on the URL and switches to that app. A long press goes
 * through LoginHelper.login and then checks the static FTangMainActivity.myFollowrGroups list for
 * the app id to offer follow or unfollow. Confirming runs an AttentionTask whose callbacks edit
 * that shared list and redraw the rows.
 */
package com.solralix.gd.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.gd.FTangMainActivity;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.LoginHelper;
import com.solralix.gd.R;
import com.solralix.gd.entity.MyGroup;
import com.solralix.gd.http.task.AttentionTask;
import com.solralix.gd.http.task.IconTask;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SearchStarsAdapter extends BaseAdapter {

	public static String KEY = "KEY";

	private Context context;

	/**
	 * Sets whether the rows use the tuanyuan label or the remen label; it does not redraw, so the
	 * new label appears on the next refresh.
	 */
	public void setChange(boolean change) {
		this.change = change;
	}

	private boolean change;

	/**
	 * Replaces the data list and redraws the rows at once.
	 */
	public void setsDatas(ArrayList<MyGroup> sDatas) {
		this.sDatas = sDatas;
		notifyDataSetChanged();
	}

	private ArrayList<MyGroup> sDatas = null;

	private LayoutInflater inflater;

	public SearchStarsAdapter(ArrayList<MyGroup> sDatas, Context context) {
		this.context = context;
		this.sDatas = sDatas;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return sDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return sDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		private TextView text_DetailRan;
		private ImageView SearchStar_icon;
		private TextView SearchStar_FuanTuanName, SearchStar_counts;
		TextView title_name;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.search_stars_item, null);
			viewHolder.text_DetailRan = (TextView) convertView
					.findViewById(R.id.text_DetailRan);
			viewHolder.SearchStar_icon = (ImageView) convertView
					.findViewById(R.id.SearchStar_icon);
			viewHolder.SearchStar_FuanTuanName = (TextView) convertView
					.findViewById(R.id.SearchStar_FuanTuanName);
			viewHolder.SearchStar_counts = (TextView) convertView
					.findViewById(R.id.SearchStar_counts);
			viewHolder.title_name = (TextView) convertView
					.findViewById(R.id.title_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final MyGroup sData = sDatas.get(position);
		// For example, position 4 shows "5."; the switch below clears the text again for positions
		// 0 to 2.
		viewHolder.text_DetailRan.setText(position + 1 + ".");
		switch (position) {
		case 0:
			viewHolder.text_DetailRan
					.setBackgroundResource(R.drawable.main_appfollowdetailrank1);
			viewHolder.text_DetailRan.setText("");
			break;

		case 1:
			viewHolder.text_DetailRan
					.setBackgroundResource(R.drawable.main_appfollowdetailrank2);
			viewHolder.text_DetailRan.setText("");
			break;

		case 2:
			viewHolder.text_DetailRan
					.setBackgroundResource(R.drawable.main_appfollowdetailrank3);
			viewHolder.text_DetailRan.setText("");
			break;
		default:
			// Removes any medal background a recycled row kept from an earlier position 0 to 2.
			viewHolder.text_DetailRan.setBackgroundDrawable(null);
			break;
		}

		// Shows the placeholder drawable until the image at the entry's URL loads into the icon.
		Picasso.with(SolraLixDragonApp.app).load(sData.getUrl())
				.placeholder(R.drawable.main_grouprank_leftunselect)
				.into(viewHolder.SearchStar_icon);

		viewHolder.SearchStar_FuanTuanName.setText("" + sData.getName());

		// Joining with "" passes a String, so if the count is numeric, setText shows it as text
		// and does not treat it as a string resource id.
		viewHolder.SearchStar_counts.setText("" + sData.getMember());

		if (change) {
			viewHolder.title_name.setText(R.string.search_item_tuanyuan);
		} else {
			viewHolder.title_name.setText(R.string.search_item_remen);
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {

				// Order on tap: store the app's preferences, start loading its icon, then switch
				// to the app.
				SolraLixDragonApp.initPreferences(sData.getAppId(),
						sData.getName(), sData.getUrl());

				IconTask iconTask = new IconTask();
				iconTask.execute(sData.getUrl());

				SolraLixDragonApp.switchApp(context, sData.getAppId());
			}

		});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// This cast throws a ClassCastException unless the adapter was built with an
				// Activity context; the listener passed here holds the follow check.
				LoginHelper.login((Activity)context, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int appId = sData.getAppId();
						boolean isConcerned = false;
						// Scans the shared followed list by app id: a match gives status 1, which
						// opens the unfollow dialog, and no match gives status 0, which opens the
						// follow dialog.
						for (Object followed : FTangMainActivity.myFollowrGroups) {
							if (((MyGroup) followed).getAppId() == appId) {
								isConcerned = true;
								break;
							}
						}
						if (isConcerned) {
							showItemDialog(position, sData, 1);
						} else {
							showItemDialog(position, sData, 0);
						}
					}
				});
				
				// Returning true consumes the long press, so no click fires after it.
				return true;
			}

		});
		return convertView;
	}

	/**
	 * childId is the row position and is handed to AttentionTask, which passes it back to both
	 * callbacks; a status of 0 means follow and any other value means unfollow.
	 */
	private void showItemDialog(final int childId, final MyGroup myGroup, int status) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String buttonName;
		if (status == 0) {
			buttonName = SolraLixDragonApp.app.getString(R.string.concern);
		} else {
			buttonName = SolraLixDragonApp.app.getString(R.string.un_concern);
		}
		// For example, the title reads the follow or unfollow text, three spaces, then the group
		// name.
		builder.setTitle(buttonName + "   " + myGroup.getName());
		final int focusStatus = status;
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						AttentionTask task = new AttentionTask(focusStatus,
								childId, myGroup.getAppId(),
								new AttentionTask.AttentionCallback() {

									@Override
									public void onPostUnAttention(int childId) {
										// After an unfollow, drops entries with this app id from
										// the shared followed list and then redraws the rows.
										int appid = myGroup.getAppId();
										for (int i = 0; i < FTangMainActivity.myFollowrGroups
												.size(); i++) {
											MyGroup followed = (MyGroup) FTangMainActivity.myFollowrGroups
													.get(i);
											if (followed.getAppId() == appid) {
												FTangMainActivity.myFollowrGroups
														.remove(i);
											}
										}
										notifyDataSetChanged();
									}

									@Override
									public void onPostAttention(
											MyGroup group, int childId) {
										// After a follow, adds the group returned by the task to
										// the shared followed list, so a later long press on this
										// row offers unfollow.
										FTangMainActivity.myFollowrGroups
												.add(group);
										notifyDataSetChanged();
									}
								});
						task.executeA(null, null);

					}

				});
		// The cancel handler is empty; the dialog simply closes when the button is pressed.
		builder.setNeutralButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}

				});
		builder.create().show();

	}
}
