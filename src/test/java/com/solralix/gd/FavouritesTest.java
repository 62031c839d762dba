/*
 * Tests favourites. A fan likes and unlikes pictures through the collect endpoints, views her own
 * favourites, and unlikes one from the picture viewer. The star then opens the same favourites and
 * is shown the VIP offer, which leads to the buy-VIP page. `as` changes the signed-in identity on
 * the existing user object, and `visibleImgs` counts the pictures actually shown in the list.
 */
package com.solralix.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Liked pictures show in the liker's favourites; others' favourites upsell VIP to non-VIP users. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavouritesTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	/**
	 * Prefixes every path with the collect API, so callers pass only the action and its query.
	 */
	static JSONObject call(String path) throws Exception {
		return PublishRulesTest.get("app/collect/" + path);
	}

	/**
	 * Unlike `FanGroupTest.as`, this keeps the existing user object and changes only its id,
	 * registered flag and head image. The token is passed in rather than read from the server.
	 */
	static void as(String uid, String token) {
		SolraLixDragonApp.myuserid = uid;
		SolraLixDragonApp.token = token;
		SolraLixDragonApp.user.setId(uid);
		SolraLixDragonApp.user.setHasRegist(1);
		SolraLixDragonApp.user.setHeadimage(AppDriver.server.users.get(uid).optString("headface"));
	}

	static int visibleImgs(View v) {
		// Counts a view only if it has the picture id and is shown, then adds the counts of its
		// children.
		int n = v.getId() == R.id.img && v.isShown() ? 1 : 0;
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++)
			n += visibleImgs(((android.view.ViewGroup) v).getChildAt(i));
		return n;
	}

	@Test
	public void likedPicturesShowInTheFavouritesAndOthersSeeTheUpsell() throws Exception {
		// The reply's collectCount follows the liked media: 1 after the first like, and 0 after
		// 9104 is unliked. The user's own count, stored as a string, ends at 2 because 9103 and
		// 9105 remain liked.
		assertEquals(1, call("like.json?uid=2&token=tok-fan&mid=9103").getJSONObject("attachment").getInt("collectCount"));
		call("like.json?uid=2&token=tok-fan&mid=9105");
		assertEquals(401, call("like.json?uid=2&token=bad&mid=9104").getInt("status"));
		call("like.json?uid=2&token=tok-fan&mid=9104");
		assertEquals(0, call("unlike.json?uid=2&token=tok-fan&mid=9104").getJSONObject("attachment").getInt("collectCount"));
		assertEquals("2", AppDriver.server.users.get("2").getString("collectCount"));
		as("2", "tok-fan");
		final AppDriver app = new AppDriver();
		final FavActivity mine = app.launch(FavActivity.class, new Intent().putExtra("uid", "2").putExtra("nick", "小米粉"));
		// Both remaining pictures fall under a single group in the expandable list.
		app.waitFor(() -> ((android.widget.ExpandableListView) mine.findViewById(R.id.fav_list)).getExpandableListAdapter().getGroupCount() == 1, 5000);
		assertEquals(1, ((android.widget.ExpandableListView) mine.findViewById(R.id.fav_list)).getExpandableListAdapter().getGroupCount());
		assertTrue(AppDriver.texts(mine).contains("我的收藏"));
		// Looking at her own favourites, the fan is not shown the VIP offer.
		assertEquals(View.GONE, mine.findViewById(R.id.vip_layout).getVisibility());
		AppDriver.png(mine, new File("target/screens/feed-fav.png"));
		FanHallTest.view(mine.findViewById(R.id.fav_list), v -> v.getId() == R.id.img && v.isShown()).performClick();
		app.waitFor(() -> AppDriver.find(app.screens, PictureDialogActivity.class) != null, 3000);
		final PictureDialogActivity pic = AppDriver.find(app.screens, PictureDialogActivity.class);
		app.waitFor(() -> pic.findViewById(R.id.like_layout) != null, 3000);
		// The picture is already liked, so this tap unlikes it and her count drops from 2 to 1.
		pic.findViewById(R.id.like_layout).performClick();
		app.waitFor(() -> "1".equals(AppDriver.server.users.get("2").optString("collectCount")), 5000);
		assertEquals("1", AppDriver.server.users.get("2").optString("collectCount"));
		// After half a second the list must show only one picture, so the unliked one has been
		// removed from the open page.
		app.waitFor(() -> false, 500);
		assertEquals(1, visibleImgs(mine.findViewById(R.id.fav_list)));

		as("1", "tok-star");
		// The star opens the fan's favourites, and this page shows the VIP offer.
		FavActivity theirs = app.launch(FavActivity.class, new Intent().putExtra("uid", "2").putExtra("nick", "小米粉"));
		assertEquals(View.VISIBLE, theirs.findViewById(R.id.vip_layout).getVisibility());
		theirs.findViewById(R.id.become_vip).performClick();
		app.waitFor(() -> AppDriver.find(app.screens, StubActivity.class) != null, 3000);
		// The offer opens a `StubActivity` that hosts `BuyVipFragment`, identified by its class
		// name.
		assertEquals("com.solralix.gd.fragments.BuyVipFragment",
				((Class<?>) AppDriver.find(app.screens, StubActivity.class).getIntent().getSerializableExtra("fragmentclass")).getName());
	}
}
