/*
 * Checks the board's daily check-in when the server already records today's check-in for the user.
 * The check-in button must open the sign list, the score must not rise by a second check-in, and
 * the video tab must show the signed state. login is a helper other tests use to set up a seeded
 * user's session in the app's static fields.
 */
package com.solralix.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.solralix.gd.entity.ShowUserInfo;
import com.solralix.gd.fragments.NewBoardFragment;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The daily check-in from the board, once a day, on whichever device the user checked in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	/** The session of a seeded user, for other tests; the balance and check-in state stay for the app to load. */
	static void login(String uid) throws Exception {
		// Seeded users are keyed by uid. An unknown uid gives null here and a NullPointerException
		// on the token lookup.
		JSONObject u = AppDriver.server.users.get(uid);
		SolraLixDragonApp.myuserid = uid;
		SolraLixDragonApp.token = u.getString("token");
		// A new user object replaces the previous one, so no profile fields from an earlier
		// session are carried over.
		SolraLixDragonApp.user = new ShowUserInfo();
		SolraLixDragonApp.user.setId(uid);
		SolraLixDragonApp.user.setNickname(u.optString("nick"));
		SolraLixDragonApp.user.setHeadimage(u.optString("headface"));
		SolraLixDragonApp.user.setHasRegist(1);
	}

	@Test
	public void aFanWhoCheckedInOnAnotherDeviceSeesItHere() throws Exception {
		AppDriver app = new AppDriver();
		BoardActivity board = LoginTest.board(app);
		JSONObject u = AppDriver.server.users.get(SolraLixDragonApp.myuserid);
		// This request goes straight to the server, outside the app, so the check-in exists before
		// the app asks.
		assertEquals("checked in today on another device", 200,
				PublishRulesTest.get("svc/itruelove/love.json?uid=" + u.getString("uid") + "&token=" + u.getString("token")).getInt("status"));
		// The score is read after the direct check-in. The click below may add only the login
		// task's points.
		int checkedIn = u.getInt("score");
		SquareFeedTest.news(board).getView().findViewById(R.id.go_sign).performClick();
		LoginTest.signIn(app, 0);
		app.waitFor(() -> LoginTest.last(app, UserListAcitvity.class) != null, 5000);
		assertNotNull("the sign list opens instead of a second check-in", LoginTest.last(app, UserListAcitvity.class));
		assertEquals("sign_list", LoginTest.last(app, UserListAcitvity.class).getIntent().getStringExtra("from"));
		assertNotEquals("签到失败!", ShadowToast.getTextOfLatestToast());
		// Example: a score of 10 here must be exactly 12 afterwards.
		assertEquals("no second check-in; the SNS login's task gives 2", checkedIn + 2, u.getInt("score"));
		LoginTest.click(board.findViewById(R.id.square_tabs), "视频");
		// The video tab loads its own view, so the test waits until its sign text shows the signed
		// state.
		app.waitFor(() -> SquareFeedTest.news(board).getView() != null && "已签".equals(((TextView) SquareFeedTest.news(board).getView().findViewById(R.id.sign_text)).getText().toString()), 5000);
		NewBoardFragment video = SquareFeedTest.news(board);
		assertEquals("已签", ((TextView) video.getView().findViewById(R.id.sign_text)).getText().toString());
		assertEquals("1", ((TextView) video.getView().findViewById(R.id.sign_status)).getText().toString());
		AppDriver.png(board, new File("target/screens/shopsearch-checkin.png"));
	}
}
