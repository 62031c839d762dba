/*
 * Tests publishing from the board's camera button: photo posts whose pictures come from the album,
 * news posted on chosen tabs, a news post whose picture the server refuses, and a fan's single-tab
 * choice. board starts the app and signs a user in, picture writes a JPEG into the device's DCIM
 * folder, and pick opens PublishPhotoActivity and hands it a picture as the gallery would. news
 * opens PublishNewsActivity for a user and tabs picks rows in its tab dialog. The checks read the
 * server's posts and files, the toasts and whether the screen finishes.
 */
package com.solralix.gd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.PopupWindow;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

/** The shoot button's album choice picks a picture, uploads it over the socket and posts it to the fan hall. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishPhotoTest {

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	/**
	 * Starts the app through StartTest and signs in through FanGroupTest.as, then returns the
	 * board that is showing.
	 */
	static BoardActivity board(AppDriver app, String uid) throws Exception {
		StartTest.start(app, new Intent(Intent.ACTION_MAIN));
		FanGroupTest.as(uid);
		return AppDriver.find(app.screens, BoardActivity.class);
	}

	/** A picture in the device's storage, as the gallery holds it. */
	static File picture(String name, int w, int h) throws Exception {
		return picture(name, w, h, java.awt.Color.ORANGE);
	}

	/** The same, in the colour given. */
	static File picture(String name, int w, int h, java.awt.Color colour) throws Exception {
		// The file goes under external storage's DCIM folder, which mkdirs creates if needed.
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		f.getParentFile().mkdirs();
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(colour);
		// The oval fills the picture's bounds; TYPE_INT_RGB starts black, so the corners stay
		// black and the centre shows the colour.
		g.fillOval(0, 0, w, h);
		javax.imageio.ImageIO.write(img, "jpg", f);
		return f;
	}

	static PublishPhotoActivity pick(AppDriver app, Activity board, File f) throws Exception {
		// The screen count is taken first, so the wait needs a new screen and cannot match a
		// PublishPhotoActivity already open.
		int before = app.screens.size();
		board.findViewById(R.id.shootbtn).performClick();
		// The camera button opens a popup, and its my_album item starts PublishPhotoActivity.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.my_album).performClick();
		app.waitFor(() -> app.screens.size() > before && app.top() instanceof PublishPhotoActivity, 3000);
		PublishPhotoActivity p = (PublishPhotoActivity) app.top();
		shadowOf(p).receiveResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
				Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		return p;
	}

	@Test
	public void twoPicturesFromTheAlbumArePostedWithTheirUploadedFiles() throws Exception {
		final AppDriver app = new AppDriver();
		BoardActivity board = board(app, "2");
		int posts = AppDriver.server.posts.size();
		String[] titles = { "第一张照片", "第二张照片" };
		for (int i = 0; i < 2; i++) {
			// Each pass uses a different file and width, 300 then 400 pixels, so the two uploads
			// differ.
			final PublishPhotoActivity p = pick(app, board, picture("p" + i + ".jpg", 300 + i * 100, 400));
			if (i == 0) {
				p.findViewById(R.id.publish).performClick();
				// Publishing with an empty title shows the photo_title toast and leaves the screen
				// open.
				assertEquals("an empty title is refused", p.getString(R.string.photo_title), ShadowToast.getTextOfLatestToast());
				assertTrue(!p.isFinishing());
			}
			((EditText) p.findViewById(R.id.title)).setText(titles[i]);
			AppDriver.png(p, new File("target/screens/publish-photo.png"));
			p.findViewById(R.id.publish).performClick();
			// The expected server count after pass i is the count before the loop plus i + 1.
			final int n = posts + i + 1;
			app.waitFor(() -> AppDriver.server.posts.size() == n, 10000);
			assertTrue(p.isFinishing());
		}
		JSONObject newest = AppDriver.server.posts.get(0);
		assertEquals(titles[1], newest.getString("title"));
		assertEquals(titles[0], AppDriver.server.posts.get(1).getString("title"));
		assertEquals("2", newest.getJSONObject("user").getString("uid"));
		// The newest post's first photo keeps its upload details under the "300-0" format entry.
		JSONObject pic = newest.getJSONArray("photos").getJSONObject(0).getJSONObject("mtypeFormat").getJSONObject("300-0");
		// The app leaves the sent picture next to the picked one with an extra ".jpg"; its bytes
		// and size must match what the server stored.
		File sent = new File(Environment.getExternalStorageDirectory(), "DCIM/p1.jpg.jpg");
		assertArrayEquals("the server keeps the bytes sent, under the picture's url",
				Files.readAllBytes(sent.toPath()), AppDriver.server.files.get(new java.net.URL(pic.getString("url")).getPath()));
		assertEquals(sent.length(), pic.getLong("size"));
		((android.view.View) FanHallTest.view(board.getWindow().getDecorView(),
				v -> v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().equals("饭堂")).getParent()).performClick();
		app.waitFor(() -> AppDriver.texts(board).contains(titles[1]), 8000);
		assertTrue("the new post heads the fan hall", AppDriver.texts(board).contains(titles[1]));
		FanHallTest.open(app, board, titles[1]);
		// A 1500 ms pause lets the post's screen load before it is captured.
		app.waitFor(() -> false, 1500);
		AppDriver.png(app.top(), new File("target/screens/publish-photo-post.png"));
	}

	/** The user's board, its camera button and 发新闻 in the menu that opens. */
	static PublishNewsActivity news(AppDriver app, String uid) throws Exception {
		board(app, uid).findViewById(R.id.shootbtn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.publish_news).performClick();
		app.waitFor(() -> app.top() instanceof PublishNewsActivity, 3000);
		return (PublishNewsActivity) app.top();
	}

	/** The news' tab button, the rows tapped in its dialog, and OK. */
	static void tabs(PublishNewsActivity n, int... rows) {
		n.findViewById(R.id.tag_sel).performClick();
		android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		// Each row index is tapped once in the order given. For the star, rows 0 and 2 both stay
		// chosen, while the fan's test shows only the last row kept.
		for (int row : rows)
			d.getListView().performItemClick(null, row, row);
		d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void theStarPublishesNewsOnTheTabsChosen() throws Exception {
		final AppDriver app = new AppDriver();
		PublishNewsActivity n = news(app, "1");
		((EditText) n.findViewById(R.id.title)).setText("巡演第三站");
		((EditText) n.findViewById(R.id.story)).setText("第三站在山城");
		n.findViewById(R.id.ok).performClick();
		// Publishing before any tab is chosen is refused with this toast.
		assertEquals("no tab chosen yet", "请先选择发布频道", ShadowToast.getTextOfLatestToast());
		tabs(n, 0, 2);
		// The tags text is filled only after the dialog closes, so the wait is for it to be
		// non-empty.
		app.waitFor(() -> ((android.widget.TextView) n.findViewById(R.id.tags)).length() > 0, 2000);
		assertEquals("新闻,视频", ((android.widget.TextView) n.findViewById(R.id.tags)).getText().toString());
		AppDriver.png(n, new File("target/screens/publish-news.png"));
		final int before = AppDriver.server.posts.size();
		n.findViewById(R.id.ok).performClick();
		app.waitFor(() -> AppDriver.server.posts.size() > before && n.isFinishing(), 8000);
		JSONObject news = AppDriver.server.posts.get(0);
		assertEquals("巡演第三站", news.getString("title"));
		assertEquals("[\"新闻\",\"视频\"]", news.getJSONArray("tags").toString());
		// A post by the star is stored with review 0.
		assertEquals("the star's news needs no review", 0, news.getInt("review"));
		assertTrue(news.getString("content").contains("第三站在山城"));
		assertTrue(n.isFinishing());
	}

	@Test
	public void newsWhosePictureTheServerRefusesIsNotPublished() throws Exception {
		final AppDriver app = new AppDriver();
		PublishNewsActivity n = news(app, "1");
		// a long panorama, too big for the server's space
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/long.png");
		f.getParentFile().mkdirs();
		// Seeded random pixels do not compress, so this 800x9000 PNG is large, and the fixed seed
		// makes it the same on every run.
		BufferedImage img = new BufferedImage(800, 9000, BufferedImage.TYPE_INT_RGB);
		java.util.Random r = new java.util.Random(1);
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				img.setRGB(x, y, r.nextInt());
		javax.imageio.ImageIO.write(img, "png", f);
		n.findViewById(R.id.addpic).performClick();
		app.waitFor(() -> app.top() instanceof UploadImageActivity, 3000);
		UploadImageActivity pick = (UploadImageActivity) app.top();
		// Selects the context menu item with id 1, after which the gallery result below is
		// delivered to the upload screen.
		pick.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(1));
		shadowOf(pick).receiveResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
				Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		// The upload screen closes and hands control back to the news screen.
		app.waitFor(() -> app.top() == n, 5000);
		((EditText) n.findViewById(R.id.title)).setText("长图");
		((EditText) n.findViewById(R.id.story)).setText("全景");
		tabs(n, 0);
		app.waitFor(() -> ((android.widget.TextView) n.findViewById(R.id.tags)).length() > 0, 2000);
		final int before = AppDriver.server.posts.size();
		n.findViewById(R.id.ok).performClick();
		// The wait ends when the publisherr toast appears, and up to 8000 ms are allowed for the
		// upload to be refused.
		app.waitFor(() -> n.getString(R.string.publisherr).equals(ShadowToast.getTextOfLatestToast()), 8000);
		assertEquals(n.getString(R.string.publisherr), ShadowToast.getTextOfLatestToast());
		// No post is added and the news screen stays open, so the text typed is not lost.
		assertEquals(before, AppDriver.server.posts.size());
		assertTrue(!n.isFinishing());
	}

	@Test
	public void aFanChoosesOneTabForHisNewsAndChangesHisMind() throws Exception {
		final AppDriver app = new AppDriver();
		PublishNewsActivity n = news(app, "2");
		// Each tab is chosen in a dialog of its own, with a 300 ms pause after each.
		for (int tab : new int[] { 0, 2 }) {
			tabs(n, tab);
			app.waitFor(() -> false, 300);
		}
		assertEquals("the one tab chosen last", "视频", ((android.widget.TextView) n.findViewById(R.id.tags)).getText().toString());
	}
}
