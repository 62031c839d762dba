package com.solralix.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.solralix.gd.fragments.BuyVipFragment;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** J21: buying VIP with the coins the user holds; too few coins are refused by the server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class VipTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	static void buy(AppDriver app, StubActivity a, int row) throws Exception {
		ListView list = a.findViewById(R.id.buy_store_list);
		list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list).findViewById(R.id.buy_vip_price).performClick();
		app.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void buyVipSpendsCoinsAndTooFewAreRefused() throws Exception {
		JSONObject u = AppDriver.server.users.get("2").put("xcoinRest", 150).put("headface", "http://img.example/h2.png");
		CheckInTest.login("2");
		AppDriver app = new AppDriver();
		Intent in = new Intent(RuntimeEnvironment.getApplication(), StubActivity.class)
				.putExtra("bundle", new Bundle()).putExtra("fragmentclass", BuyVipFragment.class);
		StubActivity a = app.launch(StubActivity.class, in);
		app.waitFor(() -> AppDriver.texts(a).contains("100米"), 5000);
		assertTrue(AppDriver.texts(a).toString(), AppDriver.texts(a).contains("270米"));
		buy(app, a, 0);
		app.waitFor(() -> AppDriver.texts(a).contains("您已经是会员，可以为会员续费哦") && a.findViewById(R.id.my_rest).toString().length() > 0
				&& u.optInt("vip") == 1, 5000);
		assertEquals(1, u.getInt("vip"));
		assertEquals(50, u.getInt("xcoinRest"));
		app.waitFor(() -> String.valueOf(((android.widget.TextView) a.findViewById(R.id.my_rest)).getText()).contains("剩余50个"), 3000);
		assertEquals("剩余50个米币", String.valueOf(((android.widget.TextView) a.findViewById(R.id.my_rest)).getText()));
		assertTrue(AppDriver.texts(a).contains("您已经是会员，可以为会员续费哦"));
		AppDriver.png(a, new File("target/screens/shopsearch-vip.png"));
		ShadowAlertDialog.reset();
		buy(app, a, 0);
		app.waitFor(() -> "余额不足!".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("余额不足!", ShadowToast.getTextOfLatestToast());
		assertEquals(50, u.getInt("xcoinRest"));
		assertEquals(1, u.getInt("vipMonths"));
	}
}
