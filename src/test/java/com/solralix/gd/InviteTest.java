/*
 * Exercises the invite pages hosted in StubActivity: a user types an inviter's id and taps the
 * button, and each outcome is read from the latest toast and from the server's user records. A
 * successful claim sets invitedBy on the invitee, counts an invite for the inviter and adds points
 * to both. Self-invites, unknown ids and a repeat claim are refused.
 */
package com.solralix.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.solralix.gd.fragments.InviteFriendFragment;
import com.solralix.gd.fragments.InviteInputFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** A new user enters who invited them; both earn points, once. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class InviteTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	/**
	 * Waits up to five seconds for the expected toast, then asserts it, so a timeout fails showing
	 * the toast that did appear.
	 */
	static void enter(AppDriver app, StubActivity in, String id, String toast) throws Exception {
		((EditText) in.findViewById(R.id.invite_id_text)).setText(id);
		in.findViewById(R.id.invite_btn).performClick();
		app.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void enterTheInvitersId() throws Exception {
		CheckInTest.login("2");
		AppDriver app = new AppDriver();
		StubActivity a = app.launch(StubActivity.class, new Intent(RuntimeEnvironment.getApplication(), StubActivity.class)
				.putExtra("bundle", new Bundle()).putExtra("fragmentclass", InviteFriendFragment.class));
		app.waitFor(() -> AppDriver.texts(a).toString().contains("最多赠送:1000积分"), 5000);
		a.findViewById(R.id.get_score_btn).performClick();
		app.waitFor(() -> app.screens.size() > 1, 3000);
		// The get-score button opens a second screen, the input page, and that is the screen typed
		// into below.
		StubActivity in = (StubActivity) app.screens.get(1);
		AppDriver.png(in, new File("target/screens/shopsearch-invite.png"));
		enter(app, in, "2", "不能自己邀请自己!");
		// Scores are read after the refused self-invite and before the real claim, so the checks
		// below measure only that claim: scores of 100 and 200 must become 120 and 250.
		int before = AppDriver.server.users.get("2").optInt("score"), inviter = AppDriver.server.users.get("1").optInt("score");
		enter(app, in, "1", "获取积分成功!");
		assertEquals("1", AppDriver.server.users.get("2").getString("invitedBy"));
		assertEquals(1, AppDriver.server.users.get("1").getInt("invites"));
		assertEquals(before + 20, AppDriver.server.users.get("2").getInt("score"));
		assertEquals(inviter + 50, AppDriver.server.users.get("1").getInt("score"));
		assertTrue(in.isFinishing());
	}

	@Test
	public void unknownIdsAndASecondClaimAreRefused() throws Exception {
		CheckInTest.login("1");
		AppDriver app = new AppDriver();
		StubActivity in = app.launch(StubActivity.class, new Intent(RuntimeEnvironment.getApplication(), StubActivity.class)
				.putExtra("bundle", new Bundle()).putExtra("fragmentclass", InviteInputFragment.class));
		enter(app, in, "99999", "没有此ID!");
		enter(app, in, "2", "获取积分成功!");
		// the page closes on success: a second claim comes from the page opened again
		enter(app, app.launch(StubActivity.class, in.getIntent()), "2", "已经获取过积分!");
		assertEquals("2", AppDriver.server.users.get("1").getString("invitedBy"));
		assertEquals(1, AppDriver.server.users.get("2").getInt("invites"));
	}
}
