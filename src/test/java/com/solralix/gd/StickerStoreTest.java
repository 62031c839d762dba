/*
 * Walks a fan through a sticker purchase end to end: the star sends the fan a sticker message
 * through the shared test server, the fan opens it from the private-letter chat and pays for its
 * pack on the detail page. The test then checks the server's and the app's balances, the sticker
 * rows stored locally and what the chat panel sends. AppDriver.server holds each sent message in
 * its seed "letters" array, so assertions read its last element. The static helpers stored and
 * grid are polled inside waitFor, so they may run before the rows or views exist.
 */
package com.solralix.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.solralix.gd.adapter.MotionCursorAdapter;
import com.solralix.gd.emoji.EmojiAdapter;
import com.solralix.gd.entity.Sticker;
import com.solralix.gd.provider.StickerProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A fan buys the paid pack of a sticker the star sent in a chat, with coins; both packs and emoji are sent from the chat's panel. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class StickerStoreTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	/**
	 * Reads the adid column of every row the sticker provider returns for id 101, in cursor order.
	 * No rows gives an empty list, and the full-list assertion also checks the order. The cursor
	 * is closed on each call, which matters because waitFor may call this many times.
	 */
	static List<String> stored() {
		List<String> l = new ArrayList<String>();
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContentUris.withAppendedId(StickerProvider.CONTENT_URI, 101), new String[] { "adid" }, null, null, null);
		while (c.moveToNext())
			l.add(c.getString(0));
		c.close();
		return l;
	}

	/**
	 * Depth-first search for the first GridView whose adapter is an instance of the given class.
	 * It returns null when none is found, as happens before the pager has built its pages. A
	 * GridView with another adapter is still searched through its children, since GridView is
	 * itself a ViewGroup.
	 */
	static GridView grid(View v, Class<?> adapter) {
		if (v instanceof GridView && adapter.isInstance(((GridView) v).getAdapter()))
			return (GridView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (grid(((ViewGroup) v).getChildAt(i), adapter) != null)
				return grid(((ViewGroup) v).getChildAt(i), adapter);
		return null;
	}

	/**
	 * The confirmation dialog must show the 6-coin price before its positive button is pressed.
	 * The wait ends on any toast at all, so callers check the toast's text themselves afterwards.
	 */
	static void buy(AppDriver app, StickerDetailActivity d) throws Exception {
		d.findViewById(R.id.pay).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("消费6米", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.waitFor(() -> ShadowToast.getLatestToast() != null, 5000);
	}

	@Test
	public void buyAPackWithCoins() throws Exception {
		AppDriver app = new AppDriver();
		BoardActivity board = LoginTest.board(app);
		board.findViewById(R.id.personal_fwd).performClick();
		// 8 coins at sign-in minus the 6-coin price checked in buy leaves the 2 asserted after
		// buying.
		JSONObject u = LoginTest.signIn(app, 8);
		// Sent straight to the server as the star (uid 1 and its token), with ctype 11000 and
		// content 3201, so the fan's inbox holds a sticker message before the app looks.
		assertEquals("the star sends the fan a sticker", 200, PublishRulesTest.get("svc/ipletter/send.json?uid=1&token=tok-star&ctype=11000&content=3201&touid=" + u.getString("uid")).getInt("status"));
		LoginTest.click(board.findViewById(R.id.menu_list), "通知");
		app.waitFor(() -> app.top() instanceof MessageActivity, 3000);
		app.top().findViewById(R.id.letter).performClick();
		ListView rows = ((com.solralix.widget.pulltorefresh.library.PullToRefreshListView) FollowsTest.shows(app, "星迹官方").findViewById(R.id.listview)).getRefreshableView();
		rows.getChildAt(rows.getHeaderViewsCount()).performClick();
		app.waitFor(() -> app.top() instanceof ChatActivity && app.top().findViewById(R.id.opposite_gif_img) != null && app.top().findViewById(R.id.opposite_gif_img).isShown(), 5000);
		ChatActivity first = (ChatActivity) app.top();
		AppDriver.png(first, new File("target/screens/stickers-chat.png"));
		first.findViewById(R.id.opposite_gif_img).performClick();
		app.waitFor(() -> app.top() instanceof StickerDetailActivity && AppDriver.texts(app.top()).contains("会眨眼的星星猫"), 5000);
		StickerDetailActivity d = (StickerDetailActivity) app.top();
		assertTrue(AppDriver.texts(d).containsAll(java.util.Arrays.asList("星星猫", "6米", "星迹官方")));
		AppDriver.png(d, new File("target/screens/stickers-detail.png"));
		buy(app, d);
		assertEquals("购买成功!", ShadowToast.getTextOfLatestToast());
		// u is the server's record of the user; the app's own copy of the balance catches up
		// later, hence the wait below.
		assertEquals(2, u.getInt("xcoinRest"));
		app.waitFor(() -> SolraLixDragonApp.user.getXcoinRest() == 2, 5000);
		assertEquals("the app's balance follows the server's", 2, SolraLixDragonApp.user.getXcoinRest());
		assertTrue(Sticker.isItemAvailable("32"));
		// After the panel opens, the stored stickers must come to include 3202; the full list is
		// then compared in order.
		first.findViewById(R.id.emoji_switcher).performClick();
		app.waitFor(() -> stored().contains("3202"), 5000);
		assertEquals(java.util.Arrays.asList("3101", "3102", "3103", "3201", "3202"), stored());
		app.back();
		rows.getChildAt(rows.getHeaderViewsCount()).performClick();
		// Going back and tapping the row again must give a new ChatActivity, not the first one, so
		// the panel below is built after the purchase.
		app.waitFor(() -> app.top() instanceof ChatActivity && app.top() != first, 5000);
		ChatActivity chat = (ChatActivity) app.top();
		chat.findViewById(R.id.emoji_switcher).performClick();
		((ViewGroup) chat.findViewById(R.id.motion_chooser)).findViewById(32).performClick();
		ViewPager vp = chat.findViewById(R.id.emoji_pager);
		// The bought pack shows 2 stickers; position 1 clicked below is the second one, 3202.
		app.waitFor(() -> grid(vp, MotionCursorAdapter.class) != null && grid(vp, MotionCursorAdapter.class).getCount() == 2, 5000);
		assertEquals(2, grid(vp, MotionCursorAdapter.class).getCount());
		AppDriver.png(chat, new File("target/screens/stickers-panel.png"));
		grid(vp, MotionCursorAdapter.class).performItemClick(null, 1, 1);
		app.waitFor(() -> AppDriver.server.seed.getJSONArray("letters").toString().contains("3202"), 5000);
		JSONObject sent = AppDriver.server.seed.getJSONArray("letters").getJSONObject(AppDriver.server.seed.getJSONArray("letters").length() - 1);
		assertEquals(11000, sent.getInt("ctype"));
		assertEquals("3202", sent.getString("content"));

		chat.findViewById(R.id.emojimood).performClick();
		app.waitFor(() -> grid(vp, EmojiAdapter.class) != null, 3000);
		grid(vp, EmojiAdapter.class).performItemClick(null, 0, 0);
		grid(vp, EmojiAdapter.class).performItemClick(null, 1, 1);
		String typed = ((android.widget.EditText) chat.findViewById(R.id.comment_text)).getText().toString();
		// Each emoji tap inserts a tag of the form [e]code[/e] into the text box rather than the
		// character, so two taps give two tags.
		assertTrue(typed, typed.matches("(\\[e\\]\\w+\\[/e\\]){2}"));
		AppDriver.png(chat, new File("target/screens/stickers-emoji.png"));
		chat.findViewById(R.id.send).performClick();
		JSONArray letters = AppDriver.server.seed.getJSONArray("letters");
		// On send the tags are turned into characters, so the server stores the two emoji as
		// surrogate pairs, not as tags.
		app.waitFor(() -> "\uD83D\uDE03\uD83D\uDE04".equals(letters.getJSONObject(letters.length() - 1).getString("content")), 3000);
		assertEquals("\uD83D\uDE03\uD83D\uDE04", letters.getJSONObject(letters.length() - 1).getString("content"));
	}
}
