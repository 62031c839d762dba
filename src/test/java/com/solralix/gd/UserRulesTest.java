/*
 * Checks three server-backed rules through the app. A letter sent with an outdated token fails and
 * stores nothing. Deleting a conversation marks the letter gone for the deleting user only. A
 * follow undone by a second tap leaves the star with no fans. Between steps the test calls
 * ProfileTest.as with a user id and token, and reads each outcome from AppDriver.server, whose
 * data both tests share.
 */
package com.solralix.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The rules letters and follows rest on: a refused send, a one-sided delete, an undone follow. */
@RunWith(RobolectricTestRunner.class)
public class UserRulesTest {

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	@Test
	public void aStaleTokenSendsNothingAndDeletingAConversationHidesItFromOneSideOnly() throws Exception {
		// Put straight into the server's data so the conversation exists; the count of 1 checked
		// after the failed send assumes this is the only letter.
		AppDriver.server.seed.getJSONArray("letters").put(new JSONObject().put("id", 1).put("from", "1").put("to", "2").put("ctype", 0)
				.put("content", "新专辑上线").put("createTime", "1700000000000"));
		ProfileTest.as("2", "tok-old");
		AppDriver app = new AppDriver();
		ProfileTest.page(app, "1", "星迹官方").findViewById(R.id.private_letter).performClick();
		final ChatActivity chat = (ChatActivity) FollowsTest.shows(app, "星迹官方");
		// The condition never holds, so this is a fixed pause of about one second for the chat to
		// load.
		app.waitFor(() -> false, 1000);
		((EditText) chat.findViewById(R.id.comment_text)).setText("还在吗");
		chat.findViewById(R.id.send).performClick();
		app.waitFor(() -> chat.findViewById(R.id.my_word_fail).isShown(), 3000);
		assertTrue(AppDriver.texts(chat).toString(), chat.findViewById(R.id.my_word_fail).isShown());
		assertEquals("a stale token stores nothing", 1, AppDriver.server.seed.getJSONArray("letters").length());

		ProfileTest.as("2", "tok-fan");
		final MessageActivity box = (MessageActivity) PrivateLettersTest.letters(app, "新专辑上线");
		ListView rows = ((com.solralix.widget.pulltorefresh.library.PullToRefreshListView) box.findViewById(R.id.listview)).getRefreshableView();
		rows.getChildAt(rows.getHeaderViewsCount()).performLongClick();
		// The long click builds the context menu; item id 1 is then selected on the fragment
		// directly.
		box.letterFragment.onContextItemSelected(new RoboMenuItem(1));
		app.waitFor(() -> !AppDriver.texts(box).contains("新专辑上线"), 3000);
		assertFalse(AppDriver.texts(box).contains("新专辑上线"));
		// Only user 2 is listed as gone, so the star, signed in next, must still find the letter.
		assertEquals("[\"2\"]", AppDriver.server.seed.getJSONArray("letters").getJSONObject(0).getJSONArray("gone").toString());

		ProfileTest.as("1", "tok-star");
		PrivateLettersTest.letters(app, "新专辑上线");
	}

	@Test
	public void anUndoneFollowLeavesNoFan() throws Exception {
		ProfileTest.as("2", "tok-fan");
		AppDriver app = new AppDriver();
		Activity page = ProfileTest.page(app, "1", "星迹官方");
		View follow = page.findViewById(R.id.follow);
		follow.performClick();
		app.waitFor(() -> AppDriver.server.users.get("2").toString().contains("\"following\":[\"1\"]"), 3000);
		FollowsTest.shows(app, page.getString(R.string.cancel));
		follow.performClick();
		app.waitFor(() -> AppDriver.server.users.get("2").toString().contains("\"following\":[]"), 3000);
		FollowsTest.shows(app, page.getString(R.string.concern));
		page.findViewById(R.id.user_home_fanscount).performClick();
		FollowsTest.shows(app, page.getString(R.string.no_fans));
		assertTrue(app.top() instanceof UserListAcitvity);
	}
}
