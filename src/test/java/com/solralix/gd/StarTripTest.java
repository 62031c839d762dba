/*
 * Logs in as user "2", opens the star's trip list from the drawer's 行程 item and checks trip
 * screens against the test server. A future trip's remind-me stores an alarm at 10:00 on the event
 * day and schedules it with AlarmManager. The gift senders open as a user list, a trip picture
 * opens full size and can be reported, and a past trip hides the reminder. open() does the shared
 * navigation and the list check, and row() finds a list row by its text.
 */
package com.solralix.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solralix.gd.db.AppDB;
import com.solralix.gd.entity.AlarmEntity;
import com.solralix.gd.utils.TimeUtil;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The star's trips of the month; a trip's remind-me sets an alarm for the event day. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StarTripTest {

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	/**
	 * Depth-first search for the first TextView whose text contains the string. It then climbs to
	 * the ancestor directly under the ExpandableListView, which is the row to click. A match
	 * outside such a list ends in an exception when the climb leaves the view tree.
	 */
	static View row(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			while (!(v.getParent() instanceof ExpandableListView))
				v = (View) v.getParent();
			return v;
		}
		// Because the loop condition also tests ViewGroup, a non-matching leaf view just returns
		// null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View r = row(((ViewGroup) v).getChildAt(i), text);
			if (r != null)
				return r;
		}
		return null;
	}

	/** Opens the trip from the drawer's 行程 item, which the square's tag-type-7 tab adds. */
	StarTripContentActivity open(AppDriver app, String title) throws Exception {
		BoardActivity board = StartTest.start(app, new Intent(Intent.ACTION_MAIN));
		CheckInTest.login("2");
		app.waitFor(() -> SettingsTest.withText(board.findViewById(R.id.menu_list), "行程") != null, 5000);
		View item = SettingsTest.withText(board.findViewById(R.id.menu_list), "行程");
		// The label itself may not take clicks, so the loop climbs to the first ancestor that has
		// a click listener.
		while (!item.hasOnClickListeners())
			item = (View) item.getParent();
		item.performClick();
		// Waiting for the requested row, and not just the StubActivity, ensures the list has
		// loaded before the screenshot and the three-title check.
		app.waitFor(() -> AppDriver.find(app.screens, StubActivity.class) != null
				&& row(AppDriver.find(app.screens, StubActivity.class).getWindow().getDecorView(), title) != null, 5000);
		Activity list = AppDriver.find(app.screens, StubActivity.class);
		app.waitFor(() -> false, 200);
		AppDriver.png(list, new File("target/screens/tripvote-trips.png"));
		assertTrue(AppDriver.texts(list).toString(), AppDriver.texts(list).containsAll(java.util.Arrays.asList("【演出】北京演唱会", "【签售】新专辑签售会", "【访谈】电台访谈")));
		row(list.getWindow().getDecorView(), title).performClick();
		// The trip activity is returned only once its texts include the title, so callers get a
		// screen with content.
		app.waitFor(() -> app.top() instanceof StarTripContentActivity && AppDriver.texts(app.top()).toString().contains(title), 5000);
		return (StarTripContentActivity) app.top();
	}

	@Test
	public void aTripsRemindMeSetsAnAlarmForTheEventDay() throws Exception {
		AppDriver app = new AppDriver();
		StarTripContentActivity trip = open(app, "北京演唱会");
		// The list screen is still in screens and is checked for the gift word 鲜花.
		assertTrue(AppDriver.texts(AppDriver.find(app.screens, StubActivity.class)).toString().contains("鲜花"));
		app.waitFor(() -> trip.findViewById(R.id.received_gift_layout).isShown(), 3000);
		assertTrue(AppDriver.texts(trip).toString(), AppDriver.texts(trip).contains("工体，晚七点半开场"));
		// Opening the trip raised the viewCount of post 501 on the server to exactly 1.
		assertEquals(1, AppDriver.server.posts.stream().filter(p -> p.optInt("id") == 501 && p.optInt("viewCount") == 1).count());
		trip.findViewById(R.id.add_alarm).performClick();
		// The alarm is stored with the post id as its action, so the lookup by "501" finds the one
		// just added.
		AlarmEntity alarm = AppDB.getInstance().findAlarmByAction("501");
		assertEquals("北京演唱会", alarm.getTitle());
		// The reminder is set to 10:00 on the same calendar day as the post's sdDate; the next
		// assertion compares the two dates as yyyy-MM-dd.
		assertEquals("10:00", TimeUtil.getTime(alarm.getDate(), "HH:mm"));
		long event = AppDriver.server.posts.stream().filter(p -> p.optInt("id") == 501).findFirst().get().optLong("sdDate");
		assertEquals(TimeUtil.getTime(event, "yyyy-MM-dd"), TimeUtil.getTime(alarm.getDate(), "yyyy-MM-dd"));
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// The next scheduled trigger time equals the stored alarm date, so the database and
		// AlarmManager agree.
		assertEquals(alarm.getDate(), shadowOf(am).getNextScheduledAlarm().triggerAtTime);
		// Adding the alarm also brings AlarmAddActivity to the top.
		app.waitFor(() -> app.top() instanceof AlarmAddActivity, 3000);
		assertTrue(app.top() instanceof AlarmAddActivity);
		app.waitFor(() -> false, 200);
		AppDriver.png(trip, new File("target/screens/tripvote-trip.png"));
		assertEquals(trip.getString(R.string.has_add_alarm), ((TextView) trip.findViewById(R.id.add_alarm_text)).getText().toString());
	}

	@Test
	public void aTripsGiftSendersOpenAsAList() throws Exception {
		AppDriver app = new AppDriver();
		StarTripContentActivity trip = open(app, "北京演唱会");
		app.waitFor(() -> ((ViewGroup) trip.findViewById(R.id.sender_list)).getChildCount() > 0, 3000);
		trip.findViewById(R.id.giftsender_txt).performClick();
		app.waitFor(() -> app.top() instanceof UserListAcitvity && AppDriver.texts(app.top()).contains("小米粉"), 5000);
		assertTrue(AppDriver.texts(app.top()).toString(), AppDriver.texts(app.top()).containsAll(java.util.Arrays.asList("送礼的人", "小米粉", "3")));
		AppDriver.png(app.top(), new File("target/screens/tripvote-senders.png"));
	}

	@Test
	public void aTripsPictureOpensFullSizeAndIsReported() throws Exception {
		AppDriver app = new AppDriver();
		StarTripContentActivity trip = open(app, "新专辑签售会");
		android.widget.AdapterView<?> strip = trip.findViewById(R.id.pic_pager_layout);
		// The strip counts as shown when it has two children and the second child's picture has a
		// drawable.
		java.util.concurrent.Callable<Boolean> shown = () -> strip.getChildCount() == 2 && ((android.widget.ImageView) strip.getChildAt(1).findViewById(R.id.content_pic_item)).getDrawable() != null;
		app.waitFor(shown, 5000);
		assertTrue("the strip shows the trip's pictures", shown.call());
		AppDriver.png(trip, new File("target/screens/tripvote-trip-strip.png"));
		// Clicks position 1, the second picture, through the AdapterView without needing a real
		// row view.
		strip.performItemClick(null, 1, 1);
		// Done when the browse page's progress text exists and is no longer shown, which means the
		// picture load has ended.
		app.waitFor(() -> app.top() instanceof PictureBrowseActivity && app.top().findViewById(R.id.progresstxt) != null
				&& !app.top().findViewById(R.id.progresstxt).isShown(), 5000);
		PictureBrowseActivity pics = (PictureBrowseActivity) app.top();
		assertTrue(AppDriver.texts(pics).toString(), !AppDriver.texts(pics).contains(pics.getString(R.string.loadfail)));
		AppDriver.png(pics, new File("target/screens/tripvote-trip-picture.png"));
		pics.findViewById(R.id.report_layout).performClick();
		// Picks the first entry of the report dialog.
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		app.waitFor(() -> pics.getString(R.string.success).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals(pics.getString(R.string.success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		JSONObject post = AppDriver.server.posts.stream().filter(p -> p.optInt("id") == 502).findFirst().get();
		assertEquals(1, post.optInt("task"));
		// The report set task to 1 on post 502 and added user "2" as a reporter on its second
		// photo, the one that was opened.
		assertEquals("[\"2\"]", post.getJSONArray("photos").getJSONObject(1).getJSONArray("reporters").toString());
	}

	@Test
	public void aPastTripOffersNoReminder() throws Exception {
		AppDriver app = new AppDriver();
		StarTripContentActivity trip = open(app, "电台访谈");
		// A past trip hides add_alarm, and no alarm is stored for post 503.
		assertEquals(View.GONE, trip.findViewById(R.id.add_alarm).getVisibility());
		assertNull(AppDB.getInstance().findAlarmByAction("503"));
	}
}
