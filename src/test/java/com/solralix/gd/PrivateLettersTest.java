/*
 * As fan user 2, opens the star's profile and writes letters in ChatActivity, checking each in the
 * stub server's seed letters array. The star's reply is sent by a direct server call, and the
 * fan's open chat must pick it up through the app's letter poll. The session then switches to the
 * star, who opens the conversation from the letters box and answers. The second test deletes a
 * just-sent letter from its context menu and checks that the server records user 2 in that
 * letter's "gone" list.
 */
package com.solralix.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.solralix.service.PrivateLetterService;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Private letters between a fan and the star; a reply reaches the open chat through the app's letter poll. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivateLettersTest {

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	static void say(AppDriver app, ChatActivity chat, String text) throws Exception {
		((EditText) chat.findViewById(R.id.comment_text)).setText(text);
		chat.findViewById(R.id.send).performClick();
		// The wait ends once the server's letters contain the text anywhere in their JSON, so
		// later steps can rely on the letter being stored.
		app.waitFor(() -> AppDriver.server.seed.getJSONArray("letters").toString().contains(text), 3000);
	}

	static Activity letters(AppDriver app, String text) throws Exception {
		// Opens MessageActivity with wich set to 1 and waits until the given text is shown.
		app.launch(MessageActivity.class, new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class).putExtra("wich", 1));
		return FollowsTest.shows(app, text);
	}

	@Test
	public void aFanWritesToTheStarAndBothSeeTheConversation() throws Exception {
		ProfileTest.as("2", "tok-fan");
		AppDriver app = new AppDriver();
		ProfileTest.page(app, "1", "星迹官方").findViewById(R.id.private_letter).performClick();
		final ChatActivity chat = (ChatActivity) FollowsTest.shows(app, "星迹官方");
		chat.findViewById(R.id.send).performClick();
		// An empty send only toasts; the count of 2 below shows that nothing was stored.
		assertEquals(chat.getString(R.string.comment_null), ShadowToast.getTextOfLatestToast());
		say(app, chat, "你好");
		say(app, chat, "在吗");
		JSONArray sent = AppDriver.server.seed.getJSONArray("letters");
		assertEquals(2, sent.length());
		// The letter at index 1 is the second one, sent from 2 to 1.
		assertEquals("1", sent.getJSONObject(1).getString("to"));
		assertEquals("2", sent.getJSONObject(1).getString("from"));
		FollowsTest.shows(app, "你好");
		FollowsTest.shows(app, "在吗");
		// the star answers from her own phone while the fan's chat is open; the app's letter poll runs every 15 seconds
		MessagesCentreTest.call("ipletter/send.json", "uid", "1", "token", "tok-star", "touid", "2", "ctype", "0", "content", "欢迎你");
		// A 25-second wait leaves room for one full 15-second poll period plus the request.
		app.waitFor(() -> AppDriver.texts(chat).contains("欢迎你"), 25000);
		assertTrue("the reply reaches the open chat", AppDriver.texts(chat).contains("欢迎你"));
		assertTrue(AppDriver.ran.contains(PrivateLetterService.class.getName()));
		AppDriver.png(chat, new java.io.File("target/screens/users-chat.png"));
		// The fan's letters box must also list the reply.
		letters(app, "欢迎你");

		ProfileTest.as("1", "tok-star");
		// The star's letters box shows the fan by the name 小米粉.
		Activity box = letters(app, "小米粉");
		ListView rows = ((com.solralix.widget.pulltorefresh.library.PullToRefreshListView) box.findViewById(R.id.listview)).getRefreshableView();
		// getChildAt counts header views, so the first conversation row comes after them.
		rows.getChildAt(rows.getHeaderViewsCount()).performClick();
		ChatActivity star = (ChatActivity) FollowsTest.shows(app, "你好");
		say(app, star, "常来看看");
		// Index 3 is the fourth letter: the fan's two, the star's reply and this answer.
		assertEquals("2", AppDriver.server.seed.getJSONArray("letters").getJSONObject(3).getString("to"));
		FollowsTest.shows(app, "常来看看");
	}

	@Test
	public void aLetterJustSentGoesWhenDeleted() throws Exception {
		ProfileTest.as("2", "tok-fan");
		AppDriver app = new AppDriver();
		ProfileTest.page(app, "1", "星迹官方").findViewById(R.id.private_letter).performClick();
		ChatActivity chat = (ChatActivity) FollowsTest.shows(app, "星迹官方");
		say(app, chat, "发错了");
		app.waitFor(() -> false, 300);
		SettingsTest.withText(chat.getWindow().getDecorView(), "发错了").performLongClick();
		// After the long press, the context handler is called directly with item id 101.
		chat.onContextItemSelected(new RoboMenuItem(101));
		app.waitFor(() -> !AppDriver.texts(chat).contains("发错了"), 3000);
		assertFalse("the deleted letter leaves the chat", AppDriver.texts(chat).contains("发错了"));
		AppDriver.png(chat, new java.io.File("target/screens/users-chat-deleted.png"));
		JSONArray all = AppDriver.server.seed.getJSONArray("letters");
		// The exact JSON text ["2"] shows that only the sender is recorded as having removed the
		// letter.
		assertEquals("[\"2\"]", all.getJSONObject(all.length() - 1).getJSONArray("gone").toString());
	}
}
