/*
 * Uploads two generated JPEGs by the two-step route of PublishRulesTest and publishes them as a
 * fan-hall post, then opens that post's picture in PictureDialogActivity. There, set_splash
 * refuses the wide picture and stores the tall one as the server's splash. PictureBrowseActivity
 * is then launched with the post's photos to open and cancel the download and wallpaper panels,
 * download into the media path, and check that the media scanner received the file. Last, the
 * picture tab's grid opens a list where two thumbnails must sit in one row. @Config fixes the
 * screen size, so the pixel checks have fixed inputs.
 */
package com.solralix.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

/** A post's uploaded pictures open full size from the fan hall, page one by one, download into the gallery, and the admin makes one the splash. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PictureBrowseTest {

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	/**
	 * Paints a rectangle inset 30 pixels on each side, so w and h must exceed 60; the size sent to
	 * the prepare call is the encoded JPEG's byte count, and md5 goes as the label given.
	 */
	static String upload(String md5, java.awt.Color c, int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(c);
		g.fillRect(30, 30, w - 60, h - 60);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "jpg", out);
		JSONObject prep = PublishRulesTest.get("apiv2/allinone.json?uid=1&token=tok-star&suffix=jpg&md5=" + md5 + "&size=" + out.size());
		// The prepare reply supplies the upid, and send writes the bytes and returns the stored
		// picture's mid.
		return PublishRulesTest.send(prep, prep.getJSONObject("attachment").getString("upid"), out.toByteArray())
				.getJSONObject("attachment").getString("mid");
	}

	static View visible(android.app.Activity a, int id) {
		// getGlobalVisibleRect returns false for a view clipped fully out of sight, so a view on a
		// neighbouring pager page or off screen does not match; null means no match.
		return FanHallTest.view(a.getWindow().getDecorView(), v -> v.getId() == id && v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect()));
	}

	@Test
	public void aPostsPicturesOpenFullSizeAndPage() throws Exception {
		// 480×400 is wider than tall and 480×800 taller than wide; the two mids are joined with a
		// comma as savesp expects.
		String mids = upload("red", java.awt.Color.RED, 480, 400) + "," + upload("blue", java.awt.Color.BLUE, 480, 800);
		FanHallTest.call("app/istarline/savesp.json?uid=1&token=tok-star&sid=1&mymids=&mids=" + mids, "两张后台照片");
		final AppDriver app = new AppDriver();
		BoardActivity board = PublishPhotoTest.board(app, "1");
		SolraLixDragonApp.isAppImgLock = true;
		((View) FanHallTest.view(board.getWindow().getDecorView(),
				v -> v instanceof TextView && ((TextView) v).getText().toString().equals("饭堂")).getParent()).performClick();
		app.waitFor(() -> AppDriver.texts(board).contains("两张后台照片"), 8000);
		FanHallTest.open(app, board, "两张后台照片");
		EateryContentActivity post = (EateryContentActivity) app.top();
		app.waitFor(() -> post.findViewById(R.id.img) != null && post.findViewById(R.id.img).isShown(), 5000);
		post.findViewById(R.id.img).performClick();
		app.waitFor(() -> app.top() instanceof PictureDialogActivity, 5000);
		final PictureDialogActivity pics = (PictureDialogActivity) app.top();
		TextView tip = pics.findViewById(R.id.tip);
		// The tip reads position over total, 1/2 for the first of two.
		assertEquals("1/2", tip.getText().toString());
		app.waitFor(() -> false, 1500);
		visible(pics, R.id.set_splash).performClick();
		// The first picture is the 480×400 one, so the splash is refused.
		assertEquals("a wide picture does not fit the splash", pics.getString(R.string.set_fail), ShadowToast.getTextOfLatestToast());
		((ViewPager) pics.findViewById(R.id.vPager)).setCurrentItem(1, false);
		app.waitFor(() -> false, 1500);
		assertEquals("2/2", tip.getText().toString());
		visible(pics, R.id.set_splash).performClick();
		// The splash is stored on the server asynchronously, so the check waits for it to appear
		// in the seed's square object.
		app.waitFor(() -> AppDriver.server.seed.getJSONObject("square").has("splash"), 5000);
		assertEquals(mids.split(",")[1], AppDriver.server.seed.getJSONObject("square").getJSONObject("splash").getString("phonemid"));
		assertTrue(AppDriver.server.files.keySet().toString().contains(mids.split(",")[1]));
		AppDriver.png(pics, new File("target/screens/publish-pictures.png"));

		// the post's pictures in the viewer with its menu, as a post row's picture strip opens them
		com.solralix.gd.entity.StarPoint sp = (com.solralix.gd.entity.StarPoint) post.getIntent().getSerializableExtra("slm");
		// index 1 opens on the second photo; the StarPoint comes from the extras of the reader
		// opened earlier.
		PictureBrowseActivity browse = app.launch(PictureBrowseActivity.class, new android.content.Intent(post, PictureBrowseActivity.class)
				.putExtra("files", sp.getPhotos()).putExtra("index", 1).putExtra("starpoint", sp));
		app.waitFor(() -> false, 1500);
		View root = browse.getWindow().getDecorView();
		// With a 1280-pixel-tall decor view, the pager must be taller than 960.
		assertTrue("the picture fills the screen", browse.findViewById(R.id.vPager).getHeight() > root.getHeight() * 3 / 4);
		// Both panels start hidden and open only on their own buttons.
		assertTrue(!browse.findViewById(R.id.download_layout).isShown() && !browse.findViewById(R.id.wallpaper_container).isShown());
		AppDriver.png(browse, new File("target/screens/publish-browse.png"));
		visible(browse, R.id.download).performClick();
		app.waitFor(() -> visible(browse, R.id.cancel) != null, 1000);
		assertTrue(AppDriver.texts(browse).toString(), visible(browse, R.id.thumbs_download) != null && visible(browse, R.id.cancel) != null);
		AppDriver.png(browse, new File("target/screens/publish-browse-download.png"));
		visible(browse, R.id.cancel).performClick();
		assertTrue(!browse.findViewById(R.id.download_layout).isShown());
		visible(browse, R.id.download).performClick();
		visible(browse, R.id.thumbs_download).performClick();
		// The expected toast is pic_dic with $var replaced by the download folder.
		String saved = browse.getString(R.string.pic_dic).replace("$var", com.solralix.gd.utils.Utils.getDownloadMediaPath());
		app.waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals(saved, ShadowToast.getTextOfLatestToast());
		// Robolectric's media-scanner shadow records each path handed to it, so a match proves the
		// saved file was scanned into the gallery.
		assertTrue("the picture is in the gallery", ShadowMediaScannerConnection.getSavedPaths().toString().contains(com.solralix.gd.utils.Utils.getDownloadMediaPath()));
		visible(browse, R.id.set_srceen_layout).performClick();
		app.waitFor(() -> visible(browse, R.id.set_wrapper) != null, 1000);
		AppDriver.png(browse, new File("target/screens/publish-browse-wall.png"));
		visible(browse, R.id.cancle_wrapper).performClick();
		assertTrue(!browse.findViewById(R.id.wallpaper_container).isShown());

		((View) FanHallTest.view(board.getWindow().getDecorView(),
				v -> v instanceof TextView && ((TextView) v).getText().toString().equals("图片")).getParent()).performClick();
		// The "图片" tab lists posts by title, and this title is expected among them.
		app.waitFor(() -> AppDriver.texts(board).contains("后台花絮"), 5000);
		android.widget.GridView grid = (android.widget.GridView) FanHallTest.view(board.getWindow().getDecorView(), v -> v.getId() == R.id.pic_grid && v.isShown());
		for (int i = 0; i < grid.getCount(); i++)
			if ("后台花絮".equals(((com.solralix.gd.entity.StarPoint) grid.getItemAtPosition(i)).getTitle()))
				grid.performItemClick(null, i, i);
		app.waitFor(() -> app.top() instanceof PictureDetailListActivity && visible(app.top(), R.id.img) != null, 5000);
		java.util.List<View> row = new java.util.ArrayList<View>();
		// ArrayList.add always returns true, so the predicate is always false: view() never stops
		// early and every shown img view ends up in row.
		FanHallTest.view(app.top().getWindow().getDecorView(), v -> v.getId() == R.id.img && v.isShown() && !row.add(v));
		int[] first = new int[2], second = new int[2];
		row.get(0).getLocationInWindow(first);
		row.get(1).getLocationInWindow(second);
		// Equal y and a larger x for the second picture mean the two share a row.
		assertTrue("the post's two pictures side by side", first[1] == second[1] && second[0] > first[0]);
		AppDriver.png(app.top(), new File("target/screens/publish-picture-list.png"));
	}
}
