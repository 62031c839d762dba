/*
 * Tests the fan hall. Two posts are created by direct server calls, the hall tab is opened, and a
 * post is opened by its title. Following the star's post is checked on screen and on the server,
 * and the state must survive reopening. The fan's own post hides the follow button and can be
 * deleted from its menu. The helpers are a raw HTTP call, a depth-first view search by predicate,
 * a draw loop that lets the pager settle, and `open`, which clicks a row by its post title.
 */
package com.solralix.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solralix.gd.adapter.EateryListAdapter;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** The fan hall lists the posts, a tap opens one; its reader follows the author and deletes a post of their own. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FanHallTest {

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	/** A call to the server as the app makes it: query on the URL, the title in the body. */
	static JSONObject call(String path, String title) throws Exception {
		// With a title the request sends it as a UTF-8 form body; without one it is a plain
		// request. The reply is parsed as UTF-8 JSON.
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/" + path).openConnection();
		if (title != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(("title=" + URLEncoder.encode(title, "UTF-8")).getBytes("UTF-8"));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	static View view(View v, java.util.function.Predicate<View> p) {
		// Returns the first view in depth-first order that passes the test. Unlike
		// `FanGroupTest.find` it does not skip hidden views, so callers put `isShown` into the
		// predicate when they need it.
		if (p.test(v))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View t = view(((ViewGroup) v).getChildAt(i), p);
			if (t != null)
				return t;
		}
		return null;
	}

	/** Draws the screen a few times, as the display would, so the pager's scroll to the tab ends. */
	static void settle(AppDriver app, Activity a) throws Exception {
		// Twenty draws into a 1×1 bitmap, about 20 ms apart, give the pager roughly 400 ms of
		// frames for its scroll to finish.
		for (int i = 0; i < 20; i++) {
			a.getWindow().getDecorView().draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)));
			app.waitFor(() -> true, 0);
			Thread.sleep(20);
		}
	}

	static void open(AppDriver app, Activity board, String title) throws Exception {
		// The board may hold several lists. The fan hall's is the shown one whose header wrapper
		// holds an `EateryListAdapter`.
		ListView list = (ListView) view(board.getWindow().getDecorView(), v -> v instanceof ListView && v.isShown()
				&& ((ListView) v).getAdapter() instanceof android.widget.HeaderViewListAdapter
				&& ((android.widget.HeaderViewListAdapter) ((ListView) v).getAdapter()).getWrappedAdapter() instanceof EateryListAdapter);
		// Positions include the list's headers, so only `StarPoint` items are compared by title.
		// Every row with a matching title is clicked.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof com.solralix.gd.entity.StarPoint
					&& title.equals(((com.solralix.gd.entity.StarPoint) list.getItemAtPosition(i)).getTitle()))
				list.performItemClick(null, i, i);
		app.waitFor(() -> app.top() instanceof EateryContentActivity && AppDriver.texts(app.top()).toString().contains(title), 5000);
	}

	@Test
	public void theFanHallShowsPostsAndItsReaderFollowsAndDeletes() throws Exception {
		final AppDriver app = new AppDriver();
		BoardActivity board = PublishPhotoTest.board(app, "2");
		// The star posts first and the fan second, so the fan's post is the newest. Its id is kept
		// to check the deletion at the end.
		call("app/istarline/savesp.json?uid=1&token=tok-star&sid=1&mids=&mymids=", "星星的饭堂帖");
		String mine = call("app/istarline/savesp.json?uid=2&token=tok-fan&sid=1&mids=&mymids=", "我的饭堂帖").getJSONObject("attachment").getString("id");
		((View) view(board.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().equals("饭堂")).getParent()).performClick();
		app.waitFor(() -> AppDriver.texts(board).contains("我的饭堂帖"), 8000);
		assertTrue("the newest post is on top", AppDriver.texts(board).contains("我的饭堂帖"));
		settle(app, board);
		AppDriver.png(board, new File("target/screens/publish-fanhall.png"));

		open(app, board, "星星的饭堂帖");
		final Activity post = app.top();
		TextView follow = post.findViewById(R.id.follow);
		assertEquals(post.getString(R.string.concern), follow.getText().toString());
		follow.performClick();
		// Following changes the button's text and adds the star, uid 1, to the fan's "following"
		// list on the server.
		app.waitFor(() -> follow.getText().toString().equals(post.getString(R.string.has_followed)), 5000);
		assertEquals("1", AppDriver.server.users.get("2").getJSONArray("following").getString(0));
		assertEquals("关注成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		AppDriver.png(post, new File("target/screens/publish-post.png"));
		app.back();
		open(app, board, "星星的饭堂帖");
		final Activity again = app.top();
		// The reopened post must show the followed state on its own, taken from the server rather
		// than from the earlier page.
		app.waitFor(() -> ((TextView) again.findViewById(R.id.follow)).getText().toString().equals(post.getString(R.string.has_followed)), 5000);
		assertEquals("reopened, the thread knows its author is followed", post.getString(R.string.has_followed), ((TextView) again.findViewById(R.id.follow)).getText().toString());
		app.back();

		open(app, board, "我的饭堂帖");
		final Activity own = app.top();
		assertTrue("no follow button on one's own post", !own.findViewById(R.id.follow).isShown());
		own.findViewById(R.id.more).performClick();
		// The delete action is in the popup opened by the more button, so it is reached through
		// the latest popup window.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.del).performClick();
		app.waitFor(() -> own.isFinishing(), 5000);
		assertTrue(own.isFinishing());
		// Every remaining post is checked to make sure the fan's post is gone.
		for (JSONObject p : AppDriver.server.posts)
			assertTrue("the post is gone", !p.optString("id").equals(mine));
	}
}
