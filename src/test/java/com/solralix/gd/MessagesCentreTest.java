/*
 * Drives the app under Robolectric against the stub Backend held in the static AppDriver.server,
 * which @BeforeClass starts before both tests. The helpers write straight into that backend:
 * post() puts a post at the front of b.posts, and comment() appends comments under the post's id
 * in b.comments. The first test seeds comments from another user and from the owner, then follows
 * them through the board's unread count, the system notifications, the messages list and the
 * readers each notice opens, and ends with the read flags on the server. The second test uses only
 * raw GETs through call(), checking cursor paging, who may read or mark a notice, and that the
 * unread poll hands out each notice once.
 */
package com.solralix.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solralix.local.UserInfoSp;
import com.solralix.service.NewsService;

import stubserver.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Comments by others on my post reach me as notices, with the bubble, and open the post. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagesCentreTest {

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	/** Logs a seed user in as the app's login does: the server's user JSON through AdminInfo.fromLoginJson. */
	static void login(String uid) throws Exception {
		FanGroupTest.as(uid);
		// Runs after FanGroupTest.as so that the account written through UserInfoSp is the user
		// just logged in.
		UserInfoSp.updateAcountInfoToDb(SolraLixDragonApp.user);
	}

	static JSONObject post(String uid, String title, int review) throws Exception {
		Backend b = AppDriver.server;
		// The id comes from b.newId() parsed as an int, so newId must return digits or parseInt
		// throws; the title doubles as content, every media list is empty, and review is stored as
		// given.
		JSONObject p = new JSONObject().put("id", Integer.parseInt(b.newId())).put("title", title).put("content", title).put("type", 1)
				.put("spDate", System.currentTimeMillis()).put("photos", new JSONArray()).put("videos", new JSONArray()).put("musics", new JSONArray())
				.put("myVoices", new JSONArray()).put("tags", new JSONArray()).put("user", b.userInfo(uid)).put("review", review);
		// Index 0 makes this the first post in b.posts.
		b.posts.add(0, p);
		return p;
	}

	static void comment(JSONObject post, String uid, String text) throws Exception {
		Backend b = AppDriver.server;
		// cid and time are strings, while post ids are ints; the author comes from the backend's
		// own user record for uid.
		JSONObject c = new JSONObject().put("cid", b.newId()).put("type", 2).put("ctype", 0).put("content", text).put("time", "" + System.currentTimeMillis()).put("user", b.userInfo(uid));
		// Comments are keyed by the post id's text, so the int id 42 and the hall id read from a
		// response land under the same kind of key; the first comment on a post creates a
		// CopyOnWriteArrayList, whose iterators do not fail if the list grows while they run.
		b.comments.computeIfAbsent(post.getString("id"), k -> new java.util.concurrent.CopyOnWriteArrayList<JSONObject>()).add(c);
	}

	/** A GET to the replacement server, as the app's requests reach it. */
	static JSONObject call(String path, String... kv) throws Exception {
		// kv holds key, value pairs and must have an even length; keys go in raw and values
		// URL-encoded, so call("imessage/my.json", "uid", "2", "id", "0") asks for
		// imessage/my.json?client=Android&uid=2&id=0.
		StringBuilder q = new StringBuilder("?client=Android");
		for (int i = 0; i < kv.length; i += 2)
			q.append('&').append(kv[i]).append('=').append(java.net.URLEncoder.encode(kv[i + 1], "UTF-8"));
		// NO_PROXY sends the request straight to the local port, whatever proxy the JVM is set to
		// use.
		java.net.URLConnection c = new java.net.URL("http://127.0.0.1:" + AppDriver.server.port + "/" + path + q).openConnection(java.net.Proxy.NO_PROXY);
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	static View byText(View v, String text) {
		// A match needs the exact whole text and isShown, which also needs every ancestor to be
		// visible, so a hidden copy of the same text is passed over.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.isShown())
			return v;
		// Depth first in child order: the first shown match wins, and null means none.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = byText(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	static void click(Activity a, String text) {
		View v = byText(a.getWindow().getDecorView(), text);
		// A label in a list row usually has no listener itself, so the walk climbs to the nearest
		// ancestor that has one; the text must be showing and some ancestor must be clickable.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
	}

	@Test
	public void commentsOnMyPostBecomeNoticesWithABubbleAndOpenThePost() throws Exception {
		login("1");
		// Review 0 is the flag this test gives the user's own post.
		JSONObject mine = post("1", "今天的合影", 0);
		comment(mine, "2", "拍得真好");
		comment(mine, "2", "支持星迹");
		// The owner's comment on their own post is seeded so the test can check that it yields no
		// notice.
		comment(mine, "1", "谢谢大家");
		// The fan-hall post is made through the server's savesp route, and only its id is kept
		// from the attachment.
		String hall = FanHallTest.call("app/istarline/savesp.json?uid=1&token=tok-star&sid=1&mids=&mymids=", "饭堂里的合影").getJSONObject("attachment").getString("id");
		// comment() reads only "id", so a bare object holding the hall post's id is enough.
		comment(new JSONObject().put("id", hall), "2", "饭堂见");
		final AppDriver app = new AppDriver();
		final BoardActivity board = StartTest.start(app, new Intent(Intent.ACTION_MAIN));
		assertTrue("the board starts the unread poll", AppDriver.ran.contains(NewsService.class.getName()));
		app.waitFor(() -> board.findViewById(R.id.letter_new_menu).isShown(), 8000);
		// Two comments from user 2 on the user's post plus one on the hall post make 3; the
		// owner's own comment does not count.
		assertEquals("3", ((TextView) board.findViewById(R.id.letter_new_menu)).getText().toString());
		List<android.app.Notification> shown = org.robolectric.Shadows.shadowOf((android.app.NotificationManager) board.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(3, shown.size());
		// The first notification's PendingIntent is unwrapped through its shadow to read which
		// activity it would start.
		assertEquals(QuitActivity.class.getName(), org.robolectric.Shadows.shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

		// The drawer is opened so its notify entry gets shown, since byText only matches shown
		// views.
		board.mMenuDrawer.openMenu();
		app.waitFor(() -> byText(board.getWindow().getDecorView(), board.getString(R.string.notify)) != null, 3000);
		assertEquals("3", ((TextView) board.findViewById(R.id.letter_new)).getText().toString());
		click(board, board.getString(R.string.notify));
		// The wait is for the second comment's text, not just for the screen, so the list has
		// loaded before it is read.
		app.waitFor(() -> AppDriver.find(app.screens, MessageActivity.class) != null
				&& AppDriver.texts(AppDriver.find(app.screens, MessageActivity.class)).contains("支持星迹"), 8000);
		MessageActivity msgs = AppDriver.find(app.screens, MessageActivity.class);
		List<String> texts = AppDriver.texts(msgs);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("拍得真好", "支持星迹")));
		assertTrue("my own comment is no notice", !texts.contains("谢谢大家"));
		AppDriver.png(msgs, new File("target/screens/admin-messages.png"));

		click(msgs, "拍得真好");
		app.waitFor(() -> AppDriver.find(app.screens, ContentActivity.class) != null, 5000);
		ContentActivity content = AppDriver.find(app.screens, ContentActivity.class);
		assertNotNull("the notice opens the post", content);
		// The null check turns a missing "slm" extra into a failed equality rather than an
		// exception.
		assertEquals(mine.getString("id"), content.getIntent().getSerializableExtra("slm") == null ? null
				: ((com.solralix.gd.entity.StarPoint) content.getIntent().getSerializableExtra("slm")).getId());
		app.back();
		// The hall notice may lie below the visible rows, so its adapter position is found by
		// content and selected to scroll it into view before byText looks for it.
		android.widget.ListView list = (android.widget.ListView) FanHallTest.view(msgs.getWindow().getDecorView(), v -> v instanceof android.widget.ListView && v.isShown());
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof com.solralix.gd.entity.Notice && "饭堂见".equals(((com.solralix.gd.entity.Notice) list.getItemAtPosition(i)).getContent()))
				list.setSelection(i);
		app.waitFor(() -> byText(msgs.getWindow().getDecorView(), "饭堂见") != null, 3000);
		click(msgs, "饭堂见");
		app.waitFor(() -> app.top() instanceof EateryContentActivity && AppDriver.texts(app.top()).contains("饭堂里的合影"), 5000);
		assertTrue("a notice on a fan-hall post opens the hall's reader", app.top() instanceof EateryContentActivity);
		AppDriver.png(app.top(), new File("target/screens/admin-notice-fanhall.png"));
		List<Integer> views = new ArrayList<Integer>();
		// Only notices addressed to user 1 are gathered; a read notice carries view 10 and an
		// unread one 0.
		for (JSONObject n : AppDriver.server.notices)
			if (n.getString("to").equals("1"))
				views.add(n.getInt("view"));
		// Two notices were tapped and "支持星迹" was not, so both values must be present.
		assertTrue("the tapped notice is read on the server, the other is not: " + views, views.contains(10) && views.contains(0));
		app.back();
		app.waitFor(() -> app.top() == msgs, 3000);
		// The first back left the hall reader; this second one must finish the messages screen
		// itself.
		app.back();
		assertTrue("one back leaves the messages centre", msgs.isFinishing());
	}

	@Test
	public void noticesPageByCursorAndOnlyTheirOwnerReadsThem() throws Exception {
		JSONObject mine = post("2", "分页帖", 0);
		// Five comments by user 1 on user 2's post give user 2 five notices.
		for (int i = 0; i < 5; i++)
			comment(mine, "1", "评论" + i);
		// id 0 asks for the first page; size 3 caps it, and newest first gives 评论4, 评论3, 评论2.
		JSONArray page1 = call("imessage/my.json", "uid", "2", "token", "tok-fan", "id", "0", "size", "3").getJSONObject("attachment").getJSONArray("notices");
		assertEquals(3, page1.length());
		assertEquals("newest first", "评论4", page1.getJSONObject(0).getString("content"));
		// The id of the last row on a page is the cursor for the next one, so the second page
		// starts at 评论1.
		String last = page1.getJSONObject(2).getString("id");
		JSONArray page2 = call("imessage/my.json", "uid", "2", "token", "tok-fan", "id", last, "size", "3").getJSONObject("attachment").getJSONArray("notices");
		assertEquals("评论1", page2.getJSONObject(0).getString("content"));
		// User 2's token under uid 1 is refused.
		assertEquals(401, call("imessage/my.json", "uid", "1", "token", "tok-fan", "id", "0").getInt("status"));

		String id = page1.getJSONObject(0).getString("id");
		// User 1 marks user 2's notice, and the next check shows it stays unread.
		call("imessage/read.json", "uid", "1", "token", "tok-star", "ids", id);
		assertEquals("another user cannot mark my notice read", 0, page1Of("2").getJSONObject(0).getInt("view"));
		call("imessage/read.json", "uid", "2", "token", "tok-fan", "ids", id);
		assertEquals(10, page1Of("2").getJSONObject(0).getInt("view"));

		// Of five notices one is now read, so the poll returns 4; a second poll returns none
		// because each goes out once.
		JSONArray polled = call("star/getunreadcount1.json", "uid", "2", "token", "tok-fan").getJSONObject("attachment").getJSONArray("notices");
		assertEquals("the poll brings each unread notice once", 4, polled.length());
		assertEquals(0, call("star/getunreadcount1.json", "uid", "2", "token", "tok-fan").getJSONObject("attachment").getJSONArray("notices").length());
	}

	private static JSONArray page1Of(String uid) throws Exception {
		// The token is looked up in the backend's user table, so any seeded user can be paged with
		// the default size.
		return call("imessage/my.json", "uid", uid, "token", AppDriver.server.users.get(uid).getString("token"), "id", "0").getJSONObject("attachment").getJSONArray("notices");
	}
}
