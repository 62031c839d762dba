/*
 * Signs a user in with 150 coins, opens the VIP store and buys its first row. It then checks that
 * the server's user object and the app's balance both show 50 left. A second purchase must be
 * answered by a recharge prompt with nothing charged. u is the server's record of the user, read
 * again after each step.
 */
package com.solralix.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Buying VIP with the coins the user holds; too few coins are refused by the app, which holds the server's balance. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class VipTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	/**
	 * Builds the row's view through the adapter, offset past header rows, instead of using an
	 * on-screen child, and clicks its price. The wait takes whichever dialog is latest, which is
	 * why the test resets ShadowAlertDialog before a second call.
	 */
	static void buy(AppDriver app, StubActivity a, int row) throws Exception {
		ListView list = a.findViewById(R.id.buy_store_list);
		list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list).findViewById(R.id.buy_vip_price).performClick();
		app.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void buyVipSpendsCoinsAndTooFewAreRefused() throws Exception {
		AppDriver app = new AppDriver();
		LoginTest.board(app).findViewById(R.id.personal_fwd).performClick();
		JSONObject u = LoginTest.signIn(app, 150);
		app.waitFor(() -> AppDriver.texts(app.top()).contains("成为会员"), 5000);
		LoginTest.click(app.top().getWindow().getDecorView(), "成为会员");
		app.waitFor(() -> app.top().findViewById(R.id.become_vip) != null, 3000);
		app.top().findViewById(R.id.become_vip).performClick();
		app.waitFor(() -> AppDriver.texts(app.top()).contains("100米"), 5000);
		StubActivity a = (StubActivity) app.top();
		assertTrue(AppDriver.texts(a).toString(), AppDriver.texts(a).contains("270米"));
		buy(app, a, 0);
		app.waitFor(() -> AppDriver.texts(a).contains("您已经是会员，可以为会员续费哦") && a.findViewById(R.id.my_rest).toString().length() > 0
				&& u.optInt("vip") == 1, 5000);
		assertEquals(1, u.getInt("vip"));
		// 150 coins minus the 100-coin price of the first row leaves 50.
		assertEquals(50, u.getInt("xcoinRest"));
		app.waitFor(() -> String.valueOf(((android.widget.TextView) a.findViewById(R.id.my_rest)).getText()).contains("剩余50个"), 3000);
		assertEquals("剩余50个米币", String.valueOf(((android.widget.TextView) a.findViewById(R.id.my_rest)).getText()));
		assertTrue(AppDriver.texts(a).contains("您已经是会员，可以为会员续费哦"));
		AppDriver.png(a, new File("target/screens/shopsearch-vip.png"));
		app.waitFor(() -> SolraLixDragonApp.user.getXcoinRest() == 50, 5000);
		assertEquals("the app's balance follows the server's", 50, SolraLixDragonApp.user.getXcoinRest());
		ShadowAlertDialog.reset();
		buy(app, a, 0);
		// 50 coins are fewer than the 100 needed, so a prompt to recharge appears instead of a
		// purchase.
		app.waitFor(() -> "余额不足,要去充值吗?".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 2000);
		assertEquals("余额不足,要去充值吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The refused buy changes neither the balance nor the one VIP month already bought.
		assertEquals(50, u.getInt("xcoinRest"));
		assertEquals(1, u.getInt("vipMonths"));
	}
}
