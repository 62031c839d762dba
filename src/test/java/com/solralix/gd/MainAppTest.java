/*
 * Checks the hub that SolraLixDragonApp.gotoMainApp opens from the board. It lists followed and
 * recommended apps for fan 2. A long press and confirmation on a recommended app follows it on the
 * server and moves it into the user's own list. The hub's setting button opens main settings
 * showing the user's picture.
 */
package com.solralix.gd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main-app hub, reached through SolraLixDragonApp.gotoMainApp: followed and recommended star apps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainAppTest {

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	/** From the board, fan 2 goes over to the main app's hub. */
	static FTangMainActivity hub(AppDriver app) throws Exception {
		// The board is launched first so gotoMainApp has an activity to start from; fan 2 is
		// logged in only after the board exists.
		app.launch(QuitActivity.class, new Intent(Intent.ACTION_MAIN));
		app.waitFor(() -> AppDriver.find(app.screens, BoardActivity.class) != null, 8000);
		CheckInTest.login("2");
		SolraLixDragonApp.gotoMainApp(AppDriver.find(app.screens, BoardActivity.class));
		app.waitFor(() -> AppDriver.find(app.screens, FTangMainActivity.class) != null, 8000);
		return AppDriver.find(app.screens, FTangMainActivity.class);
	}

	@Test
	public void theHubListsFollowedAndRecommendedAppsAndFollowsOne() throws Exception {
		final AppDriver app = new AppDriver();
		FTangMainActivity hub = hub(app);
		app.waitFor(() -> AppDriver.texts(hub).contains("林小夏"), 8000);
		assertTrue(AppDriver.texts(hub).toString(), AppDriver.texts(hub).containsAll(java.util.Arrays.asList("星迹官方饭团", "林小夏")));
		AppDriver.png(hub, new java.io.File("target/screens/mainapp-hub.png"));
		View row = SettingsTest.withText(hub.getWindow().getDecorView(), "林小夏");
		// Walks up from the text to the first long-clickable ancestor, the row that takes the long
		// press.
		while (!row.isLongClickable())
			row = (View) row.getParent();
		row.performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The check looks for the quoted string "33" in the array's JSON text, so a numeric 33
		// would not match.
		app.waitFor(() -> AppDriver.server.users.get("2").optJSONArray("fapps").toString().contains("\"33\""), 5000);
		assertTrue(AppDriver.server.users.get("2").getJSONArray("fapps").toString().contains("\"33\""));
		app.waitFor(() -> AppDriver.texts(hub).contains("林小夏饭团"), 3000);
		assertTrue("the followed app moves to the user's own list", AppDriver.texts(hub).contains("林小夏饭团"));
		// The menu key goes straight to onKeyDown, as a user's menu press would, before the
		// setting button is tapped.
		hub.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		hub.findViewById(R.id.setting).performClick();
		app.waitFor(() -> app.top() instanceof MainSettingActivity
				&& ((ImageView) app.top().findViewById(R.id.main_setting_headimage)).getDrawable() != null, 5000);
		assertTrue("the registered user's settings show her picture", app.top() instanceof MainSettingActivity
				&& ((ImageView) app.top().findViewById(R.id.main_setting_headimage)).getDrawable() != null);
		AppDriver.png(app.top(), new java.io.File("target/screens/mainapp-mainsettings.png"));
	}
}
