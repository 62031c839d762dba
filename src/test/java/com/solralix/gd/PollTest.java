/*
 * Starts the board, taps the "投票" tab and checks that the poll list shows each poll's title, vote
 * count and rank, along with the star's name. The closed poll's button is not clickable, and
 * neither it nor its row opens a screen. The open poll's button opens GiftActivity with the poll
 * page's URL, and that page is fetched to check its title and vote total.
 */
package com.solralix.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

/** The star's polls with its rank and votes; an open poll opens its vote page, a closed one does not. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PollTest {

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	@Test
	public void pollsShowTheStarsRankAndOnlyOpenOnesTakeVotes() throws Exception {
		AppDriver app = new AppDriver();
		BoardActivity stub = StartTest.start(app, new Intent(Intent.ACTION_MAIN));
		((View) FanHallTest.view(stub.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().equals("投票")).getParent()).performClick();
		app.waitFor(() -> AppDriver.texts(stub).contains("最佳现场表演"), 5000);
		// The list is settled and then given another 300 ms before the screenshot and the text
		// checks.
		FanHallTest.settle(app, stub);
		app.waitFor(() -> false, 300);
		AppDriver.png(stub, new File("target/screens/tripvote-polls.png"));
		List<String> shown = AppDriver.texts(stub);
		assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("年度最受欢迎歌手", "1520", "2", "最佳现场表演", "980", "1")));
		assertTrue(shown.toString(), shown.toString().contains("星迹"));
		ListView list = (ListView) stub.findViewById(R.id.vote_list);
		// Rows are taken by child index: 1 is the open poll and 2 the closed one.
		View open = list.getChildAt(1).findViewById(R.id.vote_btn), closed = list.getChildAt(2).findViewById(R.id.vote_btn);
		assertFalse(closed.isClickable());
		// The screen count is recorded so that both the button tap and the row tap can be shown to
		// add no screen.
		int screens = app.screens.size();
		closed.performClick();
		list.performItemClick(list.getChildAt(2), 2, 0);
		app.waitFor(() -> false, 300);
		assertEquals("a closed poll opens nothing", screens, app.screens.size());
		open.performClick();
		app.waitFor(() -> app.top() instanceof GiftActivity, 3000);
		String url = app.top().getIntent().getStringExtra("url");
		assertEquals("http://vote.example/801.html", url);
		String page = new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8");
		// The fetched page must carry the poll's title and its vote total of 1520.
		assertTrue(page, page.contains("年度最受欢迎歌手") && page.contains("1520票"));
	}
}
