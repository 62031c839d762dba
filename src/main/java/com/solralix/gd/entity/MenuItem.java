/*
 * Builds and keeps the side menu in the shared static list menus. setDefaultList clears the list,
 * then adds entries of types MENU_SQUARE, MENU_MESSAGE and MENU_SEARCHFRIENDS. It adds the market,
 * stars and shortcut entries only when their checks pass, and MENU_MORE last. sortMenus reorders
 * the list by type code. The checks read UpdateVersionSp, SolraLixDragonApp.metedataPid and the
 * PackageManager, so SolraLixDragonApp.app and metedataPid must be set first.
 */
package com.solralix.gd.entity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.local.AppConfig;
import com.solralix.local.UpdateVersionSp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MenuItem {
	public final static int MENU_SQUARE = 1;
	public final static int MENU_MESSAGE = 2;
	public final static int MENU_GROUP_TRANSCTION = 3;
	public final static int MENU_STARTRIP = 4;
	public final static int MENU_ALARM = 5;
	public final static int MENU_LOCKSCREEN = 6;
	public final static int MENU_SEARCHFRIENDS = 7;
	public final static int MENU_TOMARKET = 8;
	public final static int MENU_DISCOVER = 9;
	public final static int MENU_MORE = 10;
	public final static int MENU_APPSTARS = 11;
	public final static int MENU_SHORTCUT = 12;
	private int iconRes;
	private String menuName;
	private int unreadCount;
	private int type;
	/**
	 * Shared static list; setDefaultList and clearMenuList clear it in place, so references handed
	 * out earlier see the change.
	 */
	public static List<MenuItem> menus;
	static {
		menus = new ArrayList<MenuItem>();
	}

	public int getIconRes() {
		return iconRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public static void setDefaultList() {
		// Entries keep insertion order, not type order, e.g. types 1, 2, 7, 8, 11, 10; call
		// sortMenus for type order. A non-numeric pid makes checkShowStarsItem throw after the
		// earlier entries are already added.
		menus.clear();
		MenuItem menuSquare = new MenuItem();
		menuSquare.menuName = SolraLixDragonApp.app
				.getString(R.string.board);
		menuSquare.type = MENU_SQUARE;
		menuSquare.iconRes = R.drawable.square; 
		menus.add(menuSquare);
		
		MenuItem menuMessage = new MenuItem();
		menuMessage.menuName = SolraLixDragonApp.app
				.getString(R.string.notify);
		menuMessage.setType(MENU_MESSAGE);
		menuMessage.iconRes = R.drawable.advices; 
		menus.add(menuMessage);
		
		MenuItem menuFriends = new MenuItem();
		menuFriends.menuName = SolraLixDragonApp.app.getString(R.string.search);
		menuFriends.setType(MENU_SEARCHFRIENDS);
		menuFriends.iconRes = R.drawable.search;
		menus.add(menuFriends);

		if (checkToMarketVersion()) {
			MenuItem ToMarket = new MenuItem();
			ToMarket.menuName = SolraLixDragonApp.app
					.getString(R.string.good_comment);
			ToMarket.setType(MENU_TOMARKET);
			ToMarket.iconRes = R.drawable.reputation;
			menus.add(ToMarket);
		}
		if (checkShowStarsItem()) {
			MenuItem starItem = new MenuItem();
			starItem.menuName = SolraLixDragonApp.app.getString(R.string.star);
			starItem.setType(MENU_APPSTARS);
			starItem.iconRes = R.drawable.app;
			menus.add(starItem);
		}
		
		// The shortcut entry needs pid 133, while checkShowStarsItem returns false for that pid,
		// so the stars and shortcut entries never appear together.
		if(SolraLixDragonApp.metedataPid.equalsIgnoreCase("133")){
			MenuItem shortCutItem = new MenuItem();
			shortCutItem.setMenuName(SolraLixDragonApp.app
					.getString(R.string.leftnavi_shortcut));
			shortCutItem.setType(MENU_SHORTCUT);
			shortCutItem.iconRes = R.drawable.shortcut;
			menus.add(shortCutItem);
		}
		
		MenuItem moreItem = new MenuItem();
		moreItem.menuName = SolraLixDragonApp.app.getString(R.string.more);
		moreItem.setType(MENU_MORE);
		moreItem.iconRes = R.drawable.more_s;
		menus.add(moreItem);

	}

	public static void clearMenuList() {
		menus.clear();
	}

	public static boolean checkToMarketVersion() {
		// True only when UpdateVersionSp returns a non-null version that differs from its version
		// name; a null version or two equal strings give false.
		String version = UpdateVersionSp.getVersion();
		String pname = UpdateVersionSp.getVersionName();
		if (version != null && !version.equals(pname))
			return true;
		return false;
	}

	/**
	 * Long.parseLong throws NumberFormatException when metedataPid is not numeric. Because ||
	 * short-circuits, a pid of 1000000 or less is accepted without the AppConfig comparisons. The
	 * result is still false when pid is "133" or the package com.solralix.x133 is installed.
	 */
	public static boolean checkShowStarsItem() {
		return (Long.parseLong(SolraLixDragonApp.metedataPid) <= 1000000
				|| SolraLixDragonApp.metedataPid.equals(AppConfig.DEFAULT_INTERNATIONAL_APPID)
				|| SolraLixDragonApp.metedataPid.equals(AppConfig.DEFAULT_FOOTBALL_STARS_APPID)
				|| SolraLixDragonApp.metedataPid.equals(AppConfig.DEFAULT_TEST_APPID))
				&& !hasInstallMainApp(SolraLixDragonApp.app,
						"com.solralix.x133")
				&& !SolraLixDragonApp.metedataPid.equals("133");
	}

	/**
	 * 检测主应用是否安装
	 */
	public static boolean hasInstallMainApp(Context context, String packageName) {
		// Looks the package up with flags 0. A NameNotFoundException is caught and printed and
		// leaves false, so true means a PackageInfo was found.
		boolean isInstall = false;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					packageName, 0);
			isInstall = info == null ? false : true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return isInstall;
	}
	/**
	 * 菜单排序
	 */
	public static void sortMenus(){
		// Sorts menus in place by ascending type, e.g. 1, 2, 7, 8, 11, 10 becomes 1, 2, 7, 8, 10,
		// 11, which moves MENU_MORE ahead of the stars entry.
		Collections.sort(menus,new Comparator<MenuItem>() {
			@Override
			public int compare(MenuItem lhs, MenuItem rhs) {
				return lhs.type > rhs.type ? 1 : -1;
			}
		});
	}
}
