/*
 * Opens PhotoPKFragment inside StubActivity as user 2, with the session set directly on
 * SolraLixDragonApp rather than through a login. Each vote taps a side's button on one ViewPager
 * page and waits for the toast; wins() then reads win counts straight from the stub server's seed
 * under votes.pk. Two votes in different pairs each add one win; a second vote in the same pair
 * shows the failure toast and changes nothing. Finally the ranking screen must list the counts in
 * order.
 */
package com.solralix.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solralix.gd.fragments.PhotoPKFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Vote in photo pairs; one vote per user and pair; the winners' ranking. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPKTest {

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	/**
	 * Returns the winNum of the pk entry with this mid, 0 when that entry has no winNum, and -1
	 * when no entry matches.
	 */
	static int wins(String mid) throws Exception {
		org.json.JSONArray pk = AppDriver.server.seed.getJSONObject("votes").getJSONArray("pk");
		for (int i = 0; i < pk.length(); i++)
			if (pk.getJSONObject(i).getString("mid").equals(mid))
				return pk.getJSONObject(i).optInt("winNum");
		return -1;
	}

	void vote(AppDriver app, StubActivity stub, int pair, int side) throws Exception {
		ViewPager pager = (ViewPager) stub.findViewById(R.id.photo);
		// Waits until the pager is on this pair and that page is laid out; the false condition on
		// the next line simply lets the app run for half a second.
		app.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0 && pager.getCurrentItem() == pair && page(stub, pair) != null, 5000);
		app.waitFor(() -> false, 500);
		// Clearing the toasts means the wait below can only end on this vote's toast.
		ShadowToast.reset();
		// Side 0 is the left button and anything else is the right.
		page(stub, pair).findViewById(side == 0 ? R.id.pass_left : R.id.pass_right).performClick();
		app.waitFor(() -> ShadowToast.getLatestToast() != null, 5000);
	}

	static View page(StubActivity stub, int pair) {
		ViewPager pager = (ViewPager) stub.findViewById(R.id.photo);
		// Pager children are not kept in page order, so a page is found by its left edge: with a
		// 720-pixel pager, pair 1 is the child at left 720 that holds a pass_left button.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pair * pager.getWidth() && pager.getChildAt(i).findViewById(R.id.pass_left) != null)
				return pager.getChildAt(i);
		return null;
	}

	@Test
	public void aVoteCountsOncePerPairAndMovesTheRanking() throws Exception {
		SolraLixDragonApp.myuserid = "2";
		SolraLixDragonApp.token = "tok-fan";
		AppDriver app = new AppDriver();
		StubActivity stub = app.launch(StubActivity.class, new Intent(RuntimeEnvironment.getApplication(), StubActivity.class)
				.putExtra("bundle", new Bundle()).putExtra("fragmentclass", PhotoPKFragment.class));
		// Pair 0, right side, gives 7002 its first win.
		vote(app, stub, 0, 1);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.vote_success), ShadowToast.getTextOfLatestToast());
		assertEquals(1, wins("7002"));
		vote(app, stub, 1, 0);
		assertEquals(1, wins("7003"));
		// A repeat vote in pair 0 fails, so 7001 stays at 0 and 7002 at 1.
		vote(app, stub, 0, 0);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.vote_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(0, wins("7001"));
		assertEquals(1, wins("7002"));
		app.waitFor(() -> false, 300);
		AppDriver.png(stub, new File("target/screens/tripvote-pk.png"));
		stub.findViewById(R.id.ranking).performClick();
		app.waitFor(() -> app.top() instanceof PictureTopActivity, 3000);
		PictureTopActivity top = (PictureTopActivity) app.top();
		app.waitFor(() -> AppDriver.texts(top).toString().contains("1人"), 5000);
		app.waitFor(() -> false, 300);
		AppDriver.png(top, new File("target/screens/tripvote-pktop.png"));
		// Two photos won once each and two never, so the ranking reads 1人, 1人, 0人, 0人 in view
		// order.
		assertTrue(AppDriver.texts(top).toString(), AppDriver.texts(top).toString().contains("1人, 1人, 0人, 0人"));
	}
}
