/*
 * Lays out a flat list of menu entries as a grid, with each list row holding up to maxcol cells.
 * getCount turns the item count into a row count, and getView takes the matching slice of items
 * and binds it to the reused cells of that row. Each cell gets a click listener that branches on
 * the entry's type to open screens, app stores, a dialog or a home-screen shortcut.
 * updateUnreadCount changes one entry's badge and redraws the list. Several branches cast the
 * context to Activity, and the message entry casts it to BoardActivity, so the adapter must be
 * created with such an activity.
 */
package com.solralix.gd.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.BoardActivity;
import com.solralix.gd.LoginHelper;
import com.solralix.gd.MessageActivity;
import com.solralix.gd.NotifyBroadcastReceiver;
import com.solralix.gd.QuitActivity;
import com.solralix.gd.R;
import com.solralix.gd.RecommendActivity;
import com.solralix.gd.SettingMoreActivity;
import com.solralix.gd.StubActivity;
import com.solralix.gd.UserListAcitvity;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.MenuItem;
import com.solralix.gd.entity.Notice;
import com.solralix.gd.entity.WebTab;
import com.solralix.gd.fragments.AlarmListFragment;
import com.solralix.gd.fragments.FindFragment;
import com.solralix.gd.fragments.StarTripFragment;
import com.solralix.gd.http.Constants;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.dLog;
import com.solralix.local.AppConfig;
import com.solralix.local.UpdateVersionSp;
import com.solralix.local.UserNotifyTool;
import com.solralix.service.LockScreenActivity;

import java.util.List;
import java.util.Set;

public class MenuItemAdapter extends BaseAdapter {

	private List<MenuItem> items;
	private Context mContext;

	/**
	 * Starts at 3 but is always replaced by the constructor argument. It must be positive, because
	 * getCount and getView divide and multiply by it.
	 */
	private int maxcol = 3;
	private Intent addShortCut;
	private Intent shortCutIntent;
	/**
	 * Broadcast action that launchers listen for to add a home-screen shortcut.
	 */
	private String shortCutAction = "com.android.launcher.action.INSTALL_SHORTCUT";
	/**
	 * Called by the square entry to close the menu that hosts this grid.
	 */
	private CloseMenu closeMenu;
	/**
	 * Total width available to one row; each cell is made a square one third of this size.
	 */
	private int width;

	public MenuItemAdapter(Context mContext, List<MenuItem> item, int maxcol,CloseMenu closeMenu, int width) {
		super();
		this.mContext = mContext;
		this.maxcol = maxcol;
		items = item;
		this.closeMenu = closeMenu;
		this.width=width;
	}

	// number of rows, each holding up to maxcol items
	@Override
	public int getCount() {
		// For example, 7 items with maxcol 3 give 7 % 3 = 1, so 7 / 3 + 1 = 3 rows, and 6 items
		// give exactly 2 rows. An empty list gives 0 rows.
		return (items.size() % maxcol == 0 ? items.size() / maxcol : (items.size()
				/ maxcol + 1));
	}

	@Override
	public Object getItem(int arg0) {
		// The grid works by row and not by single item, so no item object is returned for a
		// position.
		return null;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ChildListHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.menus_row_item, null);
			holder = new ChildListHolder();
			holder.viewGroup = (ViewGroup) convertView;
			// Builds maxcol cell views once per new row. Recycled rows keep these cells, and only
			// their content is rebound below.
			for (int j = 0; j < maxcol; j++) {
				View v = inflater.inflate(R.layout.menu_cell_itemtext, null);
				holder.viewGroup.addView(v);
				ViewGroup.LayoutParams params = v.getLayoutParams();
				// The cell size is always width / 3, so a width of 720 gives 240x240 cells.
				int size =width/3;
				params.width = size;
				params.height = size;
				v.setLayoutParams(params);
			}
			convertView.setTag(holder);
		} else {
			holder = (ChildListHolder) convertView.getTag();
		}
		List<MenuItem> row = new ArrayList<MenuItem>();
		// Position 2 with maxcol 3 and 7 items gives start 6 and end 9, which is clamped to 7, so
		// the last row holds a single item.
		int start = position * maxcol;
		int end = start + maxcol;
		if (end > items.size()) {
			end = items.size();
		}
		row.clear();
		for (int i = start; i < end; i++) {
			row.add(items.get(i));
		}
		int count = holder.viewGroup.getChildCount();
		// Hides every cell first, so cells left over from a fuller row stay hidden in a short last
		// row. INVISIBLE still keeps their space, so the filled cells stay in their columns.
		for (int j = 0; j < count && j < maxcol; j++) {
			holder.viewGroup.getChildAt(j).setVisibility(View.INVISIBLE);
		}
		for (int i = 0; i < count && i < row.size(); i++) {
			MenuItem menu = row.get(i);
			View v = holder.viewGroup.getChildAt(i);
			v.setVisibility(View.VISIBLE);
			// The first row gets a 1-pixel top and bottom margin and later rows only a bottom one,
			// so there is one 1-pixel gap above the grid and between rows.
			if(position==0){
				View pback = v.findViewById(R.id.menu_item_layout);
				((FrameLayout.LayoutParams)pback.getLayoutParams()).topMargin=1;
				((FrameLayout.LayoutParams)pback.getLayoutParams()).bottomMargin=1;
			}else {
				((FrameLayout.LayoutParams)v.findViewById(R.id.menu_item_layout).getLayoutParams()).bottomMargin=1;
			}
			ImageView imageView = ((ImageView) v.findViewById(R.id.menu_icon));
			imageView.setVisibility(View.VISIBLE);
			TextView textView = (TextView) v.findViewById(R.id.menu_name);
			TextView unreadCount = ((TextView) v
					.findViewById(R.id.unread_count));
			// The badge shows only for a positive count; zero or a negative count hides it and
			// frees its space.
			if (menu.getUnreadCount() > 0) {
				unreadCount.setVisibility(View.VISIBLE);
				unreadCount.setText(String.valueOf(menu.getUnreadCount()));
			} else {
				unreadCount.setVisibility(View.GONE);
			}
			// A zero icon resource leaves the image from the cell's previous binding in place.
			if (menu.getIconRes() != 0) {
				imageView.setImageResource(menu.getIconRes());
			} 
			textView.setText(menu.getMenuName());
			// A new listener is attached on every bind, so a recycled cell always acts for the
			// item it now shows.
			v.setOnClickListener(new MenuItemClickListener(menu));
			if(menu.getType()==MenuItem.MENU_MESSAGE){
			}
		}
		return convertView;
	}

	/**
	 * Handles a tap on one cell by branching on the captured item's type; types with no case do
	 * nothing.
	 */
	class MenuItemClickListener implements View.OnClickListener {
		MenuItem menuItem;

		public MenuItemClickListener(MenuItem menuItem) {
			super();
			this.menuItem = menuItem;
		}

		@Override
		public void onClick(View view) {
			switch (menuItem.getType()) {
			case MenuItem.MENU_GROUP_TRANSCTION:
				dLog.i("TAG", "MENU_GROUP_TRANSCTION");
				Intent groupTransctionIntent = new Intent(mContext,RecommendActivity.class);
				groupTransctionIntent.putExtra("url", Constants.MANAGE_URL);
				// Passes the string resource id as an int and not the resolved text.
				groupTransctionIntent.putExtra("title",
						R.string.group_transction);
				mContext.startActivity(groupTransctionIntent);
				break;
			case MenuItem.MENU_STARTRIP:
				dLog.i("TAG", "MENU_STARTRIP");
				// StubActivity is given a fragment class and an argument bundle through the
				// "fragmentclass" and "bundle" extras. Here the bundle carries a WebTab with a
				// fixed name.
				Intent startTripIntent = new Intent(mContext,StubActivity.class);
				Bundle startTripBundle = new Bundle();
				WebTab webTab=new WebTab();
				webTab.setName("行程");
				startTripBundle.putSerializable("webtab",webTab);
				startTripIntent.putExtra("bundle", startTripBundle);
				startTripIntent.putExtra("fragmentclass",StarTripFragment.class);
				mContext.startActivity(startTripIntent);
				break;
			case MenuItem.MENU_ALARM:
				dLog.i("TAG", "MENU_ALARM");
				Intent intent=new Intent(mContext,StubActivity.class);
				Bundle bundle=new Bundle();
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragmentclass", AlarmListFragment.class);
				mContext.startActivity(intent);
				break;
			case MenuItem.MENU_LOCKSCREEN:
				dLog.i("TAG", "MENU_LOCKSCREEN");
				// The lock-screen editor is started only from the callback handed to
				// LoginHelper.login, with the "editor" flag set to true.
				LoginHelper.login((Activity)mContext, new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent lockScreenIntent = new Intent(mContext, LockScreenActivity.class);
						lockScreenIntent.putExtra("editor", true);
						mContext.startActivity(lockScreenIntent);
					}
				});
				
				break;
			case MenuItem.MENU_SEARCHFRIENDS:
				Intent searchFriendsIntent = new Intent(mContext, UserListAcitvity.class);
				searchFriendsIntent.putExtra("from", "fans_list");
				mContext.startActivity(searchFriendsIntent);
				break;
			case MenuItem.MENU_TOMARKET:
				dLog.i("TAG", "MENU_TOMARKET");
				// Tries the device's market app first. If no activity handles that URI, it falls
				// back to the store's web page, and if that also fails it shows a toast.
				try {
					Uri uri = Uri.parse("market://details?id="
							+ SolraLixDragonApp.app.getPackageName());
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
					mContext.startActivity(marketIntent);
				} catch (ActivityNotFoundException e1) {
					try {
						Uri uri = Uri
								.parse("http://play.google.com/store/apps/details?id="
										+ SolraLixDragonApp.app
												.getPackageName());
						Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, uri);
						mContext.startActivity(playStoreIntent);
					} catch (Exception e) {
						Toast.makeText(SolraLixDragonApp.app, "打开应该市场失败",
								Toast.LENGTH_SHORT).show();
					}
				}
				// Runs whether or not a store could be opened, recording the current version name.
				UpdateVersionSp.setVersion(UpdateVersionSp.getVersionName());
				break;
			case MenuItem.MENU_SQUARE:
				dLog.i("TAG", "MENU_SQUARE");
				MenuItemAdapter.this.closeMenu.closeMenu();
				break;
			case MenuItem.MENU_MESSAGE:
				// The notice map is cleared before counting, so the loop below always adds up an
				// empty map and unreadTotal stays 0.
				NotifyBroadcastReceiver.noticesMap.clear();
				Intent messageIntent = new Intent(mContext, MessageActivity.class);
				messageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(messageIntent);
				((Activity) mContext).overridePendingTransition(
						R.anim.slide_in_right, R.anim.slide_out_left);
				// Starts the message screen with the slide animation and then asks the runtime for
				// a garbage collection.
				System.gc();
				int unreadTotal = 0;
				Set<Integer> set = NotifyBroadcastReceiver.noticesMap.keySet();
				for (Integer key : set) {
					if (key != Notice.TUANMESSAGE) {
						unreadTotal = unreadTotal + NotifyBroadcastReceiver.noticesMap.get(key).size();
					}
				}
				if (menuItem.getUnreadCount() - unreadTotal < 0) {
				}

				((BoardActivity) mContext).setupBubble();
				break;
			case MenuItem.MENU_APPSTARS:
				dLog.i("TAG", "MENU_APPSTARS");
				// metedataPid must be non-null here. If it matches none of these four ids, a
				// dialog offers to download the main app from a fixed page; otherwise the main app
				// is opened directly.
				if (!SolraLixDragonApp.metedataPid.equals("133")&&
						!SolraLixDragonApp.metedataPid.equals(AppConfig.DEFAULT_INTERNATIONAL_APPID)&&
						!SolraLixDragonApp.metedataPid.equals(AppConfig.DEFAULT_FOOTBALL_STARS_APPID)&&
						!SolraLixDragonApp.metedataPid.equals(AppConfig.DEFAULT_TEST_APPID)) {
					final Resources res = SolraLixDragonApp.app.getResources();
					DialogMag.build2ButtonDialog((Activity)mContext,
							res.getString(R.string.prompt),
							res.getString(R.string.download_mainapp_hint),
							res.getString(R.string.download),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
									Intent downloadIntent = new Intent();
									downloadIntent.setAction("android.intent.action.VIEW");
									Uri content_url = Uri.parse("http://www.appsite.example/mdown/appdown.html?apple=0&p=X133");
									downloadIntent.setData(content_url);
									mContext.startActivity(downloadIntent);
								}
							}).show();
	
				}else{
					SolraLixDragonApp.gotoMainApp(mContext);
				}
				break;
			case MenuItem.MENU_MORE:
				Intent moreIntent = new Intent(mContext, SettingMoreActivity.class);
				moreIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(moreIntent);
				((Activity) mContext).overridePendingTransition(
						R.anim.slide_in_right, R.anim.slide_out_left);
				System.gc();


				break;
			case MenuItem.MENU_DISCOVER:
				Intent discoverIntent=new Intent(mContext,StubActivity.class);
				Bundle discoverBundle=new Bundle();
				discoverIntent.putExtra("bundle", discoverBundle);
				discoverIntent.putExtra("fragmentclass", FindFragment.class);
				mContext.startActivity(discoverIntent);
				// Clears this entry's badge and the stored tips, then redraws the grid so the
				// badge disappears right away.
				menuItem.setUnreadCount(0);
				UserNotifyTool.clearFindTips();
				MenuItemAdapter.this.notifyDataSetChanged();
				break;
			case MenuItem.MENU_SHORTCUT:
				// The shortcut's name and icon address are read from preferences under keys
				// prefixed with the current PID.
				String appName=SolraLixDragonApp.preferences.getString(Constants.PID+"_appname", "");
				String appIcon=SolraLixDragonApp.preferences.getString(Constants.PID+"_iconurl", "");
				addShortCut=new Intent(shortCutAction);
				// The shortcut opens QuitActivity with the app id and the "isshortcut" flag. Both
				// intents are rebuilt on every tap and overwrite the fields.
				shortCutIntent=new Intent(SolraLixDragonApp.app,QuitActivity.class);
				shortCutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				shortCutIntent.putExtra("appid", Constants.PID);
				shortCutIntent.putExtra("isshortcut", true);
				addShortCut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
				addShortCut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,shortCutIntent);
				// Looks up the icon bitmap by a file name made from the hash code of the icon
				// address string.
				Bitmap bitmap=SolraLixDragonApp.getIconFromFile(Integer.toString(appIcon.hashCode()));
				dLog.e("TAGTAGTAG", Integer.toString(appIcon.hashCode()));
				addShortCut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
				// Sends the install broadcast; adding the shortcut is left to whichever launcher
				// receives it.
				mContext.sendBroadcast(addShortCut);
				break;
			}
		}

	}

	/**
	 * Updates only the first item of the given type and redraws the grid. If no item has that
	 * type, nothing changes and no redraw happens.
	 */
	public void updateUnreadCount(int type, int count) {
		for (MenuItem item : items) {
			if (item.getType() == type) {
				item.setUnreadCount(count);
				MenuItemAdapter.this.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Stored as the row's tag; the row's children are its cell views, in column order.
	 */
	class ChildListHolder {
		ViewGroup viewGroup;
	}

	/**
	 * Implemented by the host so the square entry can close the menu.
	 */
	public  interface CloseMenu {
		void closeMenu();
	}
}
