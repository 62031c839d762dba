/*
 * Checks the settings screens reached from BoardActivity. It covers the more page's update marker
 * and guest layout, night-mode brightness kept across a new SettingActivitys, and the skin choice
 * read back by the application's onCreate. It also covers feedback sent twice and stored on the
 * test server, the about page's QR code, and the settings list a guest sees. Each test builds its
 * own AppDriver, reaches a screen through QuitActivity or StartTest.start, and waits with waitFor
 * before asserting. withText is also used by other test classes to find labels.
 */
package com.solralix.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.local.SkinSp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Settings from the drawer's "more" item: the update check, night mode and the skin, kept after a restart. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	/**
	 * Depth-first search that returns the first TextView whose whole text equals the given string,
	 * checking a view before its children and the children in index order. It returns null when
	 * nothing matches, so a caller that clicks the result at once fails with a
	 * NullPointerException on a missing label.
	 */
	static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = withText(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	@Test
	public void nightModeIsSetFromTheDrawerAndKeptAfterARestart() throws Exception {
		final AppDriver app = new AppDriver();
		app.launch(QuitActivity.class, new Intent(Intent.ACTION_MAIN));
		app.waitFor(() -> AppDriver.find(app.screens, BoardActivity.class) != null, 8000);
		BoardActivity board = AppDriver.find(app.screens, BoardActivity.class);
		// As with the star item, the click goes to the label's grandparent, which relies on the
		// text sitting two levels below the clickable row.
		View more = withText(board.getWindow().getDecorView(), "更多");
		((View) more.getParent().getParent()).performClick();
		app.waitFor(() -> AppDriver.find(app.screens, SettingMoreActivity.class) != null, 3000);
		final SettingMoreActivity settings = AppDriver.find(app.screens, SettingMoreActivity.class);
		// The marker is waited for rather than asserted at once, because it only becomes visible
		// after the screen has opened.
		app.waitFor(() -> settings.findViewById(R.id.newversion_remind_img).getVisibility() == View.VISIBLE, 3000);
		assertEquals("the server has a newer version", View.VISIBLE, settings.findViewById(R.id.newversion_remind_img).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.newversion_remind_text).getVisibility());
		java.util.List<String> shown = AppDriver.texts(settings);
		// contains on the list checks for exact text entries, so a longer label that merely
		// includes one of these words does not fail the check.
		assertTrue("no label-like texts, no splash switch for a guest: " + shown, !shown.contains("标题栏") && !shown.contains("用户") && !shown.contains("自定义启动图"));
		AppDriver.png(settings, new java.io.File("target/screens/mainapp-settings-more.png"));
		settings.findViewById(R.id.setting_textview).performClick();
		app.waitFor(() -> AppDriver.find(app.screens, SettingActivitys.class) != null, 3000);
		SettingActivitys s = AppDriver.find(app.screens, SettingActivitys.class);
		CheckBox night = (CheckBox) s.findViewById(R.id.night_mode);
		night.performClick();
		// The first click sets window brightness to 0.1f; the second click, checked below,
		// restores BRIGHTNESS_OVERRIDE_NONE so the system brightness applies again.
		assertEquals(0.1f, s.getWindow().getAttributes().screenBrightness, 0.001f);
		// A fresh SettingActivitys shows the box still checked, so the choice was stored and not
		// only held by the first instance.
		SettingActivitys again = app.launch(SettingActivitys.class, new Intent());
		assertTrue(((CheckBox) again.findViewById(R.id.night_mode)).isChecked());
		night.performClick();
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, s.getWindow().getAttributes().screenBrightness, 0.001f);
		s.findViewById(R.id.skin_color).performClick();
		app.waitFor(() -> AppDriver.find(app.screens, StubActivity.class) != null, 3000);
		StubActivity skins = AppDriver.find(app.screens, StubActivity.class);
		// Takes the first child of stub_content and that child's first child as the scroll
		// container; the third cell of its first row is the skin that gets clicked, so any change
		// in this nesting breaks the path.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) ((ViewGroup) skins.findViewById(R.id.stub_content)).getChildAt(0)).getChildAt(0);
		((ViewGroup) scroll.getChildAt(0)).getChildAt(2).performClick();
		assertTrue(skins.isFinishing());
		// Zeroing SKIN_RED and calling the application's onCreate again shows that the 0xfb value
		// comes from storage at start, not from the earlier click.
		SkinSp.SKIN_RED = 0;
		((SolraLixDragonApp) RuntimeEnvironment.getApplication()).onCreate();
		assertEquals("the skin is read back at the next start", 0xfb, SkinSp.SKIN_RED);
		assertNotNull(AppDriver.png(again, new java.io.File("target/screens/mainapp-settings.png")));
	}

	/** 意见反馈 in the drawer's settings opens the feedback page; what is sent reaches the server with the app's maps. */
	@Test
	public void feedbackFromTheDrawersSettingsIsKeptWithTheAppsRemarks() throws Exception {
		final AppDriver app = new AppDriver();
		final BoardActivity board = StartTest.start(app, new Intent(Intent.ACTION_MAIN));
		board.mMenuDrawer.openMenu();
		app.waitFor(() -> MessagesCentreTest.byText(board.getWindow().getDecorView(), "设置") != null, 3000);
		MessagesCentreTest.click(board, "设置");
		app.waitFor(() -> AppDriver.find(app.screens, SettingActivity.class) != null, 3000);
		SettingActivity settings = AppDriver.find(app.screens, SettingActivity.class);
		// Each row holds the content, the name and the email for one send; only the second pass
		// also tries an empty send and takes a screenshot.
		String[][] mine = { { "希望多发新歌", "小星", "xing@example.com" }, { "想要演唱会的提醒", "阿迹", "ji@example.com" } };
		for (int i = 0; i < mine.length; i++) {
			withText(settings.getWindow().getDecorView(), "意见反馈").performClick();
			// opened is 1 on the first pass and 2 on the second, because the finished first
			// feedback page is still counted among the screens.
			final int opened = i + 1;
			app.waitFor(() -> app.screens.stream().filter(a -> a instanceof com.umeng.fb.SendFeedbackActivity).count() == opened, 3000);
			final Activity page = app.top();
			if (i == 1) {
				withText(page.getWindow().getDecorView(), "发送").performClick();
				// A short pause lets the toast from the refused send be posted before it is read.
				app.waitFor(() -> false, 300);
				assertFalse("an empty text is not sent", page.isFinishing());
				assertEquals("反馈内容不能为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			}
			((EditText) page.findViewById(R.id.umeng_fb_content)).setText(mine[i][0]);
			((EditText) page.findViewById(R.id.feedback_name)).setText(mine[i][1]);
			((EditText) page.findViewById(R.id.feedback_email)).setText(mine[i][2]);
			if (i == 1)
				AppDriver.png(page, new java.io.File("target/screens/feedback.png"));
			withText(page.getWindow().getDecorView(), "发送").performClick();
			// Waiting for the page to finish makes sure this send is complete before the next pass
			// opens a new page.
			app.waitFor(page::isFinishing, 5000);
		}
		JSONArray kept = AppDriver.server.seed.getJSONArray("umengFeedbacks");
		assertEquals(2, kept.length());
		for (int i = 0; i < mine.length; i++) {
			JSONObject f = kept.getJSONObject(i);
			assertEquals(mine[i][0], f.getString("content"));
			// The stored name is the typed name followed by myuserid in parentheses; with user id
			// 7, a typed name N is kept as N(7).
			assertEquals(mine[i][1] + "(" + SolraLixDragonApp.myuserid + ")", f.getJSONObject("contact").getString("姓名"));
			assertEquals(mine[i][2], f.getJSONObject("contact").getString("email"));
			assertEquals(settings.getString(R.string.app_name), f.getJSONObject("remark").getString("软件名"));
			assertEquals("com.solralix.gd", f.getJSONObject("remark").getString("pname"));
		}
	}

	@Test
	public void theAboutPageShowsTheSquaresQrCode() throws Exception {
		final AppDriver app = new AppDriver();
		StartTest.start(app, new Intent(Intent.ACTION_MAIN)).findViewById(R.id.setting).performClick();
		app.waitFor(() -> app.top() instanceof SettingActivity, 3000);
		app.top().findViewById(R.id.copyright).performClick();
		// The wait needs AboutActivity on top and a drawable in the qrcode view, because the image
		// arrives after the page has opened.
		app.waitFor(() -> app.top() instanceof AboutActivity && ((ImageView) app.top().findViewById(R.id.qrcode)).getDrawable() != null, 5000);
		AboutActivity about = (AboutActivity) app.top();
		assertNotNull("the square's QR code is shown", ((ImageView) about.findViewById(R.id.qrcode)).getDrawable());
		// The image view's tag must equal the qrcode field of the square in the server seed, which
		// ties the shown image to its source.
		assertEquals(AppDriver.server.seed.getJSONObject("square").getString("qrcode"), about.findViewById(R.id.qrcode).getTag());
		app.waitFor(() -> false, 300);
		AppDriver.png(about, new java.io.File("target/screens/settings-about.png"));
	}

	@Test
	public void theDrawersSettingsShowAGuestNoSplashSwitch() throws Exception {
		final AppDriver app = new AppDriver();
		app.launch(QuitActivity.class, new Intent(Intent.ACTION_MAIN));
		app.waitFor(() -> AppDriver.find(app.screens, BoardActivity.class) != null, 8000);
		AppDriver.find(app.screens, BoardActivity.class).findViewById(R.id.setting).performClick();
		app.waitFor(() -> AppDriver.find(app.screens, SettingActivity.class) != null, 3000);
		SettingActivity settings = AppDriver.find(app.screens, SettingActivity.class);
		java.util.List<String> shown = AppDriver.texts(settings);
		// The guest's list must contain the clear-cache entry and must not contain the
		// custom-splash entry; the full list is the failure message.
		assertTrue(shown.toString(), shown.contains("清除缓存") && !shown.contains("自定义启动图"));
		AppDriver.png(settings, new java.io.File("target/screens/mainapp-setting.png"));
	}
}
