/*
 * Robolectric test of the fan search and follow lists against the stub backend. As the star (uid
 * 1), it searches fans, opens a fan's page, follows, and opens the fans and rank lists from that
 * page; then, as the fan (uid 2), it checks both follow lists, the fan's own page after a
 * rotation, and its visitor count. The shows helper waits for a text on the top screen and then
 * asserts it.
 */
package com.solralix.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Searching fans, following one, and both users' follow lists. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class FollowsTest {

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	static Activity shows(AppDriver app, String text) throws Exception {
		// Waits up to 5 s; the assertion message lists every text on screen, so a failure shows
		// what was there.
		app.waitFor(() -> AppDriver.texts(app.top()).contains(text), 5000);
		assertTrue(AppDriver.texts(app.top()).toString(), AppDriver.texts(app.top()).contains(text));
		return app.top();
	}

	static UserListAcitvity list(AppDriver app, String from, String guid) {
		// The type extra is 0 for a follow list and 1 for any other source.
		return app.launch(UserListAcitvity.class, new Intent(RuntimeEnvironment.getApplication(), UserListAcitvity.class)
				.putExtra("from", from).putExtra("guid", guid).putExtra("type", "follow".equals(from) ? 0 : 1));
	}

	@Test
	public void theStarFindsAFanFollowsHimAndEachSeesItInTheirLists() throws Exception {
		ProfileTest.as("1", "tok-star");
		AppDriver app = new AppDriver();
		UserListAcitvity search = list(app, "fans_list", null);
		EditText key = (EditText) search.findViewById(R.id.search_fans_input);
		search.findViewById(R.id.searchfans).performClick();
		// A search with an empty key only shows the empty_msg toast.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.empty_msg), ShadowToast.getTextOfLatestToast());
		key.setText("米粉");
		search.findViewById(R.id.searchfans).performClick();
		shows(app, "小米粉");
		ListView found = (ListView) search.findViewById(R.id.search_list);
		found.performItemClick(found.getChildAt(0), 0, 0);
		Activity page = shows(app, "关注");
		page.findViewById(R.id.follow).performClick();
		// The follow shows up in the server's record as user 1 following user 2.
		app.waitFor(() -> AppDriver.server.users.get("1").toString().contains("\"following\":[\"2\"]"), 3000);
		assertEquals("[\"2\"]", AppDriver.server.users.get("1").getJSONArray("following").toString());
		// Once followed, the button reads the cancel string.
		shows(app, RuntimeEnvironment.getApplication().getString(R.string.cancel));
		page.findViewById(R.id.user_home_fanscount).performClick();
		shows(app, "星迹官方");
		assertTrue(app.top() instanceof UserListAcitvity);
		AppDriver.png(app.top(), new java.io.File("target/screens/users-fans.png"));
		// Gives the fan a score of 50 before the rank page opens, and the ranking by level then
		// lists the fan first.
		AppDriver.server.users.get("2").put("score", 50);
		page.findViewById(R.id.user_level_layout).performClick();
		shows(app, "1.小米粉");
		AppDriver.png(app.top(), new java.io.File("target/screens/users-rank.png"));
		page.findViewById(R.id.user_money_layout).performClick();
		// The ranking opened from the money row puts the fan second.
		shows(app, "2.小米粉");

		ProfileTest.as("2", "tok-fan");
		list(app, "follow_me", "2");
		shows(app, "星迹官方");
		list(app, "follow", "1");
		shows(app, "小米粉");
		ProfileTest.page(app, "2", "小米粉");
		// the phone turns: the page made anew still shows the fan's own page
		app.rotate();
		shows(app, "小米粉").findViewById(R.id.recent_visitor_layout).performClick();
		shows(app, "1分钟前 访问了您的主页");
		// The visit recorded on the server counts exactly one.
		assertEquals(1, AppDriver.server.users.get("2").getInt("visicount"));
	}
}
