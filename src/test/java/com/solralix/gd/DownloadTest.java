/*
 * Tests paid media downloads end to end. The first test buys a post's video through the UI,
 * compares the saved file byte for byte with the server's copy, checks the coin balance on both
 * the server and the app, and then opens the download history from Settings. The second test calls
 * the download thread directly to resume a partial file and to recognise a complete one. The third
 * calls the buy endpoints without any screens. All three read the same `AppDriver.server` state,
 * which is set up once before the class runs.
 */
package com.solralix.gd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.solralix.gd.download.DownloadThread;
import com.solralix.gd.download.DownloadManager;
import com.solralix.gd.utils.Utils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Paid downloads are bought with coins, listed under Settings → offline downloads and really downloaded with resume. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadTest {
	/**
	 * Runs once for the class because every test below reads `AppDriver.server`'s files and users.
	 */
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	@Test
	public void aPostsVideoIsBoughtDownloadedAndListedInSettings() throws Exception {
		AppDriver app = new AppDriver();
		BoardActivity board = LoginTest.board(app);
		// The post row can only be clicked once its title has loaded on the board, which may take
		// up to 10 seconds.
		app.waitFor(() -> AppDriver.texts(board).contains("巡演第二站"), 10000);
		PostDetailTest.row(board.getWindow().getDecorView(), "巡演第二站").performClick();
		// Sign-in happens after the tap, so the content page is found by waiting for its title.
		// The returned object is the fan's server record, and its balance is read later.
		JSONObject fan = LoginTest.signIn(app, 6);
		app.waitFor(() -> AppDriver.find(app.screens, ContentActivity.class) != null
				&& AppDriver.texts(AppDriver.find(app.screens, ContentActivity.class)).contains("巡演第二站"), 8000);
		ContentActivity c = AppDriver.find(app.screens, ContentActivity.class);
		c.findViewById(R.id.download).performClick();
		// The price is confirmed in a dialog before anything is charged; only the positive button
		// goes ahead.
		assertEquals("确定要下载文件吗,将会花费您5米!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The saved file is named after media id 7001 in the app's download folder. The expected
		// bytes come from the server's file map under the same name.
		final File got = new File(Utils.getDownloadMediaPath(), "7001.mp4");
		final byte[] want = AppDriver.server.files.get("/media/7001.mp4");
		// All three conditions must hold together: a `StubActivity` is open, the file has reached
		// its full length, and the manager's queue is empty. The length alone could match while
		// the item is still queued.
		app.waitFor(() -> AppDriver.find(app.screens, StubActivity.class) != null && got.length() == want.length
				&& DownloadManager.getInstance(null).getDownloadItems().isEmpty(), 10000);
		assertArrayEquals(want, Files.readAllBytes(got.toPath()));
		// The server's record shows 1 coin left after the charge. The app keeps its own copy,
		// which is polled until it agrees.
		assertEquals(1, fan.getInt("xcoinRest"));
		app.waitFor(() -> SolraLixDragonApp.user.getXcoinRest() == 1, 5000);
		assertEquals("the app's balance follows the server's", 1, SolraLixDragonApp.user.getXcoinRest());
		assertTrue(DownloadManager.getInstance(null).getDownloadItems().isEmpty());
		// A second tap, with the file already on disk, shows a toast instead of asking to pay
		// again.
		c.findViewById(R.id.download).performClick();
		assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("目录下以有此文件,无需重新下载!"));
		SettingActivitys s = app.launch(SettingActivitys.class, new Intent());
		s.findViewById(R.id.setting_download_history).performClick();
		// The history page must be a `StubActivity` other than the one the download opened, so the
		// check reads the newly opened page.
		app.waitFor(() -> LoginTest.last(app, StubActivity.class) != AppDriver.find(app.screens, StubActivity.class)
				&& AppDriver.texts(LoginTest.last(app, StubActivity.class)).contains("[视频]巡演花絮"), 8000);
		assertTrue(AppDriver.texts(LoginTest.last(app, StubActivity.class)).toString(), AppDriver.texts(LoginTest.last(app, StubActivity.class)).contains("[视频]巡演花絮"));
		AppDriver.png(LoginTest.last(app, StubActivity.class), new File("target/screens/media-downloads.png"));
	}

	@Test
	public void aPartFileResumesWithRangeAndAFullOneCountsAsThere() throws Exception {
		// Writing only the first 5000 bytes of the expected mp3 leaves a partial file, as an
		// interrupted download would.
		byte[] want = AppDriver.server.files.get("/media/7002.mp3");
		File dir = new File(Utils.getDownloadMediaPath());
		try (FileOutputStream out = new FileOutputStream(new File(dir, "part.mp3"))) {
			out.write(want, 0, 5000);
		}
		DownloadThread t = new DownloadThread("http://media.cdn.example/media/7002.mp3", "part.mp3", dir.getPath(), new Handler(Looper.getMainLooper()));
		// The 5000 passed here matches the partial file's length. The thread must fetch the rest
		// and report `DOWNLOAD_COMPLETE`, and the byte comparison below proves both halves join in
		// order.
		assertEquals(DownloadThread.DOWNLOAD_COMPLETE, t.doDownloadTheFile("http://media.cdn.example/media/7002.mp3", dir.getPath(), "part.mp3", 0, 5000, null));
		assertArrayEquals(want, Files.readAllBytes(new File(dir, "part.mp3").toPath()));
		// Passed the file's full length, the thread reports that the file already exists instead
		// of downloading.
		assertEquals(DownloadThread.DOWNLOAD_HASEXIST, t.doDownloadTheFile("http://media.cdn.example/media/7002.mp3", dir.getPath(), "part.mp3", 0, want.length, null));
	}

	@Test
	public void buyingChecksLoginMediaAndChargesOnce() throws Exception {
		// The login is checked first: a bad token gets 401 whatever the media.
		assertEquals(401, PublishRulesTest.get("svc/ixpay/buydown.json?uid=1&token=bad&xptype=402&mid=7001").getInt("status"));
		// With a valid token, xptype 404 paired with media 7001 is refused with 404. The loop
		// below shows that media 7002 with the same xptype is accepted.
		assertEquals(404, PublishRulesTest.get("svc/ixpay/buydown.json?uid=1&token=tok-star&xptype=404&mid=7001").getInt("status"));
		// `put` returns the same record, so `star` keeps following the server's changes to this
		// user's balance.
		JSONObject star = AppDriver.server.users.get("1").put("xcoinRest", 12);
		// The same purchase is made twice. The balance going from 12 to 9 shows a single charge of
		// 3, and the list below holds one entry, not two.
		for (int i = 0; i < 2; i++)
			assertEquals(200, PublishRulesTest.get("app/pay/buydown.json?uid=1&token=tok-star&xptype=404&mid=7002").getInt("status"));
		assertEquals(9, star.getInt("xcoinRest"));
		assertEquals(1, PublishRulesTest.get("svc/ixpay/downlist.json?uid=1&token=tok-star&start=0&size=20").getJSONObject("attachment").getJSONArray("list").length());
	}
}
