/*
 * Logs in as user "2", marks the user as having Sina, opens the post 巡演第二站 and chooses context
 * item 1 to reach ShareActivity. It checks the prefilled text, then toggles sina once to get the
 * empty-share alert. It toggles sina again, edits the text and shares, then checks the success
 * toast and the share count and record kept on server post 104.
 */
package com.solralix.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;


import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Share a post to the bound Sina account; the server keeps the share record. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	@Test
	public void shareAPostToSina() throws Exception {
		AppDriver app = new AppDriver();
		PostDetailTest.board(app, "2", "tok-fan");
		// The flag is set on the logged-in user before ShareActivity opens.
		SolraLixDragonApp.user.setHasSina(true);
		ContentActivity c = PostDetailTest.open(app, "巡演第二站");
		c.findViewById(R.id.share_content).performClick();
		c.onContextItemSelected(new RoboMenuItem(1));
		app.waitFor(() -> app.top() instanceof ShareActivity, 3000);
		ShareActivity a = (ShareActivity) app.top();
		assertTrue("the text names the star's Weibo", ((EditText) a.findViewById(R.id.content)).getText().toString().matches("(?s).*巡演第二站.*@星迹官方"));
		AppDriver.png(a, new File("target/screens/shopsearch-share.png"));
		// The post object is taken before sharing, and the share count and record are read from it
		// after sharing.
		JSONObject post = AppDriver.server.posts.stream().filter(p -> p.optInt("id") == 104).findFirst().get();
		// After this click, share shows the sharenull alert; the second sina click below turns the
		// target back on before the real share.
		a.findViewById(R.id.sina).performClick();
		a.findViewById(R.id.share).performClick();
		assertEquals(a.getString(R.string.sharenull), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		a.findViewById(R.id.sina).performClick();
		((EditText) a.findViewById(R.id.content)).setText("新歌好听 #巡演第二站#");
		a.findViewById(R.id.share).performClick();
		app.waitFor(() -> a.isFinishing(), 5000);
		assertEquals(a.getString(R.string.sharesucc), ShadowToast.getTextOfLatestToast());
		assertEquals(1, post.getInt("shareCount"));
		JSONObject rec = post.getJSONArray("shares").getJSONObject(0);
		// types lists the chosen target codes, each followed by a comma, so Sina alone gives "1,".
		assertEquals("1,", rec.getString("types"));
		assertEquals("新歌好听 #巡演第二站#", rec.getString("content"));
	}
}
