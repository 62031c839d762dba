/*
 * Receives scheduled alarm broadcasts, looks up the stored alarm whose action matches the intent,
 * shows AlarmActivity when the broadcast arrives within one minute of the alarm's date, and
 * schedules the next occurrence for repeating alarm types. The PendingIntent for the next trigger
 * targets this same receiver with the same action, so each firing re-arms the chain.
 */
package com.solralix.gd;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solralix.gd.db.AppDB;
import com.solralix.gd.entity.AlarmEntity;
import com.solralix.gd.utils.AlarmUtils;
import com.solralix.gd.utils.dLog;

public class AlarmReceiver extends BroadcastReceiver {
	public static final String TAG = "AlarmReceiver";
	String action = "";
	
	public static final String KEY_ALARM_ACTION = "key_alarm_action";

	@Override
	public void onReceive(Context context, Intent intent) {
		action = intent.getAction();
		dLog.i(TAG, action);
		// Broadcasts whose action matches no stored alarm are ignored.
		AlarmEntity alarm = AppDB.getInstance().findAlarmByAction(action);
		if (alarm != null) {
			// The background flag is the negation of isTopActivity and tells AlarmActivity whether
			// dismissing should open BoardActivity.
			startAlarm(context, alarm,!NotifyBroadcastReceiver.isTopActivity(context));
		}
	}

	private  void startAlarm(Context context,
			AlarmEntity alarm,boolean isBackgound) {
		long currentTime = System.currentTimeMillis();
		long during = currentTime - alarm.getDate();
		// Delivery up to 60000 ms early or late shows the alarm; one delivered 90 seconds late
		// shows nothing but is still rescheduled below.
		if (Math.abs(during) < 1 * 60 * 1000) {// 误差1分钟，开始执行该次提醒
			Intent everyDayAlarmIntent = new Intent(context, AlarmActivity.class);
			// NEW_TASK is needed because a receiver's context has no activity task to start into.
			everyDayAlarmIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
			everyDayAlarmIntent.putExtra("alarm_entity", alarm);
			everyDayAlarmIntent.putExtra("background", isBackgound);
			context.startActivity(everyDayAlarmIntent);
		}
		// Rescheduling happens whether or not the screen was shown; alarm types not listed fall to
		// default and are not scheduled again.
		switch (alarm.getAlarmType()) {
		case AlarmEntity.ALARM_EVERY_DAY:
			// 每天重复
			Intent everyDayIntent = new Intent(context, AlarmReceiver.class);
			everyDayIntent.setAction(alarm.getAlarmAction());
			// Request code 0 with no flags: getBroadcast returns the existing PendingIntent for
			// the same action and component, or creates one.
			PendingIntent everyDaySender = PendingIntent.getBroadcast(
					context, 0, everyDayIntent, 0);
			AlarmUtils.setNextEveryDayAlarm(SolraLixDragonApp.app, alarm, everyDaySender);
			break;
		case AlarmEntity.ALARM_WORK_DAY:
			// 每周工作日
			Intent workDayIntent = new Intent(context, AlarmReceiver.class);
			workDayIntent.setAction(alarm.getAlarmAction());
			PendingIntent workDaySender = PendingIntent.getBroadcast(
					context, 0, workDayIntent, 0);
			AlarmUtils.setNextWorkDayAlarm(SolraLixDragonApp.app, alarm,workDaySender);
			break;
		case AlarmEntity.ALARM_REST_DAY:
			// 每周休息日
			Intent restDayIntent = new Intent(context, AlarmReceiver.class);
			restDayIntent.setAction(alarm.getAlarmAction());
			PendingIntent restDaySender = PendingIntent.getBroadcast(
					context, 0, restDayIntent, 0);
			AlarmUtils.setNextRestDayAlarm(SolraLixDragonApp.app, alarm,restDaySender);
			break;
		case AlarmEntity.ALARM_EVERY_WEEK:
			// 每周重复
			Intent nextWeekIntent = new Intent(context, AlarmReceiver.class);
			nextWeekIntent.setAction(alarm.getAlarmAction());
			PendingIntent nextWeekSender = PendingIntent.getBroadcast(
					context, 0, nextWeekIntent, 0);
			AlarmUtils.setNextWeekAlarm(SolraLixDragonApp.app, alarm,nextWeekSender);
			break;
		case AlarmEntity.ALARM_EVERY_MONTH:
			// 每月重复
			Intent monthIntent = new Intent(context, AlarmReceiver.class);
			monthIntent.setAction(alarm.getAlarmAction());
			PendingIntent monthSender = PendingIntent.getBroadcast(context,
					0, monthIntent, 0);
			AlarmUtils.setNextMonthAlarm(context, alarm, monthSender);
			break;
		case AlarmEntity.ALARM_EVERY_YEAR:
			// 每年重复
			Intent yearIntent = new Intent(context, AlarmReceiver.class);
			yearIntent.setAction(alarm.getAlarmAction());
			PendingIntent yearSender = PendingIntent.getBroadcast(context, 0,
					yearIntent, 0);
			AlarmUtils.setNextYearAlarm(context, alarm, yearSender);
			break;
		default:
			break;
		}
	}

}
