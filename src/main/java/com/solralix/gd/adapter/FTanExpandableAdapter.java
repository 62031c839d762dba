/*
 * Feeds an ExpandableListView from a shared list of two sections: index 0 holds MyGroup entries
 * the user follows and index 1 holds AppItem suggestions. getGroupView draws each section header,
 * and getChildView binds every row into one layout, showing one of its two sub-panels. A tap
 * stores the chosen app through SolraLixDragonApp.initPreferences, starts IconTask on its image
 * URL and switches to it. A long press opens a dialog that follows, unfollows or pins the item
 * through AttentionTask or AppDB, then edits the list in place and calls notifyDataSetChanged.
 * Dialog callbacks use the row index captured when the row was bound.
 */
package com.solralix.gd.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.LoginHelper;
import com.solralix.gd.MainSearchActivity;
import com.solralix.gd.R;
import com.solralix.gd.db.AppDB;
import com.solralix.gd.entity.AppItem;
import com.solralix.gd.entity.MyGroup;
import com.solralix.gd.http.task.AttentionTask;
import com.solralix.gd.http.task.IconTask;
import com.solralix.gd.utils.SolralixBitmapDisplayer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

public class FTanExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * The outer index is the section and the inner lists hold the rows; the list is kept by
	 * reference and changed in place, so the caller's list sees every removal and move made here.
	 */
	private List<List<Object>> list;
	private Context mContext;
	private LayoutInflater inflater;
	private AppDB appDB;

	public FTanExpandableAdapter(List<List<Object>> list, Context context) {
		super();
		this.list = list;
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		appDB = AppDB.getInstance();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are plain positions, so an id names a different item once rows shift.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the position itself, boxed as an Integer, not the inner list of that section.
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
    public boolean hasStableIds()
    {
        // False because group and child ids are positions, and positions change whenever rows move
        // between or within sections.
        return false;
    }

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	 @Override
	    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
	            ViewGroup parent)
	    {   
		 	
	        // Headers are inflated anew on every call and never reuse convertView; a group index
	        // above 1 gets convertView back as it was passed in.
	        if (groupPosition == 0) {
	        	convertView = inflater.inflate(R.layout.ftangeditor, null);
	        	View textGroup = convertView.findViewById(R.id.ftangeditor);
	        	TextView textHave = (TextView) convertView.findViewById(R.id.ftangeditor_havegroup);
	        	// An empty followed section shows the havegroup text in place of the header title.
	        	if (list.get(groupPosition).size()==0) {
					textGroup.setVisibility(View.GONE);
					textHave.setVisibility(View.VISIBLE);
				}else {
					textGroup.setVisibility(View.VISIBLE);
					textHave.setVisibility(View.GONE);
				}
	        	// The whole first header row opens the search screen.
	        	convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(mContext,MainSearchActivity.class);
						mContext.startActivity(intent);
					}
				});
			}else if (groupPosition == 1) {
				// an empty second group is dropped from the list
				if (list.get(1).size()==0) {
					convertView = inflater.inflate(R.layout.ftangtext,null);
					// After this removal getGroupCount drops from 2 to 1, yet the freshly inflated
					// header is still returned for the current pass.
					list.remove(1);
					notifyDataSetChanged();
				}else {
					convertView = inflater.inflate(R.layout.ftangtext,null);
				}
			}
	        return convertView;
	    }

	/**
	 * Caches the views of both sub-panels, since rows of either section share one layout and only
	 * their visibility differs.
	 */
	class HoldView {
		public ImageView myIce;
		public TextView myTitle;
		public ImageView myIsVip;
		public TextView myNews;
		public TextView myUnreadCount;
		public TextView myLevel;

		public TextView myUnderLineMar;
		public TextView myUnderLineMax;

		public ImageView hotIce;
		public TextView hotTitle;
		public TextView hotFans;
		public View myGroup;
		public View hotGroup;
	}
	
	

	
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		HoldView hodler;
		
		final int groupId = groupPosition;
		final int childId = childPosition;
		
		// A recycled row already carries its HoldView in the tag, so the view lookups run once per
		// inflated row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ftangmain_group, null);
			hodler = new HoldView();
			hodler.myIce = (ImageView) convertView.findViewById(R.id.ftang_mygroup_image);
			hodler.myTitle = (TextView) convertView.findViewById(R.id.ftang_mygroup_title);
			hodler.myIsVip = (ImageView) convertView.findViewById(R.id.ftang_mygroup_vip);
			hodler.myNews = (TextView) convertView.findViewById(R.id.ftang_mygroup_news);
			hodler.myUnreadCount = (TextView) convertView.findViewById(R.id.ftang_mygroup_unreadcount);
			hodler.myLevel = (TextView) convertView.findViewById(R.id.ftang_mygroup_level);

			hodler.myUnderLineMar = (TextView) convertView.findViewById(R.id.ftang_mygroup_underline_mar);
			hodler.myUnderLineMax = (TextView) convertView.findViewById(R.id.ftang_mygroup_underline_max);

			hodler.hotIce = (ImageView) convertView.findViewById(R.id.ftang_hotgroup_image);
			hodler.hotTitle = (TextView) convertView.findViewById(R.id.ftang_hotgroup_title);
			hodler.hotFans = (TextView) convertView.findViewById(R.id.ftang_hotgroup_fans);
			hodler.myGroup = convertView.findViewById(R.id.ftangmain_group_mygroup);
			hodler.hotGroup =  convertView.findViewById(R.id.ftangmain_group_hotgroup);

			convertView.setTag(hodler);
		} else {
			hodler = (HoldView) convertView.getTag();
		}

		if (groupId == 0) {
			// Rows of section 0 are cast to MyGroup, and any other element type there throws
			// ClassCastException.
			final MyGroup group = (MyGroup) list.get(groupId).get(childPosition);
			hodler.myGroup.setVisibility(View.VISIBLE);
			hodler.hotGroup.setVisibility(View.GONE);
			// The white branch must also set a colour, because a recycled row keeps whatever
			// background it was last given.
			if (group.isTop()) {
				hodler.myGroup.setBackgroundColor(mContext.getResources().getColor(R.color.topgroup));
			}else {
				hodler.myGroup.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			}
			// The avatar is loaded with a rounded-corner transform, and the source bitmap is
			// recycled once the rounded copy exists.
			Picasso.with(mContext)
            .load(group.getUrl())
            .transform(new Transformation(){

				@Override
				public Bitmap transform(Bitmap source) {
					Bitmap bitmap = SolralixBitmapDisplayer.getRoundedCornerBitmap(source);
					if (source != null) {
						source.recycle();
					}
					return bitmap;
				}

				@Override
				public String key() {
					return "";
				}
            })
            .placeholder(R.drawable.default_circle_user_img)
            .into(hodler.myIce);
			hodler.myLevel.setText("Lv" + group.getLevel());
			hodler.myTitle.setText(group.getName());
			hodler.myNews.setText(group.getNews());
			// The badge shows only for a positive count: 3 shows "3", while 0 hides it.
			if (group.getUnReadCount() > 0) {
				hodler.myUnreadCount.setVisibility(View.VISIBLE);
				hodler.myUnreadCount.setText(Integer.toString(group
						.getUnReadCount()));
			} else {
				hodler.myUnreadCount.setVisibility(View.GONE);
			}
			if (group.isVip()) {
				hodler.myIsVip.setVisibility(View.VISIBLE);
			} else {
				hodler.myIsVip.setVisibility(View.GONE);
			}
			// The listener captures groupId, childId and group from this bind, so the dialog acts
			// on that index even if rows move later.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					showItemDialog(groupId, childId,group);
					return true;
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SolraLixDragonApp.initPreferences(group.getAppId(), group.getName(), group.getUrl());
					IconTask iconTask = new IconTask();
					iconTask.execute(group.getUrl());
					// The tapped view's tag is its HoldView, so only this row's badge is hidden.
					HoldView holdView = (HoldView) v.getTag();
					holdView.myUnreadCount.setVisibility(View.GONE);
					SolraLixDragonApp.switchApp(mContext,group.getAppId());
				}
			});

			// The last row of a section shows the full-width underline and the others the inset
			// one: with 4 rows, childPosition 3 is the last.
			if (childPosition == list.get(groupPosition).size()-1) {
				hodler.myUnderLineMar.setVisibility(View.GONE);
				hodler.myUnderLineMax.setVisibility(View.VISIBLE);
			}else {
				hodler.myUnderLineMar.setVisibility(View.VISIBLE);
				hodler.myUnderLineMax.setVisibility(View.GONE);
			}
			
		}else if (groupId == 1) {
			final AppItem appItem = (AppItem) list.get(groupId).get(childPosition);
			
			hodler.myGroup.setVisibility(View.GONE);
			hodler.hotGroup.setVisibility(View.VISIBLE);
			
			Picasso.with(mContext)
            .load(appItem.getHeadface())
            .into(hodler.hotIce);

			// Replaces the ":$var" placeholder with ":" and the count, so 120 followers becomes
			// ":120".
			hodler.hotFans.setText(SolraLixDragonApp.app.getString(R.string.fans_num).replace(":$var", ":"+appItem.getFollowCount()));
			hodler.hotTitle.setText(appItem.getName());
			
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					showItemDialog(groupId, childId, appItem);
					return true;
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SolraLixDragonApp.initPreferences(appItem.getId(), appItem.getName(), appItem.getHeadface());
					IconTask iconTask = new IconTask();
					iconTask.execute(appItem.getHeadface());
					SolraLixDragonApp.switchApp(mContext,appItem.getId());
				}
			});

			if (childPosition == list.get(groupId).size()-1) {
				// As a colour int, 0xffffff has an alpha of zero and draws fully transparent, not
				// opaque white.
				hodler.hotGroup.setBackgroundColor(0xffffff);
			}else {
				hodler.hotGroup.setBackgroundColor(SolraLixDragonApp.app.getResources().getColor(R.color.having_line_color));
			}
		}
		return convertView;
	}

	/**
	 * The positive button unfollows, the neutral button toggles the pin, and the negative button
	 * just closes the dialog.
	 */
	private void showItemDialog(final int groupId,final int childId,final MyGroup myGroup) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(myGroup.getName());
		
		String topName;
		
		// The neutral label follows the current pin state.
		if (myGroup.isTop()) {
			topName = SolraLixDragonApp.app.getString(R.string.cacenlattention);
		}else {
			topName = SolraLixDragonApp.app.getString(R.string.attention);
		}
		
		builder.setPositiveButton(R.string.un_concern, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// AttentionTask gets the type 1, the row index and the app id; either callback
				// changes the lists at the index it hands back and then refreshes.
				new AttentionTask(1,childId, myGroup.getAppId(), new AttentionTask.AttentionCallback() {
					
					@Override
					public void onPostUnAttention(int childId) {
						list.get(0).remove(childId);
						notifyDataSetChanged();
					}
					
					@Override
					public void onPostAttention(MyGroup myGroup, int childId) {
						list.get(1).remove(childId);
						list.get(0).add(myGroup);
						notifyDataSetChanged();
					}
				}).executeA(null,null);
			}
		});
		
			builder.setNeutralButton(topName, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Unpinning deletes the AppDB row keyed by app id and user id and moves the group
				// to the end of section 0. Pinning inserts that row and moves the group to the
				// front: pinning index 3 of 5 puts it at 0 and shifts rows 0 to 2 down by one.
				if (myGroup.isTop()) {
					// The group is read again from the list at the captured index rather than
					// taken from myGroup, so that index must still point at the same row.
					MyGroup group = (MyGroup) list.get(0).get(childId);
					appDB.deleteTopGroup(myGroup.getAppId(), SolraLixDragonApp.user.getId());
					list.get(0).remove(childId);
					group.setTop(false);
					list.get(0).add(group);
					notifyDataSetChanged();
				}else {
					MyGroup group = (MyGroup) list.get(0).get(childId);
					appDB.insertTopGroup(group.getAppId(), SolraLixDragonApp.user.getId());
					list.get(0).remove(childId);
					group.setTop(true);
					list.get(0).add(0,group);
					notifyDataSetChanged();
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
				
			}
		});
		builder.create().show();
	}
	
	/**
	 * The title joins the concern label and the item name; confirming goes through
	 * LoginHelper.loginMain, and AttentionTask runs only in the click callback it is given.
	 */
	private void showItemDialog(final int groupPosition,final int childId,final AppItem appItem) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		
		String buttonName;

		buttonName = SolraLixDragonApp.app.getString(R.string.concern);
		
		builder.setTitle(buttonName + "   "+appItem.getName());
		
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// mContext is cast to Activity, so this adapter must be built with an Activity
				// context or the confirm button throws ClassCastException.
				LoginHelper.loginMain((Activity) mContext, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Type 0 is passed here, against 1 in the followed-group dialog.
						new AttentionTask(0,childId, appItem.getId(), new AttentionTask.AttentionCallback() {
							
							@Override
							public void onPostUnAttention(int childId) {
								list.get(0).remove(childId);
								notifyDataSetChanged();
							}
							
							@Override
							public void onPostAttention(MyGroup myGroup, int childId) {
								// On success the item moves from the end of the suggestions to the
								// end of section 0, and the suggestion section is removed once it
								// empties, so getGroupCount goes from 2 to 1.
								list.get(1).remove(childId);
								list.get(0).add(myGroup);
								if (list.get(1).size() == 0) {
									list.remove(1);
								}
								notifyDataSetChanged();
							}
						}).executeA(null,null);
					}
				});
			}
		});
		builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
				
			}
		});
		builder.create().show();
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every row is selectable, though clicks are handled by the listeners set on each row
		// view.
		return true;
	}


}
