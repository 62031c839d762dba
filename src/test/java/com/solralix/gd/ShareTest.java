package com.solralix.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.solralix.gd.entity.StarPoint;

import org.json.JSONArray;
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

/** J26: share a post to the bound Sina account; the server keeps the share record. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	@Test
	public void shareAPostToSina() throws Exception {
		CheckInTest.login("2");
		SolraLixDragonApp.user.setHasSina(true);
		JSONObject post = new JSONObject().put("id", 801).put("title", "新歌上线").put("content", "新歌").put("user", AppDriver.server.userInfo("1"))
				.put("photos", new JSONArray()).put("videos", new JSONArray()).put("musics", new JSONArray()).put("myVoices", new JSONArray());
		AppDriver.server.posts.add(0, post);
		StarPoint sp = new StarPoint();
		sp.fillThis(post);
		AppDriver app = new AppDriver();
		ShareActivity a = app.launch(ShareActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
				.putExtra("starpoint", sp).putExtra("snsid", 0));
		assertTrue(((EditText) a.findViewById(R.id.content)).getText().toString().contains("新歌上线"));
		a.findViewById(R.id.sina).performClick();
		a.findViewById(R.id.share).performClick();
		assertEquals(a.getString(R.string.sharenull), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		a.findViewById(R.id.sina).performClick();
		((EditText) a.findViewById(R.id.content)).setText("新歌好听 #新歌上线#");
		AppDriver.png(a, new File("target/screens/shopsearch-share.png"));
		a.findViewById(R.id.share).performClick();
		app.waitFor(() -> a.isFinishing(), 5000);
		assertEquals(a.getString(R.string.sharesucc), ShadowToast.getTextOfLatestToast());
		assertEquals(1, post.getInt("shareCount"));
		JSONObject rec = post.getJSONArray("shares").getJSONObject(0);
		assertEquals("1,", rec.getString("types"));
		assertEquals("新歌好听 #新歌上线#", rec.getString("content"));
	}
}
