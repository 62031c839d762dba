/*
 * Checks login rules against the test server, starting each test from a fresh device state. A bind
 * with no SNS token is refused and the guest stays as it was. Logging in again with the same Sina
 * identity returns the same account and token, and deleting an account removes it from the device
 * list. The action held in LoginHelper.pendingListener runs once, not again at a later login.
 */
package com.solralix.gd;

import static com.solralix.gd.LoginTest.board;
import static com.solralix.gd.LoginTest.click;
import static com.solralix.gd.LoginTest.dialogButton;
import static com.solralix.gd.LoginTest.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.solralix.gd.db.AppDB;
import com.solralix.gd.entity.ShowUserInfo;
import com.solralix.widget.SNSView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Login rules: one account per SNS identity, a refused login, deleting an account, a pending action runs once. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	/** Each test starts on a new device. */
	@Before
	public void newDevice() throws Exception {
		// AppDB keeps a static instance; setting it to null by reflection makes the next use
		// create a new one, so no accounts carry over from earlier tests.
		java.lang.reflect.Field db = AppDB.class.getDeclaredField("instance");
		db.setAccessible(true);
		db.set(null, null);
		// Clearing the id, token, user and pending listener leaves no login behind, so board()
		// waits until a new guest id is set.
		SolraLixDragonApp.myuserid = SolraLixDragonApp.token = "";
		SolraLixDragonApp.user = new ShowUserInfo();
		LoginHelper.pendingListener = null;
	}

	@Test
	public void theServerRefusesALoginWithNoSnsTokenAndTheGuestStays() throws Exception {
		final AppDriver app = new AppDriver();
		board(app);
		String guest = SolraLixDragonApp.myuserid;
		final FirstActivity login = app.launch(FirstActivity.class, new Intent());
		// A pending action is registered before the failing bind; it must not run, which the last
		// assertion checks by finding no SettingMoreActivity.
		LoginHelper.pendingListener = v -> login.startActivity(new Intent(login, SettingMoreActivity.class));
		new SNSView.BindSNSTask(login, SNSView.bindTaskStatus, "", 0).execute();
		app.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
		assertEquals("登录失败，请重试", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertEquals(guest, SolraLixDragonApp.myuserid);
		assertEquals(0, AppDriver.server.users.get(guest).optInt("hasregist"));
		assertEquals("the pending action waits", null, last(app, SettingMoreActivity.class));
	}

	@Test
	public void theSameSinaIdentityGetsTheSameAccountAndThePendingActionRunsOnce() throws Exception {
		final AppDriver app = new AppDriver();
		BoardActivity board = board(app);
		board.findViewById(R.id.personal_fwd).performClick();
		app.waitFor(() -> last(app, FirstActivity.class) != null, 3000);
		final FirstActivity first = last(app, FirstActivity.class);
		first.findViewById(R.id.sina).performClick();
		// The login page finishes and the personal page opens, which the final count relies on
		// being the only StubActivity.
		app.waitFor(() -> first.isFinishing() && last(app, StubActivity.class) != null, 5000);
		final String sina = SolraLixDragonApp.myuserid;
		assertEquals(1, AppDriver.server.users.get(sina).optInt("hassina"));

		LoginTest.drawerEnd(app, board);
		click(board.getWindow().getDecorView(), "更多");
		app.waitFor(() -> last(app, SettingMoreActivity.class) != null, 3000);
		final SettingMoreActivity more = last(app, SettingMoreActivity.class);
		more.findViewById(R.id.accounts_manage).performClick();
		app.waitFor(() -> last(app, AccountNumManage.class) != null, 3000);
		final AccountNumManage manage = last(app, AccountNumManage.class);
		click(manage.getWindow().getDecorView(), "退出登录");
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		// Logging out hides the fromlogin view and puts a new guest id in place.
		app.waitFor(() -> !manage.findViewById(R.id.fromlogin).isShown(), 5000);
		final String guest = SolraLixDragonApp.myuserid;
		assertNotEquals(sina, guest);

		ListView list = (ListView) manage.findViewById(R.id.accountNum_list);
		app.waitFor(() -> false, 300);
		// The long-click listener is called directly on the first row, which the check below
		// expects to be the Sina account, and the dialog is confirmed.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		app.waitFor(() -> false, 300);
		assertFalse("the account is off the device", AppDriver.texts(manage).contains("ID:" + sina));

		more.findViewById(R.id.accounts_manage).performClick();
		// Account management opened as the guest leads to a new login page, told apart from the
		// first by identity.
		app.waitFor(() -> last(app, FirstActivity.class) != first, 3000);
		final FirstActivity again = last(app, FirstActivity.class);
		again.findViewById(R.id.sina).performClick();
		app.waitFor(() -> again.isFinishing(), 5000);
		assertEquals("the same Sina identity logs in to the same account", sina, SolraLixDragonApp.myuserid);
		assertEquals(AppDriver.server.users.get(sina).getString("token"), SolraLixDragonApp.token);
		assertEquals("the new guest stays a guest", 0, AppDriver.server.users.get(guest).optInt("hasregist"));
		assertTrue(AppDriver.texts(more).contains(AppDriver.server.users.get(sina).getString("nick")));
		app.waitFor(() -> false, 300);
		// Counting StubActivity screens after a short wait shows that the second login did not
		// open the personal page again.
		long pages = app.screens.stream().filter(a -> a instanceof StubActivity).count();
		assertEquals("the personal page opened once, not again at the second login", 1, pages);
	}
}
