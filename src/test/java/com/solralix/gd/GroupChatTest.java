/*
 * Tests group chat between two members. The star sends messages, the fan sees them in order and
 * replies, and the star sees the reply. In a second test, a message the star sends directly to the
 * server reaches the fan's open chat through the group service's poll. `chat` opens the official
 * group as whoever `as` last signed in, `send` waits for the server's message list to grow, and
 * `inOrder` checks the order of texts on screen.
 */
package com.solralix.gd;

import static com.solralix.gd.FanGroupTest.as;
import static com.solralix.gd.FanGroupTest.click;
import static com.solralix.gd.FanGroupTest.group;
import static com.solralix.gd.FanGroupTest.groups;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.solralix.service.FanTuanService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** Two members chat in a group and each sees the other's messages in order. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp")
public class GroupChatTest {

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	/**
	 * Each call uses a fresh driver. Waiting for `last` on screen proves that the messages up to
	 * it have loaded.
	 */
	static TuanChatActivity chat(String last) throws Exception {
		AppDriver app = new AppDriver();
		groups(app, "星迹官方饭团");
		assertTrue(click(app.top(), "星迹官方饭团"));
		app.waitFor(() -> app.top() instanceof TuanChatActivity && AppDriver.texts(app.top()).contains(last), 5000);
		return (TuanChatActivity) app.top();
	}

	static void send(TuanChatActivity c, String text) throws Exception {
		((TextView) c.findViewById(R.id.comment_text)).setText(text);
		c.findViewById(R.id.send).performClick();
		int n = group("星迹官方饭团").getJSONArray("messages").length();
		// Waits up to 5 seconds for the server's message list to grow past the length read after
		// the send.
		new AppDriver().waitFor(() -> group("星迹官方饭团").getJSONArray("messages").length() > n, 5000);
	}

	static void inOrder(List<String> texts, String... said) {
		// Checks adjacent pairs by their first occurrence. A missing text gives -1, which fails
		// the first condition.
		for (int i = 1; i < said.length; i++)
			assertTrue(texts.toString(), texts.indexOf(said[i - 1]) >= 0 && texts.indexOf(said[i - 1]) < texts.indexOf(said[i]));
	}

	@Test
	public void membersSeeEachOthersMessagesInOrder() throws Exception {
		as("1");
		TuanChatActivity star = chat("大家好");
		int before = group("星迹官方饭团").getJSONArray("messages").length();
		inOrder(AppDriver.texts(star), "欢迎来到官方饭团", "大家好");
		// Sending an empty message shows the `comment_null` toast and adds nothing.
		star.findViewById(R.id.send).performClick();
		assertEquals(star.getString(R.string.comment_null), ShadowToast.getTextOfLatestToast());
		send(star, "今晚有直播");
		send(star, "记得来看");
		JSONArray ms = group("星迹官方饭团").getJSONArray("messages");
		// Both messages are appended after the `before` count; the last one holds the text and the
		// star's uid.
		assertEquals(before + 2, ms.length());
		assertEquals("记得来看", ms.getJSONObject(before + 1).getString("content"));
		assertEquals("1", ms.getJSONObject(before + 1).getString("uid"));

		as("2");
		TuanChatActivity fan = chat("记得来看");
		inOrder(AppDriver.texts(fan), "欢迎来到官方饭团", "大家好", "今晚有直播", "记得来看");
		send(fan, "一定到");
		AppDriver.png(fan, new File("target/screens/groups-chat.png"));

		as("1");
		// The star's reopened chat also shows the fan's reply after her own two messages.
		inOrder(AppDriver.texts(chat("一定到")), "今晚有直播", "记得来看", "一定到");
	}

	@Test
	public void anotherMembersNewMessageReachesTheOpenChatThroughTheGroupService() throws Exception {
		as("2");
		// a chat opened and left before no longer takes the polled messages
		chat("大家好").findViewById(R.id.back).performClick();
		TuanChatActivity c = chat("大家好");
		JSONObject g = group("星迹官方饭团");
		// the star writes from her own phone while the fan's chat is open; the app's poll runs every 15 seconds
		JSONObject sent = MessagesCentreTest.call("iftuan/sendmessage.json", "uid", "1", "token", "tok-star", "ftid", g.getString("id"), "ctype", "0", "content", "突然开播");
		// The 25-second wait is longer than one 15-second poll.
		new AppDriver().waitFor(() -> AppDriver.texts(c).contains("突然开播"), 25000);
		// The driver records the group service as having run, so the message came through it.
		assertTrue(AppDriver.ran.contains(FanTuanService.class.getName()));
		inOrder(AppDriver.texts(c), "大家好", "突然开播");
		// The fan's "seen" entry now holds the id of the star's message, so the poll marked it as
		// read for uid 2.
		assertEquals(sent.getJSONObject("attachment").getInt("id"), g.getJSONObject("seen").getInt("2"));
	}
}
