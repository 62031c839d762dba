/*
 * Robolectric tests of comment rules against the stub backend. Comments and ups are made straight
 * on the server through PublishRulesTest.get, then the app runs as the fan (uid 2) through the
 * board into a post's detail screen. One test checks which comment a reply targets when a comment
 * is chosen in each of the two groups; the other checks the one-up rule, when the delete button
 * shows, and deletion by the author and through the manager endpoint. The helpers find a comment
 * row in the ExpandableListView and click it, which opens the comment menu.
 */
package com.solralix.gd;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Comment rules: a comment is upped once per user; only its author deletes it (or a holder of right 111). */
@RunWith(RobolectricTestRunner.class)
public class CommentRulesTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	static void tapComment(AppDriver app, ContentActivity c, String text) throws Exception {
		ExpandableListView list = (ExpandableListView) c.findViewById(R.id.comment_list);
		View row = null;
		// Scrolls to the end and idles 100 ms per try, up to 30 tries, so rows that load late or
		// sit below the fold get laid out; if the text never shows, row stays null.
		for (int i = 0; i < 30 && row == null; i++) {
			list.setSelection(list.getCount() - 1);
			app.waitFor(() -> false, 100);
			for (int j = 0; j < list.getChildCount() && row == null; j++)
				if (SettingsTest.withText(list.getChildAt(j), text) != null)
					row = list.getChildAt(j);
		}
		// Maps the visible child back to its flat position, which performItemClick needs.
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
	}

	/** Taps the comment at child in group (0 the hot ones, 1 the latest) and 回复 in its menu. */
	static void reply(AppDriver app, ContentActivity c, int group, int child) throws Exception {
		ExpandableListView list = (ExpandableListView) c.findViewById(R.id.comment_list);
		// Group headers and children share one flat list, so the child's packed position is turned
		// into a flat index.
		int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.setSelection(pos);
		app.waitFor(() -> false, 200);
		// After setSelection, the child view's index is its flat position minus the first visible
		// position.
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
		// Picks the reply entry in the menu that the click opened.
		c.recomment.performClick();
	}

	@Test
	public void aReplyGoesToTheCommentChosenLastInEitherList() throws Exception {
		String first = null;
		for (String floor : new String[] { "一楼", "二楼", "三楼", "四楼" }) {
			// The star posts four comments on post 105, and first keeps the cid of the first one.
			String cid = PublishRulesTest.get("icomment/addcomments.json?uid=1&token=tok-star&id=105&type=2&ctype=0&content=" + java.net.URLEncoder.encode(floor, "UTF-8"))
					.getJSONArray("attachment").getJSONObject(0).getString("cid");
			first = first == null ? cid : first;
		}
		// Upping the first comment puts it in the hot group, group 0.
		PublishRulesTest.get("icomment/up.json?uid=1&token=tok-star&cid=" + first);
		final AppDriver app = new AppDriver();
		PostDetailTest.board(app, "2", "tok-fan");
		final ContentActivity c = PostDetailTest.open(app, "新歌首唱会官宣");
		final ExpandableListView list = (ExpandableListView) c.findViewById(R.id.comment_list);
		// Waits until the latest group holds all four comments.
		app.waitFor(() -> list.getExpandableListAdapter().getChildrenCount(1) >= 4, 5000);
		reply(app, c, 1, 2);
		// A comment is chosen in the latest group and then in the hot group; the reply must go to
		// the later choice.
		reply(app, c, 0, 0);
		PostDetailTest.send(app, c, "同意");
		// The comment at index 0 of post 105's list is read as the reply just sent.
		JSONObject sent = AppDriver.server.comments.get("105").get(0);
		assertEquals("同意", sent.getString("content"));
		assertEquals("the reply goes to the hot 一楼, not to 二楼 chosen before", "一楼", sent.getString("toContent"));
	}

	@Test
	public void upOnceAndDeleteOnlyOwnComments() throws Exception {
		// The star posts 谢谢, URL-encoded, on post 102.
		String star = PublishRulesTest.get("icomment/addcomments.json?uid=1&token=tok-star&id=102&type=2&ctype=0&content=%E8%B0%A2%E8%B0%A2").getJSONArray("attachment").getJSONObject(0).getString("cid");
		final AppDriver app = new AppDriver();
		PostDetailTest.board(app, "2", "tok-fan");
		final ContentActivity c = PostDetailTest.open(app, "杂志封面拍摄");
		final JSONObject sc = AppDriver.server.comments.get("102").get(0);
		tapComment(app, c, "谢谢");
		// The fan did not write this comment, so the delete button stays hidden.
		assertEquals(View.GONE, c.delcomment.getVisibility());
		c.ding.performClick();
		// The up button raises the comment's upCount on the server.
		app.waitFor(() -> sc.optInt("upCount") == 1, 5000);
		assertEquals(1, sc.optInt("upCount"));
		assertEquals(star, PublishRulesTest.get("comment/gethot.json?id=102&type=2&start=0&size=20").getJSONObject("attachment").getJSONArray("hots").getJSONObject(0).getString("cid"));
		// A second up by the same fan is refused with 400, and deleting someone else's comment
		// with 450.
		assertEquals(400, PublishRulesTest.get("icomment/up.json?uid=2&token=tok-fan&cid=" + star).getInt("status"));
		assertEquals(450, PublishRulesTest.get("icomment/delcomment.json?uid=2&token=tok-fan&cid=" + star).getInt("status"));

		PostDetailTest.send(app, c, "好看");
		final List<JSONObject> cs = AppDriver.server.comments.get("102");
		assertEquals(2, cs.size());
		tapComment(app, c, "好看");
		// The fan wrote 好看, so the delete button shows for it.
		assertEquals(View.VISIBLE, c.delcomment.getVisibility());
		c.delcomment.performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.waitFor(() -> cs.size() == 1, 5000);
		assertEquals("谢谢", cs.get(0).getString("content"));
		// The server post at index 3 counts one comment left after the delete.
		assertEquals(1, AppDriver.server.posts.get(3).getInt("commentCount"));
		// The manager endpoint takes a cids list and, called by uid 1, removes the star's comment,
		// leaving none.
		assertEquals(200, PublishRulesTest.get("starapp/imanager/starline/delcomment.json?uid=1&token=tok-star&cids=" + star).getInt("status"));
		assertEquals(0, cs.size());
	}
}
