package com.solralix.gd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.solralix.gd.download.DownloadThread;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.task.PayOrderTask;
import com.solralix.gd.utils.Utils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/** J32: paid downloads are bought with coins, listed under Settings → offline downloads and really downloaded with resume. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	static void buy(AppDriver app, int type, String mid, final AtomicInteger paid) throws Exception {
		new PayOrderTask(type, Constants.DOWNLOAD_MEDIA, null, mid, "0", (x, code) -> paid.incrementAndGet()).executeA(null, null);
		final String before = String.valueOf(ShadowToast.getTextOfLatestToast());
		final int n = paid.get();
		app.waitFor(() -> paid.get() > n || !before.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000);
	}

	@Test
	public void boughtMediaIsListedAndDownloadedFromSettings() throws Exception {
		AppDriver app = new AppDriver();
		PostDetailTest.board(app, "2", "tok-fan");
		JSONObject fan = AppDriver.server.users.get("2").put("xcoinRest", 6);
		AtomicInteger paid = new AtomicInteger();
		buy(app, 402, "7001", paid);
		buy(app, 404, "7002", paid);
		assertEquals("the song costs more than the coin left", "余额不足!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, paid.get());
		assertEquals(1, fan.getInt("xcoinRest"));
		SettingActivitys s = app.launch(SettingActivitys.class, new Intent());
		s.findViewById(R.id.setting_download_history).performClick();
		app.waitFor(() -> AppDriver.find(app.screens, StubActivity.class) != null
				&& AppDriver.texts(AppDriver.find(app.screens, StubActivity.class)).contains("[视频]巡演花絮"), 8000);
		StubActivity downloads = AppDriver.find(app.screens, StubActivity.class);
		assertTrue(AppDriver.texts(downloads).toString(), AppDriver.texts(downloads).contains("[视频]巡演花絮"));
		assertTrue(!AppDriver.texts(downloads).toString().contains("新歌试听"));
		AppDriver.png(downloads, new File("/tmp/media-downloads.png"));
		final File got = new File(Utils.getDownloadMediaPath(), "7001.mp4");
		final byte[] want = AppDriver.server.files.get("/media/7001.mp4");
		FanHallTest.view(downloads.getWindow().getDecorView(), v -> v.getId() == R.id.reload && v.isShown()).performClick();
		app.waitFor(() -> got.length() == want.length && com.solralix.gd.download.DownloadManager.getInstance(null).getDownloadItems().isEmpty(), 10000);
		assertArrayEquals(want, Files.readAllBytes(got.toPath()));
		assertTrue(com.solralix.gd.download.DownloadManager.getInstance(null).getDownloadItems().isEmpty());
		downloads.findViewById(R.id.history_tab).performClick();
		app.waitFor(() -> FanHallTest.view(downloads.getWindow().getDecorView(), v -> v.getId() == R.id.reload && v.isShown()) != null, 5000);
		FanHallTest.view(downloads.getWindow().getDecorView(), v -> v.getId() == R.id.reload && v.isShown()).performClick();
		assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("目录下以有此文件,无需重新下载!"));
	}

	@Test
	public void aPartFileResumesWithRangeAndAFullOneCountsAsThere() throws Exception {
		byte[] want = AppDriver.server.files.get("/media/7002.mp3");
		File dir = new File(Utils.getDownloadMediaPath());
		try (FileOutputStream out = new FileOutputStream(new File(dir, "part.mp3"))) {
			out.write(want, 0, 5000);
		}
		DownloadThread t = new DownloadThread("http://media.cdn.example/media/7002.mp3", "part.mp3", dir.getPath(), new Handler(Looper.getMainLooper()));
		assertEquals(DownloadThread.DOWNLOAD_COMPLETE, t.doDownloadTheFile("http://media.cdn.example/media/7002.mp3", dir.getPath(), "part.mp3", 0, 5000, null));
		assertArrayEquals(want, Files.readAllBytes(new File(dir, "part.mp3").toPath()));
		assertEquals(DownloadThread.DOWNLOAD_HASEXIST, t.doDownloadTheFile("http://media.cdn.example/media/7002.mp3", dir.getPath(), "part.mp3", 0, want.length, null));
	}

	@Test
	public void buyingChecksLoginMediaAndChargesOnce() throws Exception {
		assertEquals(401, PublishRulesTest.get("svc/ixpay/buydown.json?uid=1&token=bad&xptype=402&mid=7001").getInt("status"));
		assertEquals(404, PublishRulesTest.get("svc/ixpay/buydown.json?uid=1&token=tok-star&xptype=404&mid=7001").getInt("status"));
		JSONObject star = AppDriver.server.users.get("1").put("xcoinRest", 12);
		for (int i = 0; i < 2; i++)
			assertEquals(200, PublishRulesTest.get("app/pay/buydown.json?uid=1&token=tok-star&xptype=404&mid=7002").getInt("status"));
		assertEquals(9, star.getInt("xcoinRest"));
		assertEquals(1, PublishRulesTest.get("svc/ixpay/downlist.json?uid=1&token=tok-star&start=0&size=20").getJSONObject("attachment").getJSONArray("list").length());
	}
}
