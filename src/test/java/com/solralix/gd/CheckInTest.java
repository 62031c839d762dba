package com.solralix.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.solralix.gd.entity.ShowUserInfo;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** J22: the daily check-in from the points page, once a day. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	static void login(String uid) throws Exception {
		JSONObject u = AppDriver.server.users.get(uid);
		SolraLixDragonApp.myuserid = uid;
		SolraLixDragonApp.token = u.getString("token");
		SolraLixDragonApp.user = new ShowUserInfo();
		SolraLixDragonApp.user.fillThis(u);
		SolraLixDragonApp.user.setId(uid);
		SolraLixDragonApp.user.setHasRegist(1);
	}

	@Test
	public void checkInOnceADay() throws Exception {
		login("2");
		AppDriver app = new AppDriver();
		MoreScoreActivity more = app.launch(MoreScoreActivity.class, new Intent());
		more.findViewById(R.id.daily_task).performClick();
		app.waitFor(() -> AppDriver.find(app.screens, StubActivity.class) != null, 5000);
		StubActivity daily = AppDriver.find(app.screens, StubActivity.class);
		daily.findViewById(R.id.sign_layout).performClick();
		app.waitFor(() -> AppDriver.texts(daily).contains("已签到"), 5000);
		JSONObject u = AppDriver.server.users.get("2");
		assertTrue(AppDriver.texts(daily).toString(), AppDriver.texts(daily).contains("已连续签到:1天"));
		assertEquals(5, u.getInt("score"));
		AppDriver.png(daily, new File("target/screens/shopsearch-checkin.png"));
		SolraLixDragonApp.user.setLoved(false);
		daily.findViewById(R.id.sign_layout).performClick();
		app.waitFor(() -> "签到失败!".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("签到失败!", ShadowToast.getTextOfLatestToast());
		assertEquals(5, u.getInt("score"));
		assertEquals(1, u.getInt("loveDayCount"));
	}
}
