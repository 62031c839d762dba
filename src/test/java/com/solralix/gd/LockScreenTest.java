/*
 * Covers three paths of the lock screen. The editor starts LockScreenService, and a screen-off
 * broadcast opens a non-editor lock screen only while its checkbox is ticked. LockSplashTask is
 * refused for the fan and accepted for user 1 once 310 is in that user's fcodes;
 * PictureActionUtil.setSplash then stores an image on the server's square record. Last, a blue
 * image saved through the admin endpoint shows on the lock screen and on the next splash, and the
 * lock menu leads to the user's page.
 */
package com.solralix.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.CheckBox;

import com.solralix.gd.http.task.SplashTask;
import com.solralix.gd.utils.PictureActionUtil;
import com.solralix.service.LockScreenActivity;
import com.solralix.service.LockScreenService;
import com.solralix.service.UIUpdateService;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The lock screen shows on screen-off once the user turns it on; the admins' splash lock and image, which the app fetches. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenTest {

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	@Test
	public void theLockScreenShowsOnScreenOffOnlyWhenTurnedOn() throws Exception {
		AppDriver app = new AppDriver();
		LockScreenActivity editor = app.launch(LockScreenActivity.class, new Intent(RuntimeEnvironment.getApplication(), LockScreenActivity.class).putExtra("editor", true));
		app.waitFor(() -> AppDriver.ran.contains(LockScreenService.class.getName()), 3000);
		assertTrue("the editor starts the lock screen service", AppDriver.ran.contains(LockScreenService.class.getName()));
		CheckBox use = (CheckBox) editor.findViewById(R.id.use_lockscreen_checkbox);
		// Unchecking without a click leaves the feature off; the 300 ms wait, whose condition
		// never holds, just gives the broadcast time to be handled before the screens are counted.
		use.setChecked(false);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		app.waitFor(() -> false, 300);
		assertEquals(1, app.screens.size());
		// performClick toggles the box to checked, as a user would, so the next screen-off must
		// push a lock screen.
		use.performClick();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		app.waitFor(() -> app.screens.size() > 1, 3000);
		assertTrue(app.top() instanceof LockScreenActivity);
		assertFalse(app.top().getIntent().getBooleanExtra("editor", false));
		app.waitFor(() -> false, 300);
		AppDriver.png(app.top(), new File("target/screens/tripvote-lock.png"));
	}

	@Test
	public void onlyTheStarsAdminsLockAndSetTheSplash() throws Exception {
		JSONObject square = AppDriver.server.seed.getJSONObject("square");
		// A one-slot array lets the callback lambdas set the result. Null means the task has not
		// answered yet, which is why the slot is reset before the second run.
		Boolean[] ok = new Boolean[1];
		AppDriver app = new AppDriver();
		SolraLixDragonApp.myuserid = "2";
		SolraLixDragonApp.token = "tok-fan";
		new SplashTask.LockSplashTask(s -> ok[0] = s, true).execute(null, null);
		app.waitFor(() -> ok[0] != null, 3000);
		assertFalse(ok[0]);
		assertFalse(square.optBoolean("isAppImgLock"));
		SolraLixDragonApp.myuserid = "1";
		SolraLixDragonApp.token = "tok-star";
		// Adding 310 to user 1's fcodes on the server is what turns the second request from
		// refused to accepted here.
		AppDriver.server.users.get("1").getJSONArray("fcodes").put(310);
		ok[0] = null;
		new SplashTask.LockSplashTask(s -> ok[0] = s, true).execute(null, null);
		app.waitFor(() -> ok[0] != null, 3000);
		assertTrue(ok[0] && square.getBoolean("isAppImgLock"));
		SolraLixDragonApp.isAppImgLock = true; // as the settings screen does on success
		PictureActionUtil util = new PictureActionUtil(app.launch(LockScreenActivity.class, new Intent()), null);
		// An 800 by 900 image is rejected at once with set_fail, while 720 by 1280 is sent and
		// lands under the square's splash key with its phonemid.
		util.setSplash("m-wide", 800, 900);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.set_fail), ShadowToast.getTextOfLatestToast());
		util.setSplash("m-tall", 720, 1280);
		app.waitFor(() -> square.has("splash"), 3000);
		assertEquals("m-tall", square.getJSONObject("splash").getString("phonemid"));
	}

	/**
	 * Compares the centre pixel of the view's bitmap with rgb by the sum of absolute channel
	 * differences, which must stay under 60. A pixel of (10, 5, 230) against pure blue (0, 0, 255)
	 * gives 10 + 5 + 25 = 40 and matches. A view without a BitmapDrawable never matches.
	 */
	static boolean shows(ImageView v, int rgb) {
		if (!(v.getDrawable() instanceof BitmapDrawable))
			return false;
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		int px = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		return Math.abs(Color.red(px) - Color.red(rgb)) + Math.abs(Color.green(px) - Color.green(rgb)) + Math.abs(Color.blue(px) - Color.blue(rgb)) < 60;
	}

	@Test
	public void theSplashTheAdminsSetShowsOnTheLockScreenAndTheNextSplash() throws Exception {
		String mid = PictureBrowseTest.upload("splash", java.awt.Color.BLUE, 480, 800);
		PublishRulesTest.get("fanclub/imanager/editor/saveappimg.json?uid=1&token=tok-star&phonemid=" + mid + "&padmid=" + mid);
		AppDriver app = new AppDriver();
		StartTest.start(app, new Intent(Intent.ACTION_MAIN));
		app.waitFor(() -> AppDriver.ran.contains(UIUpdateService.class.getName()), 5000);
		LockScreenActivity lock = app.launch(LockScreenActivity.class, new Intent());
		app.waitFor(() -> shows(lock.findViewById(R.id.lock_screen_wapper), Color.BLUE), 5000);
		assertTrue("the lock screen shows the splash", shows(lock.findViewById(R.id.lock_screen_wapper), Color.BLUE));
		AppDriver.png(lock, new File("target/screens/lock-splash.png"));
		BoardActivity board = AppDriver.find(app.screens, BoardActivity.class);
		android.view.View view = lock.findViewById(R.id.lock_screen_view), icon = lock.findViewById(R.id.lock_icon), menu = lock.findViewById(R.id.left_lock_menu);
		// A drag is built from a down on the lock icon's centre, then a move and an up on the left
		// menu's centre, all sent to the lock view.
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, icon.getX() + icon.getWidth() / 2, icon.getY() + icon.getHeight() / 2, 0));
		for (int action : new int[] { android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP })
			view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, action, menu.getX() + menu.getWidth() / 2, menu.getY() + menu.getHeight() / 2, 0));
		app.waitFor(() -> SettingsTest.withText(lock.findViewById(R.id.menu_list), "我的") != null, 3000);
		((android.view.View) SettingsTest.withText(lock.findViewById(R.id.menu_list), "我的").getParent()).performClick();
		app.waitFor(() -> app.top() instanceof StubActivity, 8000);
		assertTrue("the menu's 我的 ends on the user's page: " + app.top(), app.top() instanceof StubActivity);
		assertEquals(SolraLixDragonApp.user.getId(), app.top().getIntent().getBundleExtra("bundle").getString("guid"));
		assertTrue("the old board is closed under the new one", board.isFinishing() && lock.isFinishing());
		AppDriver.png(app.top(), new File("target/screens/lock-menu-my.png"));
		// The splash screen is opened only after UIUpdateService has stopped, so it is read as it
		// would be on a later start.
		app.waitFor(() -> !UIUpdateService.isRunning(), 5000);
		SplashActivity splash = app.launch(SplashActivity.class, new Intent());
		app.waitFor(() -> shows(splash.findViewById(R.id.splash_image), Color.BLUE), 3000);
		assertTrue("the next start's splash shows it", shows(splash.findViewById(R.id.splash_image), Color.BLUE));
		AppDriver.png(splash, new File("target/screens/start-splash.png"));
	}
}
