/*
 * Drives the app's feed and post screens under Robolectric against the server that
 * AppDriver.server() starts once per class, then checks both the screen texts and the server's
 * posts and comments. board launches the app, waits until the feed shows a known title, and only
 * then writes the signed-in user into SolraLixDragonApp's static fields. open finds a feed row by
 * its text and waits for the ContentActivity it starts. send types into the comment box, taps send
 * and pauses. The tests read server entries by fixed keys, such as posts index 1 and the comment
 * lists "104", "105" and "102".
 */
package com.solralix.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.solralix.gd.adapter.MotionCursorAdapter;
import com.solralix.widget.CustomItemView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** A feed item opens its detail; supports and comments reach the server and show. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostDetailTest {
	/**
	 * Runs once before any test of the class, so every test here talks to the same server
	 * instance.
	 */
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	/**
	 * Launches QuitActivity with ACTION_MAIN and polls for up to 10000 ms until a BoardActivity
	 * exists and shows "巡演第二站", so the feed has loaded before the user fields are set.
	 */
	static BoardActivity board(final AppDriver app, String uid, String token) throws Exception {
		app.launch(QuitActivity.class, new Intent(Intent.ACTION_MAIN));
		app.waitFor(() -> AppDriver.find(app.screens, BoardActivity.class) != null
				&& AppDriver.texts(AppDriver.find(app.screens, BoardActivity.class)).contains("巡演第二站"), 10000);
		SolraLixDragonApp.myuserid = uid;
		SolraLixDragonApp.token = token;
		SolraLixDragonApp.user.setId(uid);
		SolraLixDragonApp.user.setHasRegist(1);
		// The nickname comes from the server's users entry for the same uid, so the app's user
		// matches what the server holds.
		SolraLixDragonApp.user.setNickname(AppDriver.server.users.get(uid).getString("nick"));
		return AppDriver.find(app.screens, BoardActivity.class);
	}

	/**
	 * Finds the row with that title in the board's view tree, taps it, and waits up to 8000 ms for
	 * a ContentActivity that shows the same title.
	 */
	static ContentActivity open(final AppDriver app, String title) throws Exception {
		BoardActivity b = AppDriver.find(app.screens, BoardActivity.class);
		// row returns null when no shown CustomItemView holds the text, and performClick then
		// throws a NullPointerException, which fails the test.
		View row = row(b.getWindow().getDecorView(), title);
		row.performClick();
		app.waitFor(() -> AppDriver.find(app.screens, ContentActivity.class) != null
				&& AppDriver.texts(AppDriver.find(app.screens, ContentActivity.class)).contains(title), 8000);
		return AppDriver.find(app.screens, ContentActivity.class);
	}

	/**
	 * Depth-first search that checks a view before its children and visits children in index
	 * order, so an outer matching CustomItemView wins over any inside it. Hidden rows are skipped
	 * through isShown.
	 */
	static View row(View v, String text) {
		if (v instanceof CustomItemView && v.isShown() && SettingsTest.withText(v, text) != null)
			return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View r = row(((android.view.ViewGroup) v).getChildAt(i), text);
				if (r != null)
					return r;
			}
		return null;
	}

	/**
	 * Types into the comment field and taps send.
	 */
	static void send(AppDriver app, ContentActivity c, String text) throws Exception {
		((EditText) c.findViewById(R.id.comment_text)).setText(text);
		c.findViewById(R.id.send).performClick();
		// The condition is never true, so this call only lets the app run for 800 ms while the
		// request completes.
		app.waitFor(() -> false, 800);
	}

	@Test
	public void aFanOpensAPostSupportsItAndComments() throws Exception {
		final AppDriver app = new AppDriver();
		board(app, "2", "tok-fan");
		final ContentActivity c = open(app, "巡演第二站");
		assertTrue(AppDriver.texts(c).contains("第二站定在海边城市，门票明日开售。"));
		// Index 1 of the server's post list is taken as the post just opened; the later checks
		// read its counters.
		JSONObject post = AppDriver.server.posts.get(1);
		c.findViewById(R.id.up_star).performClick();
		// Polls the server's upCount, not the screen, so the support must reach the server within
		// 5000 ms.
		app.waitFor(() -> post.optInt("upCount") == 1, 5000);
		assertEquals(1, post.optInt("upCount"));
		// One entry in the visitor list means the supporter shows on the post after the support.
		app.waitFor(() -> ((android.view.ViewGroup) c.findViewById(R.id.vistor_list)).getChildCount() == 1, 3000);
		// Tapping the flower count opens the list of supporters, which must include this user's
		// nick "小米粉".
		c.findViewById(R.id.flower_text).performClick();
		app.waitFor(() -> AppDriver.find(app.screens, UserListAcitvity.class) != null
				&& AppDriver.texts(AppDriver.find(app.screens, UserListAcitvity.class)).contains("小米粉"), 5000);
		assertTrue(AppDriver.texts(AppDriver.find(app.screens, UserListAcitvity.class)).contains("小米粉"));
		// An empty comment is refused by the app itself, with the comment_null toast.
		send(app, c, "");
		assertEquals(c.getString(R.string.comment_null), ShadowToast.getTextOfLatestToast());
		// Blank text passes the app's check, but the server refuses it, and the app then shows the
		// no_network toast.
		send(app, c, "   ");
		assertEquals("a comment the server refuses is not shown as sent", c.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		send(app, c, "门票抢到了");
		send(app, c, "海边见");
		final android.widget.ExpandableListView list = (android.widget.ExpandableListView) c.findViewById(R.id.comment_list);
		// The list is scrolled to its last item on every poll, so the row holding the older
		// comment is laid out and its text can be found.
		app.waitFor(() -> {
			list.setSelection(list.getCount() - 1);
			return AppDriver.texts(c).contains("门票抢到了");
		}, 5000);
		// The server keeps comments under the key "104"; index 0 holds the newest, which is why
		// the later "海边见" is read from there.
		List<JSONObject> cs = AppDriver.server.comments.get("104");
		assertEquals(2, cs.size());
		assertEquals("海边见", cs.get(0).getString("content"));
		assertEquals("2", cs.get(0).getJSONObject("user").getString("uid"));
		assertEquals(2, post.getInt("commentCount"));
		AppDriver.png(c, new File("target/screens/feed-content.png"));
		// "小米粉: " is how the page prefixes a comment with its author's nick.
		assertTrue(AppDriver.texts(c).containsAll(java.util.Arrays.asList("海边见", "门票抢到了", "小米粉: ")));
	}

	@Test
	public void aPostComingBackFromTheAuthorsOtherPostKeepsItsCommentsAndPictures() throws Exception {
		final AppDriver app = new AppDriver();
		board(app, "2", "tok-fan");
		// Opens a post, then its publisher's page, then looks through that page for another of her
		// posts.
		final ContentActivity c = open(app, "新歌首唱会官宣");
		c.findViewById(R.id.publisher_layout).performClick();
		app.waitFor(() -> app.top() instanceof StubActivity, 3000);
		final StubActivity home = (StubActivity) app.top();
		final android.widget.ExpandableListView days = ((com.solralix.widget.pulltorefresh.library.PullToRefreshExpandableListView) home.findViewById(R.id.homepage_list)).getRefreshableView();
		app.waitFor(() -> days.getCount() > 2, 5000);
		// Walks the day list one position at a time and stops once a tapped cell leaves another
		// screen on top.
		for (int pos = 0; pos < days.getCount() && app.top() == home; pos++) {
			days.setSelection(pos);
			// A 100 ms pause lets the list lay out the rows for the new selection before its cells
			// are gathered.
			app.waitFor(() -> false, 100);
			List<View> cells = new java.util.ArrayList<View>();
			cells(days, cells);
			for (View cell : cells)
				if (app.top() == home) {
					cell.performClick();
					// A post screen counts as loaded once it shows more than three texts.
					app.waitFor(() -> app.top() instanceof EateryContentActivity && AppDriver.texts(app.top()).size() > 3, 5000);
					// A post without "后台花絮" is closed at once, so the loop goes on with the next
					// cell.
					if (!AppDriver.texts(app.top()).contains("后台花絮"))
						leave(app);
				}
		}
		assertTrue("the star's other post opens from her page", AppDriver.texts(app.top()).contains("后台花絮"));
		// The first back closes the other post and the second closes the publisher's page, which
		// leaves the first post on top again.
		leave(app);
		leave(app);

		c.findViewById(R.id.img).performClick();
		app.waitFor(() -> app.top() instanceof PictureDialogActivity, 5000);
		// The tip reads "1/1" when the viewer holds this post's single picture, not one left over
		// from the other post.
		assertEquals("the post's own picture opens", "1/1", ((android.widget.TextView) app.top().findViewById(R.id.tip)).getText().toString());
		app.back();
		app.waitFor(() -> app.top() == c, 3000);
		send(app, c, "首唱会见");
		// The comment must land in the server list "105", the post first opened.
		assertEquals("the comment is kept on this post", "首唱会见", AppDriver.server.comments.get("105").get(0).getString("content"));
	}

	/** The back key on the top screen, and the wait until that screen is gone. */
	static void leave(AppDriver app) throws Exception {
		// The screen is captured before back, so the wait is on that screen being destroyed and
		// not on whatever screen comes on top.
		android.app.Activity top = app.top();
		app.back();
		app.waitFor(top::isDestroyed, 3000);
	}

	/**
	 * Collects every shown R.id.img view that has a click listener, parent before children, in
	 * tree order.
	 */
	static void cells(View v, List<View> found) {
		if (v.getId() == R.id.img && v.isShown() && v.hasOnClickListeners())
			found.add(v);
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++)
			cells(((android.view.ViewGroup) v).getChildAt(i), found);
	}

	@Test
	public void aStickerCommentAfterAnotherPostWasLeftIsSentOnce() throws Exception {
		final AppDriver app = new AppDriver();
		board(app, "2", "tok-fan");
		ContentActivity left = open(app, "巡演第二站");
		left.findViewById(R.id.emoji_switcher).performClick();
		// Opening the emoji panel starts a sticker download, and the wait lasts until the store
		// holds package "3101".
		app.waitFor(() -> StickerStoreTest.stored().contains("3101"), 5000);
		app.back();
		app.back();
		// The first post's screen must be destroyed within 1000 ms before the second post is
		// opened.
		app.waitFor(left::isDestroyed, 1000);
		row(AppDriver.find(app.screens, BoardActivity.class).getWindow().getDecorView(), "杂志封面拍摄").performClick();
		app.waitFor(() -> app.top() instanceof ContentActivity && AppDriver.texts(app.top()).contains("杂志封面拍摄"), 8000);
		ContentActivity c = (ContentActivity) app.top();
		c.findViewById(R.id.emoji_switcher).performClick();
		((android.view.ViewGroup) c.findViewById(R.id.motion_chooser)).findViewById(31).performClick();
		View vp = c.findViewById(R.id.emoji_pager);
		app.waitFor(() -> StickerStoreTest.grid(vp, MotionCursorAdapter.class) != null, 5000);
		// Taps the first sticker in the grid backed by MotionCursorAdapter.
		StickerStoreTest.grid(vp, MotionCursorAdapter.class).performItemClick(null, 0, 0);
		// A 1500 ms pause gives any extra send, for example from the screen left earlier, time to
		// reach the server.
		app.waitFor(() -> false, 1500);
		// Exactly one comment on post "102" shows the sticker was sent once, and its ctype is
		// 11000.
		assertEquals(1, AppDriver.server.comments.get("102").size());
		assertEquals(11000, AppDriver.server.comments.get("102").get(0).getInt("ctype"));
	}
}
