/*
 * Drives login, SNS binding and account switching through the app's screens, and holds the helpers
 * the other login tests import. board starts the app with a guest, and the login page binds that
 * guest through QQ. Account management then adds a Sina account as a second user, switches between
 * the two and logs out to a fresh guest while both old accounts stay listed. Results are read from
 * SolraLixDragonApp's static login state and from the server's user records.
 */
package com.solralix.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;


import com.taldador.activity.QQAuthActivity;
import com.taldador.activity.QQLogedActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** Login, SNS binding and account switching. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	static BoardActivity board(final AppDriver app) throws Exception {
		app.launch(QuitActivity.class, new Intent(Intent.ACTION_MAIN));
		// Starting from QuitActivity with a MAIN intent, the board counts as ready only once a
		// non-empty user id is set, so callers get a board with someone logged in.
		app.waitFor(() -> AppDriver.find(app.screens, BoardActivity.class) != null && !SolraLixDragonApp.myuserid.isEmpty(), 8000);
		return AppDriver.find(app.screens, BoardActivity.class);
	}

	/** Scrolls the drawer's grid to its last row, where 更多 is, as the user does. */
	static void drawerEnd(AppDriver app, Activity board) throws Exception {
		ListView menu = (ListView) board.findViewById(R.id.menu_list);
		// The list creates rows only near the shown position, so the last row must be selected
		// before its text can be found.
		menu.setSelection(menu.getCount() - 1);
		app.waitFor(() -> SettingsTest.withText(menu, "更多") != null, 3000);
	}

	/** Taps the clickable view that shows the text. */
	static void click(View v, String text) {
		// Starting from the view with the text, walks up through the parents to the first one with
		// a click listener, since the text view itself may have none.
		View t = SettingsTest.withText(v, text);
		while (!t.hasOnClickListeners())
			t = (View) t.getParent();
		t.performClick();
	}

	static <T extends Activity> T last(AppDriver app, Class<T> cls) {
		// Searches from the end of the screen list, so the most recently opened matching screen
		// wins; returns null when none match.
		for (int i = app.screens.size() - 1; i >= 0; i--)
			if (cls.isInstance(app.screens.get(i)))
				return cls.cast(app.screens.get(i));
		return null;
	}

	static void dialogButton(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
	}

	/** Signs in through the QQ pages the login screen opens. */
	static void qqLogin(final AppDriver app, FirstActivity login) throws Exception {
		login.findViewById(R.id.tenxun).performClick();
		// The QQ flow passes through QQAuthActivity and then QQLogedActivity, and both must finish
		// before the login counts as done.
		app.waitFor(() -> last(app, QQAuthActivity.class) != null && last(app, QQAuthActivity.class).isFinishing(), 5000);
		final QQLogedActivity qq = last(app, QQLogedActivity.class);
		app.waitFor(() -> qq.isFinishing(), 5000);
	}

	/** The new user of this device signs in with Sina on the login page the app opened, holding the coins a test's own call put on the account. */
	static JSONObject signIn(final AppDriver app, int coins) throws Exception {
		// put returns the same JSONObject, so u is the server record of the current user, with
		// xcoinRest set before the Sina login.
		JSONObject u = AppDriver.server.users.get(SolraLixDragonApp.myuserid).put("xcoinRest", coins);
		app.waitFor(() -> last(app, FirstActivity.class) != null, 3000);
		final FirstActivity login = last(app, FirstActivity.class);
		login.findViewById(R.id.sina).performClick();
		app.waitFor(() -> login.isFinishing(), 5000);
		assertEquals(1, u.optInt("hassina"));
		return u;
	}

	@Test
	public void aGuestLogsInAddsASecondAccountSwitchesAndLogsOut() throws Exception {
		final AppDriver app = new AppDriver();
		BoardActivity board = board(app);
		final String guest = SolraLixDragonApp.myuserid;
		// These coordinates are sent with the login; the server stores them as "31.2,121.5,0.0",
		// which is checked below.
		SolraLixDragonApp.latitude = 31.2;
		SolraLixDragonApp.longitude = 121.5;
		board.findViewById(R.id.personal_fwd).performClick();
		app.waitFor(() -> last(app, FirstActivity.class) != null, 3000);
		final FirstActivity login = last(app, FirstActivity.class);
		qqLogin(app, login);
		app.waitFor(() -> last(app, StubActivity.class) != null, 5000);
		final StubActivity page = last(app, StubActivity.class);
		assertNotNull("the guest's personal page opens after the login", page);
		JSONObject u = AppDriver.server.users.get(guest);
		assertEquals("the guest's account is now registered", 1, u.optInt("hasregist"));
		assertEquals(1, u.optInt("hasqq"));
		assertEquals(guest, SolraLixDragonApp.myuserid);
		app.waitFor(() -> AppDriver.texts(page).contains("QQ用户" + guest) && u.optString("location").startsWith("31"), 5000);
		assertTrue(AppDriver.texts(page).contains("QQ用户" + guest));
		assertEquals("the login reports where it is", "31.2,121.5,0.0", u.optString("location"));
		app.back();
		// Going back from the personal page lets the login screen take its result and be
		// destroyed.
		app.waitFor(login::isDestroyed, 3000);
		assertTrue("leaving the page, the login screen takes its result and closes", login.isDestroyed());

		drawerEnd(app, board);
		click(board.getWindow().getDecorView(), "更多");
		app.waitFor(() -> last(app, SettingMoreActivity.class) != null, 3000);
		SettingMoreActivity more = last(app, SettingMoreActivity.class);
		assertTrue(AppDriver.texts(more).contains("QQ用户" + guest));
		more.findViewById(R.id.accounts_manage).performClick();
		app.waitFor(() -> last(app, AccountNumManage.class) != null, 3000);
		final AccountNumManage manage = last(app, AccountNumManage.class);
		assertTrue(AppDriver.texts(manage).contains("ID:" + guest));

		manage.findViewById(R.id.add_account_layout).performClick();
		// Add account opens a new login page; comparing by identity keeps the old login page from
		// being picked up.
		app.waitFor(() -> last(app, FirstActivity.class) != login, 3000);
		final FirstActivity sina = last(app, FirstActivity.class);
		sina.findViewById(R.id.sina).performClick();
		app.waitFor(() -> sina.isFinishing(), 5000);
		final String second = SolraLixDragonApp.myuserid;
		assertNotEquals("a second account on the device", guest, second);
		assertEquals(1, AppDriver.server.users.get(second).optInt("hassina"));
		final ListView list = (ListView) manage.findViewById(R.id.accountNum_list);
		app.waitFor(() -> AppDriver.texts(manage).contains("微博用户" + second), 3000);
		assertTrue(AppDriver.texts(manage).containsAll(java.util.Arrays.asList("QQ用户" + guest, "微博用户" + second)));
		AppDriver.png(manage, new File("target/screens/login-accounts.png"));

		// Row 1 is the current Sina account, so tapping it keeps the user. Row 0 is the QQ guest,
		// and tapping it switches back, shown by the switchover mark moving to row 0.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("tapping the current account switches nothing", second, SolraLixDragonApp.myuserid);
		list.performItemClick(list.getChildAt(0), 0, 0);
		app.waitFor(() -> guest.equals(SolraLixDragonApp.myuserid) && list.getChildAt(0).findViewById(R.id.accountNum_switchover).isShown(), 5000);
		assertEquals("QQ用户" + guest, SolraLixDragonApp.user.getNickname());
		assertEquals(AppDriver.server.users.get(guest).getString("token"), SolraLixDragonApp.token);
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.accountNum_switchover).getVisibility());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.accountNum_switchover).getVisibility());

		click(manage.getWindow().getDecorView(), "退出登录");
		// The negative button cancels the logout, so the user is unchanged; the positive one then
		// logs out for real.
		dialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(guest, SolraLixDragonApp.myuserid);
		click(manage.getWindow().getDecorView(), "退出登录");
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		app.waitFor(() -> !manage.findViewById(R.id.fromlogin).isShown(), 5000);
		String fresh = SolraLixDragonApp.myuserid;
		assertFalse(fresh.equals(guest) || fresh.equals(second));
		assertEquals("back to a fresh guest", 0, AppDriver.server.users.get(fresh).optInt("hasregist"));
		assertEquals(0, SolraLixDragonApp.user.getHasRegist());
		app.waitFor(() -> false, 300);
		List<String> shown = AppDriver.texts(manage);
		// After logout the list still shows both signed-in accounts but not the new guest, and the
		// logout entry is gone.
		assertTrue(shown.toString(), shown.contains("ID:" + guest) && shown.contains("ID:" + second) && !shown.contains("ID:" + fresh));
		assertFalse(shown.contains("退出登录"));
	}
}
