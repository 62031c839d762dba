/*
 * Tests the Discover channel list, reached from the board's drawer item, the main hub's tab, and
 * the earn-points path. Each test starts a new AppDriver and waits on its list of screens for each
 * activity to appear. The checks cover the texts shown on screen, the URL extra passed to
 * RecommendActivity, and the list's PushAd items by name.
 */
package com.solralix.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.solralix.gd.fragments.FindFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Discover, from the drawer's "earn points" item, for a logged-in fan. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscoverTest {

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	@Test
	public void theDrawerOpensTheChannelsAndAChannelOpensItsPage() throws Exception {
		final AppDriver app = new AppDriver();
		// Launching QuitActivity with ACTION_MAIN starts the app as a launcher would. The
		// activities it starts come up through waitFor until the board appears, with up to 8 s
		// allowed.
		app.launch(QuitActivity.class, new Intent(Intent.ACTION_MAIN));
		app.waitFor(() -> AppDriver.find(app.screens, BoardActivity.class) != null, 8000);
		// The session is set after the board is shown, so the drawer item opens Discover as a
		// logged-in fan.
		SolraLixDragonApp.myuserid = "2";
		SolraLixDragonApp.token = "tok-fan";
		SolraLixDragonApp.user.setId("2");
		SolraLixDragonApp.user.setHasRegist(1);
		AppDriver.find(app.screens, BoardActivity.class).findViewById(R.id.get_more_score).performClick();
		app.waitFor(() -> AppDriver.find(app.screens, StubActivity.class) != null
				&& AppDriver.texts(AppDriver.find(app.screens, StubActivity.class)).contains("星迹官网"), 5000);
		StubActivity stub = AppDriver.find(app.screens, StubActivity.class);
		assertTrue(stub.getSupportFragmentManager().findFragmentById(R.id.stub_content) instanceof FindFragment);
		assertTrue(AppDriver.texts(stub).containsAll(java.util.Arrays.asList("星迹官网", "星迹官方的主页", "开通会员")));
		AppDriver.png(stub, new java.io.File("target/screens/discover.png"));
		View site = SettingsTest.withText(stub.getWindow().getDecorView(), "星迹官网");
		// The label itself may not be clickable, so the loop climbs parents to the first view that
		// has a click listener, usually the row.
		while (!site.hasOnClickListeners())
			site = (View) site.getParent();
		site.performClick();
		app.waitFor(() -> AppDriver.find(app.screens, RecommendActivity.class) != null, 3000);
		assertEquals("http://www.service.example/about/star.html", AppDriver.find(app.screens, RecommendActivity.class).getIntent().getStringExtra("url"));
		assertTrue("the web page's title bar has no label", !AppDriver.texts(AppDriver.find(app.screens, RecommendActivity.class)).contains("标题栏"));

		// The list's adapter items are PushAd entries. Their names are compared against the
		// channels the page must not offer.
		android.widget.ListView list = stub.findViewById(R.id.find_list);
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			names.add(((com.solralix.gd.entity.PushAd) list.getItemAtPosition(i)).getName());
		assertTrue("no channel this page cannot open: " + names, java.util.Collections.disjoint(names, java.util.Arrays.asList("锁屏", "闹钟", "签到", "搜索", "行程")));
		// Only visible rows have child views, so the list scrolls to the end first. The test then
		// waits until the last position is visible.
		list.setSelection(list.getCount() - 1);
		app.waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1, 3000);
		// Once the last row is visible, the last child view is that row.
		list.getChildAt(list.getChildCount() - 1).performClick();
		app.waitFor(() -> app.top() instanceof RecommendActivity && app.top().getIntent().getStringExtra("url").endsWith("/s.html"), 3000);
		assertEquals("the last row opens its page", "http://www.service.example/starline/sd/92/32/s.html", app.top().getIntent().getStringExtra("url"));
	}

	@Test
	public void theMainAppsDiscoverTabListsTheChannelsByName() throws Exception {
		final AppDriver app = new AppDriver();
		FTangMainActivity hub = MainAppTest.hub(app);
		hub.findViewById(R.id.discory).performClick();
		app.waitFor(() -> AppDriver.texts(hub).contains("开通会员"), 5000);
		java.util.List<String> shown = AppDriver.texts(hub);
		assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("星迹官网", "星迹官方的主页", "开通会员", "签到", "搜索")));
		// indexOf equals lastIndexOf when the text appears at most once. That is also true when it
		// is absent, since both are -1.
		assertTrue("only the tab says 发现, no row a placeholder: " + shown, shown.indexOf("发现") == shown.lastIndexOf("发现") && !shown.contains("暂无内容"));
		AppDriver.png(hub, new java.io.File("target/screens/discover-main.png"));
	}

	@Test
	public void theEarnPointsChannelShowsTheTasksTheFanHasDone() throws Exception {
		final AppDriver app = new AppDriver();
		BoardActivity board = StartTest.start(app, new Intent(Intent.ACTION_MAIN));
		CheckInTest.login("2");
		// The profile signature is set on the server before Discover opens. The text is
		// URL-encoded so non-ASCII characters survive the query string.
		FanHallTest.call("svc/userinfo/set.json?uid=2&token=tok-fan&sign=" + java.net.URLEncoder.encode("天天追星", "UTF-8"), null);
		board.findViewById(R.id.get_more_score).performClick();
		app.waitFor(() -> app.top() instanceof StubActivity && AppDriver.texts(app.top()).contains("赚积分"), 5000);
		MessagesCentreTest.click(app.top(), "赚积分");
		app.waitFor(() -> app.top() instanceof MoreScoreActivity, 3000);
		app.top().findViewById(R.id.user_guide_task).performClick();
		app.waitFor(() -> app.top() instanceof StubActivity && AppDriver.texts(app.top()).contains("更新个人资料"), 5000);
		java.util.List<String> tasks = AppDriver.texts(app.top());
		// The text right after each task's label shows its state. A done task reads "已获取\n 5分",
		// and a task not done shows only "\n+5分".
		assertEquals(tasks.toString(), "已获取\n 5分", tasks.get(tasks.indexOf("更新个人资料") + 1));
		assertEquals(tasks.toString(), "\n+5分", tasks.get(tasks.indexOf("更新个人头像") + 1));
		AppDriver.png(app.top(), new java.io.File("target/screens/discover-tasks.png"));
	}
}
