/*
 * Robolectric tests that drive the app through AppDriver, which tracks the screens started,
 * settles finished ones and runs the services the app asks for. The first two tests check alarms
 * end to end: how many are stored in AppDB, the times scheduled with the shadowed AlarmManager,
 * and the screen that opens when a scheduled PendingIntent is sent. The other two check that
 * reminder and notice-type settings survive reopening their screens. The helpers add, scheduled
 * and pickTime are shared by the tests, and each test builds a new AppDriver before it touches
 * screens.
 */
package com.solralix.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solralix.gd.db.AppDB;
import com.solralix.gd.entity.AlarmEntity;
import com.solralix.gd.fragments.AlarmListFragment;
import com.solralix.gd.utils.TimeUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.List;

/** An alarm added from the alarm list rings at its time. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlarmTest {

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	/**
	 * Clicks the list's add button and waits up to 3 s for AlarmAddActivity to become the top
	 * screen. It then fills in hour, minute and title and saves. waitFor returns quietly on
	 * timeout, so if the add screen never shows, the cast below fails instead. The add screen is
	 * returned so the caller can check whether saving finished it.
	 */
	static AlarmAddActivity add(AppDriver app, StubActivity list, String hh, String mm, String title) throws Exception {
		list.findViewById(R.id.add_alarm).performClick();
		app.waitFor(() -> app.top() instanceof AlarmAddActivity, 3000);
		AlarmAddActivity add = (AlarmAddActivity) app.top();
		((TextView) add.findViewById(R.id.add_alarm_hour)).setText(hh);
		((TextView) add.findViewById(R.id.add_alarm_min)).setText(mm);
		((TextView) add.findViewById(R.id.alarm_title)).setText(title);
		add.findViewById(R.id.alarm_save).performClick();
		// A popup close button appears only in some layouts after saving, so it is clicked only
		// when the view exists.
		if (add.findViewById(R.id.close_pop) != null)
			add.findViewById(R.id.close_pop).performClick();
		return add;
	}

	@Test
	public void anAlarmSetForATimeRingsAtThatTime() throws Exception {
		SolraLixDragonApp.user.setId("2");
		// the host's default network has no type name (a phone's has) and its player knows no media
		android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED, 1, 0, true, android.net.NetworkInfo.State.CONNECTED);
		// With the type name set, AppDriver.device leaves this network as it is, because it
		// renames only an active network whose name is null.
		org.robolectric.util.ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		// Every data source the player opens reports a 60000 ms duration and no preparation delay,
		// so playing a ring can start.
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
		shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		AppDriver app = new AppDriver();
		Intent alarmListIntent = new Intent(RuntimeEnvironment.getApplication(), StubActivity.class)
				.putExtra("bundle", new Bundle()).putExtra("fragmentclass", AlarmListFragment.class);
		StubActivity list = app.launch(StubActivity.class, alarmListIntent);
		while (System.currentTimeMillis() % 60000 > 45000) // the next minute is at least 15 s ahead when the alarm is saved
			Thread.sleep(500);
		// Example: at 12:00:30, at is "12:01" and later is "12:04". The alarm falls on the start
		// of the next minute, between about 15 and 60 s ahead.
		long now = System.currentTimeMillis();
		// Both values are "HH:mm". substring(0, 2) gives the hour and substring(3) gives the
		// minute when they are passed to add.
		String at = TimeUtil.getTime(now + 60000, "HH:mm"), later = TimeUtil.getTime(now + 240000, "HH:mm");
		// This baseline lets the later count checks ignore alarms already in the database.
		int stored = AppDB.getInstance().getAlarms().size();
		// 00:00 is expected to be rejected as a past time. The add screen must stay open and the
		// alarm count must not change.
		AlarmAddActivity bad = add(app, list, "00", "00", "past");
		assertTrue(!bad.isFinishing());
		assertEquals(stored, AppDB.getInstance().getAlarms().size());
		// Back closes the rejected add screen, so the next add starts from the list again.
		app.back();
		add(app, list, at.substring(0, 2), at.substring(3), "演唱会");
		add(app, list, later.substring(0, 2), later.substring(3), "签售");
		// A fresh list screen reads the alarms again. The test waits for the later title, which
		// was saved last.
		StubActivity again = app.launch(StubActivity.class, alarmListIntent);
		app.waitFor(() -> AppDriver.texts(again).contains("签售"), 3000);
		List<String> shown = AppDriver.texts(again);
		assertTrue(shown.toString(), shown.contains("演唱会") && shown.contains("签售"));
		// A condition that is never true makes waitFor idle the looper for about 300 ms, so the
		// list is laid out before it is drawn to PNG.
		app.waitFor(() -> false, 300);
		AppDriver.png(again, new File("target/screens/tripvote-alarms.png"));
		// The loop finds the first alarm by its title and keeps the last match. If no alarm has
		// that title, concert stays null and the schedule lookup below throws.
		AlarmEntity concert = null;
		for (AlarmEntity a : AppDB.getInstance().getAlarms())
			if (a.getTitle().equals("演唱会"))
				concert = a;
		assertEquals(stored + 2, AppDB.getInstance().getAlarms().size());
		// the app reads the wall clock: the alarm is due within the minute, when the broadcast comes
		ShadowAlarmManager.ScheduledAlarm first = scheduled(concert.getAlarmAction());
		assertEquals(concert.getDate(), first.triggerAtTime);
		assertNull(AppDriver.find(app.screens, AlarmActivity.class));
		// Sending the PendingIntent delivers the broadcast as the alarm would. waitFor's startNext
		// then launches whatever activity the app started in response.
		first.operation.send();
		app.waitFor(() -> AppDriver.find(app.screens, AlarmActivity.class) != null, 3000);
		AlarmActivity ring = AppDriver.find(app.screens, AlarmActivity.class);
		assertTrue(AppDriver.texts(ring).contains("演唱会"));
		app.waitFor(() -> false, 300);
		AppDriver.png(ring, new File("target/screens/tripvote-ring.png"));
	}

	/**
	 * Returns the first alarm on the shadowed AlarmManager whose PendingIntent carries an intent
	 * with this action, or null if none matches.
	 */
	static ShadowAlarmManager.ScheduledAlarm scheduled(String action) {
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (action.equals(shadowOf(a.operation).getSavedIntent().getAction()))
				return a;
		return null;
	}

	@Test
	public void bootReArmsSwitchedOnAlarmsAndADailyOneMovesToTheNextDay() throws Exception {
		// Both alarms are one hour ahead, so neither is in the past when the boot receiver runs.
		long at = System.currentTimeMillis() + 3600000;
		for (String action : new String[] { "boot_on", "boot_off" }) {
			AlarmEntity a = new AlarmEntity();
			a.setAlarmAction(action);
			a.setAlarmType(1);
			a.setDate(at);
			a.setDelay(0L);
			a.setSwitcher(action.equals("boot_on") ? 1 : 0);
			a.setTitle(action);
			a.setRingName("Default");
			a.setRingPath("");
			AppDB.getInstance().addAlarm(a);
		}
		// The receiver is called directly with BOOT_COMPLETED, with no broadcast queue in between.
		new com.solralix.service.BootReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Only alarms with switcher 1 may be scheduled again.
		assertNull(scheduled("boot_off"));
		scheduled("boot_on").operation.send();
		// Firing the switched-on alarm should rewrite its stored date. The test waits until the
		// date differs from at.
		new AppDriver().waitFor(() -> AppDB.getInstance().findAlarmByAction("boot_on").getDate() != at, 3000);
		// 86400000 ms is 24 h. If at is now plus 1 h, both the stored date and the new trigger
		// must be now plus 25 h.
		assertEquals(at + 86400000L, AppDB.getInstance().findAlarmByAction("boot_on").getDate());
		assertEquals(at + 86400000L, scheduled("boot_on").triggerAtTime);
	}

	@Test
	public void pushReminderSettingsAreKeptPerUser() throws Exception {
		SolraLixDragonApp.myuserid = "2";
		SolraLixDragonApp.user.setId("2");
		AppDriver app = new AppDriver();
		RemindSettingActivity set = app.launch(RemindSettingActivity.class, new Intent());
		android.widget.CheckBox news = (android.widget.CheckBox) set.findViewById(R.id.getnews_check), sound = (android.widget.CheckBox) set.findViewById(R.id.sound_check);
		// The starting sound state is unknown, so the test records it and expects the opposite
		// after one toggle.
		boolean was = sound.isChecked();
		sound.performClick();
		// The news box is ticked first if needed, so the single click below always leaves it
		// unticked whatever its starting state. With news off, the sound box must no longer be
		// shown.
		if (!news.isChecked())
			news.performClick();
		news.performClick();
		assertTrue(!sound.isShown() && !news.isChecked());
		// A new instance of the settings screen must read back the saved states, not the widgets'
		// in-memory ones.
		RemindSettingActivity again = app.launch(RemindSettingActivity.class, new Intent());
		assertEquals(!was, ((android.widget.CheckBox) again.findViewById(R.id.sound_check)).isChecked());
		assertTrue(!((android.widget.CheckBox) again.findViewById(R.id.getnews_check)).isChecked());
		((View) FanGroupTest.find(again.getWindow().getDecorView(), "提醒时段").getParent()).performClick();
		// The remind-time row sits inside a clickable parent, which is why the parent of the found
		// label is clicked.
		app.waitFor(() -> app.top() instanceof RemindTimeActivity, 3000);
		RemindTimeActivity time = (RemindTimeActivity) app.top();
		// After the all-day box is clicked, the start-time row must be shown and must come before
		// the end-time row.
		time.findViewById(R.id.remind_allday_check).performClick();
		List<String> rows = AppDriver.texts(time);
		assertTrue(rows.toString(), rows.indexOf("开始时间") >= 0 && rows.indexOf("开始时间") < rows.indexOf("结束时间"));
		// A window from 22:00 to 08:30 ends before it starts. Save must show a dialog saying the
		// end time must be later than the start.
		pickTime(time, R.id.start_time, 22, 0);
		pickTime(time, R.id.finish_time, 8, 30);
		time.findViewById(R.id.time_save).performClick();
		assertEquals("结束时间要晚于开始时间", shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getMessage());
		// With 23:30 the window is valid, so saving shows a toast saying it was saved.
		pickTime(time, R.id.finish_time, 23, 30);
		time.findViewById(R.id.time_save).performClick();
		assertEquals("保存成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		((View) FanGroupTest.find(again.getWindow().getDecorView(), "提醒时段").getParent()).performClick();
		// Opening the time screen again gives a new instance, so the test waits for a top screen
		// other than the one above.
		app.waitFor(() -> app.top() != time, 3000);
		rows = AppDriver.texts(app.top());
		// Each saved time must appear right after its label, for example "22:00" right after the
		// start label.
		assertTrue(rows.toString(), rows.indexOf("22:00") == rows.indexOf("开始时间") + 1 && rows.indexOf("23:30") == rows.indexOf("结束时间") + 1);
		AppDriver.png(app.top(), new File("target/screens/tripvote-remind-time.png"));
		AppDriver.png(again, new File("target/screens/tripvote-remind.png"));
	}

	@Test
	public void noticeTypesAllUntickedAndSavedOpenAgain() throws Exception {
		SolraLixDragonApp.myuserid = "2";
		SolraLixDragonApp.user.setId("2");
		AppDriver app = new AppDriver();
		RemindSettingActivity set = app.launch(RemindSettingActivity.class, new Intent());
		set.findViewById(R.id.type_relative).performClick();
		app.waitFor(() -> app.top() instanceof ClassifiedInfoActivity, 3000);
		ClassifiedInfoActivity types = (ClassifiedInfoActivity) app.top();
		// Only ticked boxes are clicked, so each of the seven ends unticked, including the
		// all-settings box.
		for (int id : new int[] { R.id.private_letter_check, R.id.attention_check, R.id.comment_check, R.id.news_check,
				R.id.group_chat_check, R.id.system_check, R.id.all_settings_check })
			if (((android.widget.CheckBox) types.findViewById(id)).isChecked())
				types.findViewById(id).performClick();
		types.findViewById(R.id.type_save).performClick();
		app.back();
		set.findViewById(R.id.type_relative).performClick();
		// The second open must be a new ClassifiedInfoActivity, so its boxes come from saved
		// state.
		app.waitFor(() -> app.top() != types && app.top() instanceof ClassifiedInfoActivity, 3000);
		assertTrue("the types open again, none ticked", !((android.widget.CheckBox) app.top().findViewById(R.id.all_settings_check)).isChecked());
	}

	/**
	 * Clicks the row, takes the latest dialog as a TimePickerDialog, sets hour and minute, and
	 * confirms with the positive button. If the row opens some other dialog, the cast fails.
	 */
	static void pickTime(android.app.Activity a, int row, int h, int m) {
		a.findViewById(row).performClick();
		android.app.TimePickerDialog d = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		d.updateTime(h, m);
		d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
