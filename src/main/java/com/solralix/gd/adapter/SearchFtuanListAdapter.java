/*
 * Lists MyGroup entries, showing each one's name, its member count and an image loaded by Picasso.
 * A tap stores the entry's app id, name and url through initPreferences, runs IconTask on the url
 * and switches to that app. A long press goes through LoginHelper.login. Its callback checks
 * whether the appId is already in the static FTangMainActivity.myFollowrGroups list and opens a
 * confirm dialog to follow (status 0) or unfollow (status 1). Confirming runs AttentionTask, whose
 * callbacks add or remove the group in that shared list and redraw.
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
import java.util.List;

/**
 * 一度游搜索内容
 *
 */
public class SearchFtuanListAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<MyGroup> list = new ArrayList<MyGroup>();
	
	private LayoutInflater inflater;
	
	/**
	 * The caller's list is kept by reference and indexed directly, so changes to it show after
	 * notifyDataSetChanged.
	 */
	public SearchFtuanListAdapter(List<MyGroup> list, Context mContext) {
		super();
		this.list = list;
		this.mContext = mContext;
		
		inflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HoldView holdView;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_ftuan_listitem, null);
			holdView = new HoldView();
			holdView.imageView = (ImageView) convertView.findViewById(R.id.search_listview_image);
			holdView.textName = (TextView) convertView.findViewById(R.id.search_listview_name);
			holdView.textNum = (TextView) convertView.findViewById(R.id.search_listview_num);
			
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		
		holdView.textName.setText(list.get(position).getName());
		// The ":$var" placeholder in the string resource is replaced by ":" plus the count, so a
		// member count of 12 gives ":12".
		holdView.textNum.setText(SolraLixDragonApp.app.getString(R.string.search_membernum).replace(":$var", ":" + list.get(position).getMember()));
		// The placeholder image shows until the load finishes; Picasso cancels any earlier request
		// into the same recycled ImageView.
		Picasso.with(mContext).load(list.get(position).getUrl()).placeholder(R.drawable.default_user).into(holdView.imageView);
		
		// Captured for both listeners so they act on the entry bound to this row.
		final MyGroup group = list.get(position);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SolraLixDragonApp.initPreferences(group.getAppId(), group.getName(), group.getUrl());
				IconTask task = new IconTask();
				task.execute(group.getUrl());
				// Reads the list again at click time, so the app switched to comes from the
				// current list at this position.
				SolraLixDragonApp.switchApp(mContext, list.get(position).getAppId());
			}
		});
		
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// The membership check and the dialog run inside the callback handed to
				// LoginHelper.login, not directly in the long-press handler.
				LoginHelper.login((Activity)mContext, new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						boolean attention = false;
						int appid = group.getAppId();
						// Membership is matched only by appId against the shared followed-groups
						// list.
						for (Object obj : FTangMainActivity.myFollowrGroups) {
							MyGroup myGroup = (MyGroup) obj;
							if (myGroup.getAppId() == appid) {
								attention = true;
								break;
							}
						}
						if (attention) {
							//取消关注
							showItemDialog(position, group, 1);
						} else {
							//添加关注
							showItemDialog(position, group, 0);
						}
					}
				});
				// Returning true consumes the long press.
				return true;
			}
		});
		return convertView;
	}
	
	/**
	 * status 0 means follow and 1 means unfollow; childId is the row position, passed through
	 * unchanged to AttentionTask.
	 */
	private void showItemDialog(final int childId, final MyGroup myGroup, final int status) {
		AlertDialog.Builder builderA = new AlertDialog.Builder(mContext);
		String titlt = "";
		if (status == 0) {
			titlt = SolraLixDragonApp.app.getString(R.string.concern);
		} else {
			titlt = SolraLixDragonApp.app.getString(R.string.un_concern);
		}
		// The title is the follow or unfollow label, three spaces, then the group name.
		builderA.setTitle(titlt + "   " + myGroup.getName());
		builderA.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				AttentionTask task = new AttentionTask(status, childId, myGroup.getAppId(), new AttentionTask.AttentionCallback() {
					
					@Override
					public void onPostUnAttention(int childId) {
						int appid = myGroup.getAppId();
						// Removes any entry with the same appId from the shared list, so a later
						// long press offers follow again.
						for (int i = 0; i < FTangMainActivity.myFollowrGroups.size(); i++) {
							MyGroup g = (MyGroup) FTangMainActivity.myFollowrGroups.get(i);
							if (g.getAppId() == appid) {
								FTangMainActivity.myFollowrGroups.remove(i);
							}
						}
						notifyDataSetChanged();
					}
					
					@Override
					public void onPostAttention(MyGroup group, int childId) {
						// Appends the group returned by the task, so the next long press on it
						// finds it and offers unfollow.
						FTangMainActivity.myFollowrGroups.add(group);
						notifyDataSetChanged();
					}
				});
				task.executeA(null, null);
			}
		});
		// The neutral button does nothing beyond closing the dialog.
		builderA.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
			}
		});
		
		builderA.create().show();
	}
	
	class HoldView {
		ImageView imageView;
		TextView textName, textNum;
	}
}
