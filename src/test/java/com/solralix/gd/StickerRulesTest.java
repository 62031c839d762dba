/*
 * Signs in a user, waits for the store price of type 200, runs DownloadMotionThread and checks
 * which sticker items were stored and that item 32 is not available. The server, asked directly to
 * sell the free pack 31, answers status 400. detail() then opens pack 32, presses pay and
 * confirms; the test checks the recharge prompt and that the user's coins and packs on the server
 * are unchanged.
 */
package com.solralix.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.solralix.gd.entity.Sticker;
import com.solralix.service.DownloadMotionThread;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sticker rules: a paid pack's items stay on the server until bought; the app and the server refuse what can't be bought. */
@RunWith(RobolectricTestRunner.class)
public class StickerRulesTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	/**
	 * Opens the detail page for the pack id, waits for its name, presses pay and confirms the
	 * dialog; idling the main looper lets any dialog that follows appear before the caller reads
	 * it.
	 */
	static StickerDetailActivity detail(AppDriver app, String aid, String name) throws Exception {
		StickerDetailActivity d = app.launch(StickerDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), StickerDetailActivity.class).putExtra("aid", aid));
		app.waitFor(() -> AppDriver.texts(d).contains(name), 5000);
		d.findViewById(R.id.pay).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	@Test
	public void unpaidPacksStayLockedAndCannotBeBoughtWithoutCoins() throws Exception {
		AppDriver app = new AppDriver();
		LoginTest.board(app).findViewById(R.id.personal_fwd).performClick();
		JSONObject u = LoginTest.signIn(app, 5);
		// Waits for the price of type 200, then runs the download on the test thread through
		// call().
		app.waitFor(() -> SolraLixDragonApp.storePriceMap.get(200) != null, 8000);
		new DownloadMotionThread().call();
		assertEquals(java.util.Arrays.asList("3101", "3102", "3103"), StickerStoreTest.stored());
		assertFalse(Sticker.isItemAvailable("32"));
		assertEquals("a free pack is not for sale", 400,
				PublishRulesTest.get("svc/ixpay/buyaimoji.json?xptype=200&aid=31&uid=" + u.getString("uid") + "&token=" + u.getString("token")).getInt("status"));

		detail(app, "32", "星星猫");
		assertEquals("确定要去充值吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The user still has 5 coins and no aimojis entry, so the refused purchase changed nothing
		// on the server.
		assertEquals(5, u.getInt("xcoinRest"));
		assertFalse(u.has("aimojis"));
	}
}
