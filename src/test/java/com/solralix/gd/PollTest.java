package com.solralix.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.solralix.gd.fragments.VoteFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

/** J29: the star's polls with its rank and votes; an open poll opens its vote page, a closed one does not. */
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
		Bundle tab = new Bundle();
		StubActivity stub = app.launch(StubActivity.class, new Intent(RuntimeEnvironment.getApplication(), StubActivity.class)
				.putExtra("bundle", tab).putExtra("fragmentclass", VoteFragment.class));
		app.waitFor(() -> AppDriver.texts(stub).contains("最佳现场表演"), 5000);
		app.waitFor(() -> false, 300);
		AppDriver.png(stub, new File("target/screens/tripvote-polls.png"));
		List<String> shown = AppDriver.texts(stub);
		assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("年度最受欢迎歌手", "1520", "2", "最佳现场表演", "980", "1")));
		assertTrue(shown.toString(), shown.toString().contains("星迹"));
		ListView list = (ListView) stub.findViewById(R.id.vote_list);
		View open = list.getChildAt(1).findViewById(R.id.vote_btn), closed = list.getChildAt(2).findViewById(R.id.vote_btn);
		assertFalse(closed.isClickable());
		closed.performClick();
		list.performItemClick(list.getChildAt(2), 2, 0);
		app.waitFor(() -> false, 300);
		assertEquals(1, app.screens.size());
		open.performClick();
		app.waitFor(() -> app.screens.size() > 1, 3000);
		assertEquals("http://vote.example/801.html", app.top().getIntent().getStringExtra("url"));
	}
}
