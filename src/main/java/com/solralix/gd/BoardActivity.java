/*
 * Builds the main board inside the menu drawer: a ViewPager backed by SquareAdapter in the middle
 * layout and a menu list in the left one. InitSquareTask reports local or server tabs through its
 * listener. showTabs then rebuilds the tab strip and the adapter's tab views to match and selects
 * the tab named by the "dining_hall" extra. A local "com.solralix.updatemenu" broadcast re-sorts
 * MenuItem.menus and copies it into the drawer's list. The receiver is registered in onCreate and
 * removed in onDestroy.
 */
package com.solralix.gd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.solralix.gd.adapter.MenuItemAdapter;
import com.solralix.gd.adapter.SquareAdapter;
import com.solralix.gd.entity.MenuItem;
import com.solralix.gd.entity.Page;
import com.solralix.gd.entity.WebTab;
import com.solralix.gd.http.task.InitSquareTask;
import com.solralix.widget.ListenerLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The main board: the star's square, a pager of the tabs InitSquareTask brings, inside
 * NaviActivity's drawer, whose menu lists the MenuItem entries.
 */
public class BoardActivity extends NaviActivity implements InitSquareTask.OnGetInitSquareListener, MenuItemAdapter.CloseMenu {
	private ViewPager pager;
	private LinearLayout tabStrip;
	private BaseAdapter menuAdapter;
	/** The drawer's copy of MenuItem.menus, which InitSquareTask extends off the main thread; it follows on the update broadcast. */
	private final List<MenuItem> menus = new ArrayList<MenuItem>();

	/**
	 * Runs on the main thread, so the list the adapter reads only changes there. The menus are
	 * sorted before the copy, so the drawer shows them in sorted order.
	 */
	private BroadcastReceiver menuReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MenuItem.sortMenus();
			menus.clear();
			menus.addAll(MenuItem.menus);
			menuAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before the drawer and the layouts inherited from NaviActivity are used in the
		// lines below.
		initNaviView();
		mMenuDrawer.setContentView(middle_layout);
		pager = (ViewPager) middle_layout.findViewById(R.id.square_pager);
		tabStrip = (LinearLayout) middle_layout.findViewById(R.id.square_tabs);
		squareAdapter = new SquareAdapter(getSupportFragmentManager(), this);
		// Starts with an empty tab-view list so the pager can attach before any tabs exist;
		// showTabs fills it later.
		squareAdapter.setTabViews(new ArrayList<ListenerLayout>());
		pager.setAdapter(squareAdapter);
		// The shared menu is reset to its defaults before the copy, so the drawer shows the
		// default list until an update broadcast arrives.
		MenuItem.setDefaultList();
		menus.addAll(MenuItem.menus);
		// The last argument is two thirds of the screen width, for example 720 on a screen 1080
		// pixels wide.
		menuAdapter = new MenuItemAdapter(this, menus, 3, this, SolraLixDragonApp.screenwidth * 2 / 3);
		((ListView) left_layout.findViewById(R.id.menu_list)).setAdapter(menuAdapter);
		LocalBroadcastManager.getInstance(this).registerReceiver(menuReceiver, new IntentFilter("com.solralix.updatemenu"));
		new InitSquareTask(this).execute();
		// The splash screen is started on top of the board while InitSquareTask is still loading.
		startActivity(new Intent(this, SplashActivity.class));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(menuReceiver);
		super.onDestroy();
	}

	@Override
	public void onGetServerData(Page page) {
		showTabs(page.getTimeline().getTabs());
		// NewsService is started only after server data arrives, not after local data.
		startService(new Intent(this, com.solralix.service.NewsService.class));
	}

	@Override
	public void onGetLocalData(Page page) {
		showTabs(page.getTimeline().getTabs());
	}

	@Override
	public void onGetDataError() {
		Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
	}

	private void showTabs(List<WebTab> tabs) {
		tabStrip.removeAllViews();
		// The strip, the adapter's tab views and the tab list are rebuilt together, so index i
		// means the same tab in all three. A second call, such as local data followed by server
		// data, replaces the tabs rather than appending to them.
		squareAdapter.getTabViews().clear();
		for (int i = 0; i < tabs.size(); i++) {
			final int index = i;
			final ListenerLayout tab = new ListenerLayout(this);
			tab.getTitleText().setText(tabs.get(i).getName());
			tab.setPadding(12, 0, 12, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap on the tab already shown refreshes its page when the tab has a refresh
					// hook; a tap on any other tab only switches pages.
					if (pager.getCurrentItem() == index && tab.getRi() != null)
						tab.getRi().refresh();
					pager.setCurrentItem(index);
				}
			});
			// A weight of 1 on every tab shares the strip's spare width evenly among them.
			tabStrip.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			squareAdapter.getTabViews().add(tab);
		}
		squareAdapter.setTabs(tabs);
		squareAdapter.notifyDataSetChanged();
		// Runs after notifyDataSetChanged, so the index already exists in the pager. If several
		// tabs share the requested name, the last one is selected. Without the extra, equals(null)
		// is false and the current page stays.
		for (int i = 0; i < tabs.size(); i++)
			if (tabs.get(i).getName().equals(getIntent().getStringExtra("dining_hall")))
				pager.setCurrentItem(i);
	}

	@Override
	public void setupBubble() {
		super.setupBubble();
	}

	@Override
	public void closeMenu() {
		mMenuDrawer.closeMenu();
	}
}
