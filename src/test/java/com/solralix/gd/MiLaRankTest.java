/*
 * Robolectric tests of the singing-contest screens against the stub backend, each hosting
 * MiLaForwardFragment in StubActivity. The first reads the top songs, songs and singers tabs as
 * flat lists of screen texts and checks their order; the second opens the intro and checks how its
 * join button behaves before and after the game's launcher activity is known to the package
 * manager. Constants.cid is set to the seeded square's cid first, so the fragment asks for the
 * seeded contest.
 */
package com.solralix.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.solralix.gd.http.Constants;
import com.solralix.mila.ui.MiLaForwardFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The singing contest's top songs, songs and singers ranks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiLaRankTest {

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	@Test
	public void theRankPagesShowTheContestRankedByFlowers() throws Exception {
		Constants.cid = AppDriver.server.seed.getJSONObject("square").getString("cid");
		AppDriver app = new AppDriver();
		StubActivity stub = app.launch(StubActivity.class, new Intent(RuntimeEnvironment.getApplication(), StubActivity.class)
				.putExtra("bundle", new Bundle()).putExtra("fragmentclass", MiLaForwardFragment.class));
		app.waitFor(() -> AppDriver.texts(stub).contains("演员"), 5000);
		String top = AppDriver.texts(stub).toString();
		// Each row reads as flowers, singer, rank and song; 320, 210 and 40 flowers stand at ranks
		// 1, 2 and 5.
		assertTrue(top, top.contains("320, 小鹿, 1, 夜空中最亮的星") && top.contains("210, 阿星, 2, 平凡之路") && top.contains("40, 阿星, 5, 演员"));
		// Idles 300 ms more so that images can load before the screenshot.
		app.waitFor(() -> false, 300);
		AppDriver.png(stub, new File("target/screens/tripvote-mila-top.png"));
		assertTrue(top, top.contains("TOP100") && top.contains("参赛歌曲") && top.contains("歌手排行"));
		FanGroupTest.find(stub.getWindow().getDecorView(), "参赛歌曲").performClick();
		app.waitFor(() -> AppDriver.texts(stub).contains("第一"), 5000);
		assertTrue(AppDriver.texts(stub).toString(), AppDriver.texts(stub).contains("第一"));
		FanGroupTest.find(stub.getWindow().getDecorView(), "歌手排行").performClick();
		// The singers tab is loaded once the text list ends with the three singers in this order.
		app.waitFor(() -> AppDriver.texts(stub).toString().endsWith("小鹿, 阿星, 米拉]"), 5000);
		String singers = AppDriver.texts(stub).toString();
		assertTrue(singers, singers.endsWith("小鹿, 阿星, 米拉]"));
		app.waitFor(() -> false, 300);
		AppDriver.png(stub, new File("target/screens/tripvote-mila-singers.png"));
	}

	@Test
	public void theIntroOffersTheGameAppUntilItIsInstalledThenStartsIt() throws Exception {
		Constants.cid = AppDriver.server.seed.getJSONObject("square").getString("cid");
		SolraLixDragonApp.myuserid = "2";
		// Logs in as the fan, so the game start is counted for uid 2.
		SolraLixDragonApp.token = "tok-fan";
		AppDriver app = new AppDriver();
		StubActivity forward = app.launch(StubActivity.class, new Intent(RuntimeEnvironment.getApplication(), StubActivity.class)
				.putExtra("bundle", new Bundle()).putExtra("fragmentclass", MiLaForwardFragment.class));
		forward.findViewById(R.id.mila_title).performClick();
		// Waits until a new screen is on top and shows the intro text.
		app.waitFor(() -> app.top() != forward && AppDriver.texts(app.top()).contains("唱出你的歌"), 5000);
		java.util.List<String> masters = java.util.Arrays.asList("小鹿", "阿星", "米拉");
		app.waitFor(() -> AppDriver.texts(app.top()).containsAll(masters), 5000);
		// the phone turns: the masters' page made anew still shows them
		app.rotate();
		app.waitFor(() -> AppDriver.texts(app.top()).containsAll(masters), 5000);
		assertTrue(AppDriver.texts(app.top()).toString(), AppDriver.texts(app.top()).containsAll(masters));
		android.app.Activity intro = app.top();
		assertTrue(AppDriver.texts(intro).toString(), AppDriver.texts(intro).contains("星迹好声音"));
		org.robolectric.shadows.ShadowApplication host = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication());
		intro.findViewById(R.id.join_game_song).performClick();
		// With no game installed, the button starts an ACTION_VIEW intent that offers it.
		Intent offer = host.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, offer.getAction());
		android.content.ComponentName game = new android.content.ComponentName(Constants.MILA_PACKAGENAME, Constants.MILA_PACKAGENAME + ".Main");
		org.robolectric.shadows.ShadowPackageManager pm = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(game);
		// Registers the game's Main activity as a launcher entry, so the package manager treats it
		// as installed.
		pm.addIntentFilterForActivity(game, new android.content.IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
		intro.findViewById(R.id.join_game_song).performClick();
		// Once the game is installed, the same button starts its Main activity.
		assertEquals(game, host.getNextStartedActivity().getComponent());
		// The server counts one game start for the fan.
		app.waitFor(() -> AppDriver.server.users.get("2").optInt("milaStarts") == 1, 3000);
		assertEquals(1, AppDriver.server.users.get("2").optInt("milaStarts"));
		app.waitFor(() -> false, 300);
		AppDriver.png(intro, new File("target/screens/tripvote-mila-intro.png"));
	}
}
