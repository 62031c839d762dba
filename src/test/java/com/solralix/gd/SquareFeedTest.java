/*
 * Adds 25 copies of a post to the test server, then checks the news tab of BoardActivity's square:
 * a first page of 20, more loaded on scroll, the fan hall's post kept out, and the header's
 * check-in. Other tests open the star's archive from the header picture and look for a post's
 * picture count on the pictures tab. news() picks out the current NewBoardFragment for these
 * checks.
 */
package com.solralix.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.solralix.gd.entity.StarPoint;
import com.solralix.gd.fragments.NewBoardFragment;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** The square's tabs show the server's posts, paged as the app asks; the header's check-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SquareFeedTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
		// Copy i gets id 200+i, title 动态i and a spDate i minutes later, and is inserted at the
		// front, so id 225 is the newest and comes first.
		JSONObject p = AppDriver.server.posts.get(1);
		for (int i = 1; i <= 25; i++)
			AppDriver.server.posts.add(0, new JSONObject(p.toString()).put("id", 200 + i).put("title", "动态" + i)
					.put("spDate", p.getLong("spDate") + i * 60000L));
	}

	@Test
	public void theNewsTabPagesThroughThePostsAndTheFanChecksIn() throws Exception {
		final AppDriver app = new AppDriver();
		BoardActivity board = PostDetailTest.board(app, "2", "tok-fan");
		final NewBoardFragment news = news(board);
		// Only 20 items are on the first page, which is newest first, so 225 leads.
		assertEquals(20, news.datas.size());
		assertEquals("225", news.datas.get(0).getId());
		assertTrue(AppDriver.texts(board).contains("后台花絮"));
		assertEquals("the star's fans: every account", "粉丝:" + AppDriver.server.users.size(), ((android.widget.TextView) news.getView().findViewById(R.id.fans_num)).getText().toString());
		AppDriver.png(board, new File("target/screens/feed-board.png"));
		final PLA_AbsListView list = (PLA_AbsListView) news.getView().findViewById(R.id.list);
		// Each poll scrolls down by the first row's height to make the list ask for the next page,
		// until it holds more than 20 items or 8000 ms pass.
		app.waitFor(() -> {
			list.scrollTo(0, list.getChildAt(0).getHeight());
			return news.datas.size() > 20;
		}, 8000);
		Set<String> ids = new HashSet<String>();
		for (StarPoint p : news.datas)
			ids.add(p.getId());
		// 28 items with 28 distinct ids show that paging added no duplicates; the oldest post,
		// 102, ends the list.
		assertEquals(28, ids.size());
		assertEquals(28, news.datas.size());
		assertEquals("102", news.datas.get(27).getId());
		assertFalse("the fan hall's post stays out of the news", ids.contains("101"));

		news.getView().findViewById(R.id.go_sign).performClick();
		// The check-in counts as done once the user is marked loved; only then are the server's
		// loveDayCount and the header texts read.
		app.waitFor(() -> SolraLixDragonApp.user.isLoved(), 5000);
		JSONObject fan = AppDriver.server.users.get("2");
		assertEquals(1, fan.getInt("loveDayCount"));
		assertEquals("已签", ((android.widget.TextView) news.getView().findViewById(R.id.sign_text)).getText().toString());
		assertEquals("签到排名:1", ((android.widget.TextView) news.getView().findViewById(R.id.sign_num)).getText().toString());
	}

	@Test
	public void theStarsPictureOpensHerArchive() throws Exception {
		final AppDriver app = new AppDriver();
		news(PostDetailTest.board(app, "2", "tok-fan")).getView().findViewById(R.id.center_img).performClick();
		app.waitFor(() -> AppDriver.find(app.screens, StarDataActivity.class) != null
				&& AppDriver.texts(AppDriver.find(app.screens, StarDataActivity.class)).contains("星迹，歌手、演员，出道十年。"), 5000);
		StarDataActivity data = AppDriver.find(app.screens, StarDataActivity.class);
		assertTrue(AppDriver.texts(data).contains("星迹，歌手、演员，出道十年。"));
		data.findViewById(R.id.honour).performClick();
		app.waitFor(() -> false, 300);
		assertTrue(AppDriver.texts(data).contains("年度最受欢迎歌手。"));
		data.findViewById(R.id.bignews).performClick();
		app.waitFor(() -> false, 300);
		assertTrue(AppDriver.texts(data).contains(data.getString(R.string.no_data)));
	}

	@Test
	public void thePicturesTabCountsEachPostsPictures() throws Exception {
		final AppDriver app = new AppDriver();
		BoardActivity board = PostDetailTest.board(app, "2", "tok-fan");
		((View) FanHallTest.view(board.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().equals("图片")).getParent()).performClick();
		// The wait ends when the picture count label 2p shows on the board.
		app.waitFor(() -> AppDriver.texts(board).contains("2p"), 8000);
		assertTrue(AppDriver.texts(board).toString(), AppDriver.texts(board).containsAll(java.util.Arrays.asList("后台花絮", "2p")));
		FanHallTest.settle(app, board);
		AppDriver.png(board, new File("target/screens/feed-pictures.png"));
	}

	/**
	 * Returns the NewBoardFragment whose menu is visible, taken as the tab on screen, or null if
	 * there is none.
	 */
	static NewBoardFragment news(BoardActivity board) {
		for (Fragment f : board.getSupportFragmentManager().getFragments())
			if (f instanceof NewBoardFragment && f.isMenuVisible())
				return (NewBoardFragment) f;
		return null;
	}
}
