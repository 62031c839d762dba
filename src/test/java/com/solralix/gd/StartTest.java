/*
 * Starts the app through QuitActivity and waits for a BoardActivity showing 饭堂; start() is reused
 * by other test classes. One test checks the guest account created on the server, the splash
 * closing itself and the drawer's affairs page. It also checks the back presses that end the task,
 * with the last screen carrying quit=true. The other test starts from a notification intent and
 * checks that the server records the notice as opened.
 */
package com.solralix.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.solralix.gd.entity.Notice;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start, bootstrap and quit. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	/**
	 * Waits up to 8000 ms for a BoardActivity whose texts include 饭堂 and returns it, or null if
	 * none appeared.
	 */
	static BoardActivity start(final AppDriver app, Intent intent) throws Exception {
		app.launch(QuitActivity.class, intent);
		app.waitFor(() -> AppDriver.find(app.screens, BoardActivity.class) != null
				&& AppDriver.texts(AppDriver.find(app.screens, BoardActivity.class)).contains("饭堂"), 8000);
		return AppDriver.find(app.screens, BoardActivity.class);
	}

	@Test
	public void theLauncherRegistersAGuestAndShowsTheSquaresTabs() throws Exception {
		final AppDriver app = new AppDriver();
		BoardActivity board = start(app, new Intent(Intent.ACTION_MAIN));
		assertTrue(AppDriver.texts(board).toString(), AppDriver.texts(board).containsAll(java.util.Arrays.asList("新闻", "图片", "视频", "饭堂", "行程", "微博", "投票", "资料", "粉丝榜", "PK", "饭团", "唱歌")));
		JSONObject guest = AppDriver.server.users.get(SolraLixDragonApp.myuserid);
		assertNotNull("the server holds the new guest account", guest);
		// The new account on the server has hasregist 0 and holds the same token the app stored.
		assertEquals(0, guest.optInt("hasregist"));
		assertEquals(guest.getString("token"), SolraLixDragonApp.token);
		assertNotNull("the splash is shown over the board", AppDriver.find(app.screens, SplashActivity.class));
		app.waitFor(() -> AppDriver.find(app.screens, SplashActivity.class).isFinishing(), 5000);
		assertTrue("and closes itself", AppDriver.find(app.screens, SplashActivity.class).isFinishing());
		app.waitFor(() -> SettingsTest.withText(board.findViewById(R.id.menu_list), "饭团事务") != null, 3000);
		android.view.View affairs = SettingsTest.withText(board.findViewById(R.id.menu_list), "饭团事务");
		while (!affairs.hasOnClickListeners())
			affairs = (android.view.View) affairs.getParent();
		affairs.performClick();
		app.waitFor(() -> app.top() instanceof RecommendActivity, 3000);
		// Reads the page given to RecommendActivity in its url extra and checks its text.
		String page = new String(new java.net.URL(app.top().getIntent().getStringExtra("url")).openStream().readAllBytes(), "UTF-8");
		assertTrue(page, page.contains("饭团事务") && page.contains("想成为管理员"));
		app.back();

		app.waitFor(() -> app.top() == board, 3000);
		// The first back press at the board leaves it running; the second finishes the board and
		// the first screen, so nothing is left on top.
		app.back();
		assertTrue(!board.isFinishing());
		app.back();
		app.waitFor(() -> app.top() == null, 3000);
		assertTrue("the task ends: " + app.top(), board.isFinishing() && app.screens.get(0).isFinishing());
		assertTrue(app.screens.get(app.screens.size() - 1).getIntent().getBooleanExtra("quit", false));
	}

	@Test
	public void aNotificationOpensItsScreenAndMarksTheNoticeOpened() throws Exception {
		Notice notice = new Notice();
		notice.setId(77001L);
		notice.setType(1);
		Intent intent = new Intent().putExtra("fromnotify", true).putExtra("notice", notice);
		final AppDriver app = new AppDriver();
		assertNotNull(start(app, intent));
		app.waitFor(() -> AppDriver.server.openedNotices.contains("77001"), 5000);
		assertTrue(AppDriver.server.openedNotices.contains("77001"));
	}
}
