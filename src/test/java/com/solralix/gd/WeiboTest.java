/*
 * Opens the Weibo tab as user 2 with a Sina link and token set, and checks the timeline from the
 * test server. It then opens the first status and comments on it through the status's popup menu.
 * An empty comment is refused with a toast and leaves the comment screen open. A typed comment
 * finishes the screen and appears first in the status's comment list.
 */
package com.solralix.gd;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.solralix.gd.entity.WeiboCommentEntity;
import com.solralix.gd.fragments.WeiboFragment;
import com.solralix.gd.entity.WeiboEntity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The star's Weibo timeline, a status opened and commented on. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class WeiboTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	@Test
	public void timelineAndComment() throws Exception {
		AppDriver app = new AppDriver();
		BoardActivity a = StartTest.start(app, new Intent(Intent.ACTION_MAIN));
		CheckInTest.login("2");
		SolraLixDragonApp.user.setHasSina(true);
		// commit writes synchronously, so the token is saved before the tab is tapped.
		SolraLixDragonApp.snsexpiresp.edit().putString("access_token", "sina-tok-2").commit();
		((android.view.View) FanHallTest.view(a.getWindow().getDecorView(), v -> v instanceof android.widget.TextView
				&& ((android.widget.TextView) v).getText().toString().equals("微博")).getParent()).performClick();
		app.waitFor(() -> AppDriver.texts(a).contains("北京站演唱会彩排中，周末见～"), 5000);
		FanHallTest.settle(app, a);
		assertTrue(AppDriver.texts(a).toString(), AppDriver.texts(a).containsAll(java.util.Arrays.asList("新专辑今天上线，谢谢大家一直以来的支持！", "北京站演唱会彩排中，周末见～")));
		AppDriver.png(a, new File("target/screens/shopsearch-weibo.png"));
		ListView list = a.findViewById(R.id.wei_bo_list);
		// The position is offset by the header count, so this clicks the first status.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		app.waitFor(() -> AppDriver.find(app.screens, WeiboContentActivity.class) != null, 3000);
		WeiboContentActivity content = AppDriver.find(app.screens, WeiboContentActivity.class);
		app.waitFor(() -> AppDriver.texts(content).contains("北京站演唱会彩排中，周末见～"), 3000);
		assertTrue(AppDriver.texts(content).toString(), AppDriver.texts(content).contains("北京站演唱会彩排中，周末见～"));
		content.findViewById(R.id.more).performClick();
		// The more button opens a popup window, and its content view holds the comment entry.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.weibo_comment).performClick();
		app.waitFor(() -> app.top() instanceof WeiboComentActivity, 3000);
		WeiboComentActivity c = (WeiboComentActivity) app.top();
		c.findViewById(R.id.right).performClick();
		// With the text box empty the send is refused and the screen stays open.
		assertEquals(c.getString(R.string.comment_null), ShadowToast.getTextOfLatestToast());
		((EditText) c.findViewById(R.id.comment)).setText("彩排辛苦了");
		c.findViewById(R.id.right).performClick();
		app.waitFor(() -> c.isFinishing(), 5000);
		assertTrue(c.isFinishing());
		ListView comments = content.findViewById(R.id.listview);
		// Waits until the list holds more than its header and footer rows, that is, at least one
		// comment.
		app.waitFor(() -> comments.getCount() > comments.getHeaderViewsCount() + comments.getFooterViewsCount(), 5000);
		assertEquals("彩排辛苦了", ((WeiboCommentEntity) comments.getItemAtPosition(comments.getHeaderViewsCount())).getText());
		app.waitFor(() -> AppDriver.texts(content).contains("彩排辛苦了"), 3000);
		assertTrue(AppDriver.texts(content).toString(), AppDriver.texts(content).contains("彩排辛苦了"));
		AppDriver.png(content, new File("target/screens/shopsearch-weibo2.png"));
	}
}
