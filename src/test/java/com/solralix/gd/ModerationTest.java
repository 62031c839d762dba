/*
 * Robolectric tests of moderation against the stub backend, using MessagesCentreTest's login,
 * post, call and click helpers. Rights are given per test by editing user 1 on the server, through
 * rcode and fcodes, and posts are made straight on the server. Each test drives screens through
 * AppDriver or calls endpoints directly, then checks both what the screen shows and the server's
 * JSON records. The status codes checked are 200 when a call is accepted, 450 when the caller
 * lacks the right, and 401 when the token belongs to another user.
 */
package com.solralix.gd;

import static com.solralix.gd.MessagesCentreTest.call;
import static com.solralix.gd.MessagesCentreTest.click;
import static com.solralix.gd.MessagesCentreTest.login;
import static com.solralix.gd.MessagesCentreTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** A reviewer opens the review tab, passes one post with a new title and deletes another. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModerationTest {

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	@Test
	public void aReviewerPassesAndDeletesPostsFromTheReviewTab() throws Exception {
		// User 1 gets rcode 1999 and fcodes 101, 102 and 200; with these, the board is expected to
		// offer the review tab.
		AppDriver.server.users.get("1").put("rcode", 1999).getJSONArray("fcodes").put(101).put(102).put(200);
		login("1");
		// The last argument of post is the review flag: 1 waits for review, 0 is published.
		JSONObject first = post("2", "待审一", 1), second = post("2", "待审二", 1), open = post("2", "已发布", 0);
		JSONObject shot = new JSONObject().put("url", "http://img.example/9105-300-0.jpg").put("width", 400).put("height", 300).put("size", 1000);
		// Gives the second post one photo, with one entry serving both size keys.
		second.getJSONArray("photos").put(new JSONObject().put("mid", "9105").put("suffix", "jpg").put("mtypeFormat", new JSONObject().put("300-150", shot).put("300-250", shot)));
		JSONObject clip = new JSONObject().put("url", "http://media.cdn.example/media/7101.mp4").put("width", 640).put("height", 360).put("size", 1);
		// Gives the first post one video, with one clip serving both size keys.
		first.getJSONArray("videos").put(new JSONObject().put("name", "排练").put("times", 30).put("mediaDetail",
				new JSONObject().put("mid", "7101").put("suffix", "mp4").put("mtypeFormat", new JSONObject().put("200-100", clip).put("300-250", clip))));
		final AppDriver app = new AppDriver();
		// Starting from QuitActivity, waitFor follows each screen the app starts until a
		// BoardActivity shows the review tab.
		app.launch(QuitActivity.class, new Intent(Intent.ACTION_MAIN));
		app.waitFor(() -> AppDriver.find(app.screens, BoardActivity.class) != null
				&& AppDriver.texts(AppDriver.find(app.screens, BoardActivity.class)).contains("审核"), 8000);
		final BoardActivity board = AppDriver.find(app.screens, BoardActivity.class);
		click(board, "审核");
		app.waitFor(() -> AppDriver.texts(board).contains("待审一"), 8000);
		assertTrue(AppDriver.texts(board).toString(), AppDriver.texts(board).contains("待审二"));
		// A post with review 0 must not appear in the tab.
		assertTrue("only posts awaiting review are listed", !AppDriver.texts(board).contains("已发布"));

		click(board, "待审一");
		app.waitFor(() -> AppDriver.find(app.screens, ReviewsActivity.class) != null, 5000);
		final ReviewsActivity review = AppDriver.find(app.screens, ReviewsActivity.class);
		EditText title = (EditText) review.findViewById(R.id.news_title);
		title.setText("");
		review.findViewById(R.id.pass_star).performClick();
		app.waitFor(() -> false, 500);
		// An empty title blocks the pass with the photo_title toast, and the post still waits for
		// review.
		assertEquals(review.getString(R.string.photo_title), ShadowToast.getTextOfLatestToast());
		assertEquals(1, first.getInt("review"));
		title.setText("审过的标题");
		AppDriver.png(review, new File("target/screens/admin-review.png"));
		review.findViewById(R.id.pass_star).performClick();
		// With a title set, the pass closes the review screen, clears the flag and stores the new
		// title.
		app.waitFor(review::isFinishing, 5000);
		assertEquals(0, first.getInt("review"));
		assertEquals("审过的标题", first.getString("title"));
		// The board's list is refreshed without the passed post.
		app.waitFor(() -> !AppDriver.texts(board).contains("待审一"), 3000);
		assertTrue(!AppDriver.texts(board).contains("待审一") && AppDriver.texts(board).contains("待审二"));
		AppDriver.png(board, new File("target/screens/admin-verify.png"));

		click(board, "待审二");
		// Waits for a new review screen, not the finished one that may still be in the list.
		app.waitFor(() -> app.top() instanceof ReviewsActivity && app.top() != review, 5000);
		ReviewsActivity secondReview = (ReviewsActivity) app.top();
		app.waitFor(() -> secondReview.findViewById(R.id.del).isShown(), 5000);
		// Deletes the post's only picture; the delete-post button must stay visible.
		secondReview.findViewById(R.id.del).performClick();
		assertEquals("with its last picture deleted the post can still be deleted", android.view.View.VISIBLE, secondReview.findViewById(R.id.del_star).getVisibility());
		secondReview.findViewById(R.id.del_star).performClick();
		app.waitFor(secondReview::isFinishing, 5000);
		// Only the deleted post leaves the server's list.
		assertTrue("the post is gone from the server", !AppDriver.server.posts.contains(second));
		assertTrue(AppDriver.server.posts.contains(open) && AppDriver.server.posts.contains(first));
		app.waitFor(() -> !AppDriver.texts(board).contains("待审二"), 3000);
		assertTrue(!AppDriver.texts(board).contains("待审二"));
	}

	@Test
	public void moderationIsRefusedWithoutTheRightAndReviewsStayHidden() throws Exception {
		JSONObject waiting = post("2", "待审三", 1);
		String id = waiting.getString("id");
		// The square data for the fan carries no review tab.
		JSONObject square = call("star/init-square2.json", "uid", "2", "token", "tok-fan");
		assertTrue("a fan gets no review tab", !square.toString().contains("审核"));
		assertEquals(450, call("imanager/starline/getmsps.json", "uid", "2", "token", "tok-fan", "spid", "0").getInt("status"));
		assertEquals(450, call("app/imanager/starline/passsps.json", "uid", "2", "token", "tok-fan", "spids", id).getInt("status"));
		assertEquals(450, call("app/imanager/starline/delsps.json", "uid", "2", "token", "tok-fan", "spids", id).getInt("status"));
		// User 1's id with the fan's token gets 401, not 450.
		assertEquals(401, call("app/imanager/starline/delsps.json", "uid", "1", "token", "tok-fan", "spids", id).getInt("status"));
		// None of the refused calls changed the post.
		assertEquals(1, waiting.getInt("review"));
		assertTrue(AppDriver.server.posts.contains(waiting));

		// The splash save is accepted for user 1, and the phone image id is stored in the square's
		// splash.
		assertEquals("right 300 sets the splash", 200, call("fanclub/imanager/editor/saveappimg.json", "uid", "1", "token", "tok-star", "phonemid", "77", "padmid", "78").getInt("status"));
		assertEquals("77", AppDriver.server.seed.getJSONObject("square").getJSONObject("splash").getString("phonemid"));
		assertEquals("locking it needs right 310", 450, call("fanclub/imanager/editor/lockappimg.json", "uid", "1", "token", "tok-star", "lock", "1").getInt("status"));
		// The fan cannot disable user 1, and user 1's record shows no disabled flag.
		assertEquals(450, call("fanclub/imanager/starline/disableduser.json", "uid", "2", "token", "tok-fan", "duid", "1").getInt("status"));
		assertTrue(!AppDriver.server.users.get("1").optBoolean("disabled"));
	}

	@Test
	public void aReportedPostBecomesAManagersTaskAndIsGraded() throws Exception {
		// User 1 also gets fcode 110, which this test expects to bring the task list.
		AppDriver.server.users.get("1").getJSONArray("fcodes").put(110);
		JSONObject reported = post("2", "被举报的帖", 0);
		login("2");
		final AppDriver fan = new AppDriver();
		com.solralix.gd.entity.StarPoint sp = new com.solralix.gd.entity.StarPoint();
		sp.setId(reported.getString("id"));
		// The detail screen gets a StarPoint holding only the post id.
		ContentActivity content = fan.launch(ContentActivity.class, new Intent().putExtra("slm", sp));
		// Reports twice: the first gets the success toast, the second the already-reported
		// message.
		for (String expected : new String[] {content.getString(R.string.success), "您的举报正在处理，无需重复举报！"}) {
			content.findViewById(R.id.more).performClick();
			shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.detail_report).performClick();
			android.app.AlertDialog reasons = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
			// Picks the reason at index 1 in the reasons dialog.
			reasons.getListView().performItemClick(null, 1, 1);
			fan.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()), 5000);
			assertEquals(expected, ShadowToast.getTextOfLatestToast());
		}
		// The reporters list holds the fan once, even after two reports.
		assertEquals("[\"2\"]", reported.getJSONArray("reporters").toString());
		assertEquals(450, call("api/imanager/starline/gettasks.json", "uid", "2", "token", "tok-fan").getInt("status"));

		login("1");
		final AppDriver app = new AppDriver();
		// Opens the message screen with the extra wich set to 2, where the test expects the task
		// list.
		final MessageActivity msgs = app.launch(MessageActivity.class, new Intent().putExtra("wich", 2));
		app.waitFor(() -> AppDriver.texts(msgs).contains("被举报的帖"), 8000);
		assertTrue(AppDriver.texts(msgs).toString(), AppDriver.texts(msgs).contains("被举报的帖"));
		AppDriver.png(msgs, new File("target/screens/admin-tasks.png"));
		click(msgs, "被举报的帖");
		// Waits until the grading popup's submit button can be found.
		app.waitFor(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.submit_top) != null, 5000);
		EateryContentActivity eatery = AppDriver.find(app.screens, EateryContentActivity.class);
		android.view.View pop = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pop.findViewById(R.id.submit_top).performClick();
		// A submit without grading text is refused with the empty_msg toast.
		assertEquals(eatery.getString(R.string.empty_msg), ShadowToast.getTextOfLatestToast());
		((EditText) pop.findViewById(R.id.inspect_content)).setText("内容不错");
		((android.widget.RadioButton) pop.findViewById(R.id.level_2)).setChecked(true);
		pop.findViewById(R.id.submit_top).performClick();
		app.waitFor(eatery::isFinishing, 5000);
		// Grade 2 is stored on the post, and its task flag is cleared.
		assertEquals(2, reported.getInt("lv"));
		assertEquals(0, reported.getInt("task"));
		// The latest notice goes to the fan, carries ctype 10000 and holds the grading text.
		JSONObject told = AppDriver.server.notices.get(AppDriver.server.notices.size() - 1);
		assertEquals("2", told.getString("to"));
		assertEquals(10000, told.getJSONObject("extend").getJSONObject("comment").getInt("ctype"));
		assertEquals("内容不错", told.getString("content"));
		app.waitFor(() -> !AppDriver.texts(msgs).contains("被举报的帖"), 3000);
		assertTrue(!AppDriver.texts(msgs).contains("被举报的帖"));
	}

	@Test
	public void aManagerMarksAFansThreadBestFromItsMenu() throws Exception {
		// User 1 gets fcode 101 for marking a thread best.
		AppDriver.server.users.get("1").getJSONArray("fcodes").put(101);
		final AppDriver app = new AppDriver();
		BoardActivity board = StartTest.start(app, new Intent(Intent.ACTION_MAIN));
		// Logs in after the board starts; the hall is opened after that.
		login("1");
		((android.view.View) FanHallTest.view(board.getWindow().getDecorView(), v -> v instanceof android.widget.TextView
				&& ((android.widget.TextView) v).getText().toString().equals("饭堂")).getParent()).performClick();
		app.waitFor(() -> AppDriver.texts(board).contains("第一次来饭堂"), 8000);
		FanHallTest.open(app, board, "第一次来饭堂");
		EateryContentActivity thread = (EateryContentActivity) app.top();
		app.waitFor(() -> AppDriver.texts(thread).contains("大家好，请多关照！"), 5000);
		thread.findViewById(R.id.more).performClick();
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.add_good).performClick();
		android.view.View pop = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// A best mark with no reason is refused with the empty_msg toast.
		pop.findViewById(R.id.submit_top).performClick();
		assertEquals(thread.getString(R.string.empty_msg), ShadowToast.getTextOfLatestToast());
		((EditText) pop.findViewById(R.id.add_good_reason)).setText("热情的第一帖");
		pop.findViewById(R.id.submit_top).performClick();
		app.waitFor(() -> thread.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals(thread.getString(R.string.success), ShadowToast.getTextOfLatestToast());
		// Finds the hall thread with id 101 among the server's posts.
		JSONObject hall = AppDriver.server.posts.stream().filter(p -> p.optInt("id") == 101).findFirst().get();
		assertEquals(1, hall.getInt("best"));
		// Saving after the mark must leave the thread's title unchanged.
		thread.findViewById(R.id.pass_star).performClick();
		app.waitFor(() -> thread.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("saving after the mark keeps the whole title", "第一次来饭堂", hall.getString("title"));
	}

	@Test
	public void theStarForbidsAndAllowsAFanFromTheFansHomepage() throws Exception {
		AppDriver.server.users.get("1").put("rcode", 1999);
		login("1");
		android.os.Bundle bundle = new android.os.Bundle();
		bundle.putString("guid", "2");
		final AppDriver app = new AppDriver();
		// Hosts the fan's homepage, guid 2, in StubActivity.
		final StubActivity page = app.launch(StubActivity.class, new Intent().putExtra("bundle", bundle)
				.putExtra("fragmentclass", com.solralix.gd.fragments.HomepageFragment.class));
		app.waitFor(() -> AppDriver.texts(page).contains("点击对该用户禁言"), 8000);
		// Each tap toggles the fan's disabled flag on the server, and the label switches to match.
		click(page, "点击对该用户禁言");
		app.waitFor(() -> AppDriver.texts(page).contains("该用户已被禁言,点击取消禁言"), 5000);
		assertTrue(AppDriver.server.users.get("2").getBoolean("disabled"));
		click(page, "该用户已被禁言,点击取消禁言");
		app.waitFor(() -> AppDriver.texts(page).contains("点击对该用户禁言"), 5000);
		assertTrue(!AppDriver.server.users.get("2").getBoolean("disabled"));
	}

	@Test
	public void aFanSendsFeedbackAndAnEmptyOneIsStopped() throws Exception {
		login("2");
		final AppDriver app = new AppDriver();
		final FeedbackActivity page = app.launch(FeedbackActivity.class, new Intent());
		// An empty form sends nothing, so the server has no feedbacks yet.
		page.findViewById(R.id.ok).performClick();
		app.waitFor(() -> false, 300);
		assertTrue(AppDriver.server.seed.optJSONArray("feedbacks") == null);
		((EditText) page.findViewById(R.id.edit_feedback)).setText("希望多发新歌");
		((EditText) page.findViewById(R.id.comment_text)).setText("qq 12345");
		// The stored story holds both the feedback text and the contact text.
		page.findViewById(R.id.ok).performClick();
		app.waitFor(() -> AppDriver.server.seed.optJSONArray("feedbacks") != null, 5000);
		JSONObject sent = AppDriver.server.seed.getJSONArray("feedbacks").getJSONObject(0);
		assertEquals("2", sent.getString("uid"));
		assertTrue(sent.getString("story"), sent.getString("story").contains("希望多发新歌") && sent.getString("story").contains("qq 12345"));
	}
}
