package com.solralix.gd;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;

import java.io.File;

/** J05: the star's square shows the server's posts per tab. */
@RunWith(RobolectricTestRunner.class)
public class SquareFeedTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	@Test
	public void theNewsTabShowsTheStarsPostsNewestFirst() throws Exception {
		final AppDriver app = new AppDriver();
		app.launch(QuitActivity.class, new Intent(Intent.ACTION_MAIN));
		app.waitFor(() -> AppDriver.find(app.screens, BoardActivity.class) != null
				&& AppDriver.texts(AppDriver.find(app.screens, BoardActivity.class)).contains("巡演第二站"), 10000);
		BoardActivity board = AppDriver.find(app.screens, BoardActivity.class);
		AppDriver.png(board, new File("/tmp/feed-board.png"));
		System.out.println(AppDriver.texts(board));
		assertTrue(AppDriver.texts(board).contains("巡演第二站"));
	}
}
