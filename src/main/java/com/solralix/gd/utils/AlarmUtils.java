/*
 * Schedules and cancels wake-up alarms that are broadcast to AlarmReceiver, each identified by its
 * action string, and computes fire times for repeating ones. The setNext methods move an entity's
 * stored date forward, arm the given PendingIntent for that time and save the date through AppDB
 * by action. getRestDay and getWorkDay choose a first time from now using TimeUtil's week-day
 * numbers.
 */
package com.solralix.gd.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.solralix.gd.AlarmReceiver;
import com.solralix.gd.db.AppDB;
import com.solralix.gd.entity.AlarmEntity;

import java.util.Calendar;

public class AlarmUtils {

	public static void setAlarm(Context context, AlarmEntity value) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction(value.getAlarmAction());
		// With request code 0 and flags 0 the PendingIntent is matched by component and action, so
		// cancleAlarm with the same action finds it, and setting the same action again replaces
		// the earlier alarm.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0,intent, 0);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarm.set(AlarmManager.RTC_WAKEUP, value.getDate(), sender);
	}
	
	public static void setNextEveryDayAlarm(Context context, AlarmEntity alarmEntity, PendingIntent sender){
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Calendar c = Calendar.getInstance();
		// Each step starts from the stored date, not from now, so the alarm keeps its clock time.
		c.setTimeInMillis(alarmEntity.getDate());
		c.add(Calendar.DATE, 1);
		alarm.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), sender);
		alarmEntity.setDate(c.getTimeInMillis());
		AppDB.getInstance().updateAlarmByAction(alarmEntity, alarmEntity.getAlarmAction());
	}
	
	public static void setNextRestDayAlarm(Context context, AlarmEntity alarmEntity, PendingIntent sender){
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		long nextRestTime = getNextRestTime(alarmEntity.getDate());

		alarm.set(AlarmManager.RTC_WAKEUP, nextRestTime, sender);
		alarmEntity.setDate(nextRestTime);
		AppDB.getInstance().updateAlarmByAction(alarmEntity, alarmEntity.getAlarmAction());
	}
	
	public static void setNextWorkDayAlarm(Context context, AlarmEntity alarmEntity, PendingIntent sender){
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		long nextWorkTime = getNextWorkTime(alarmEntity.getDate());

		alarm.set(AlarmManager.RTC_WAKEUP, nextWorkTime, sender);
		alarmEntity.setDate(nextWorkTime);
		AppDB.getInstance().updateAlarmByAction(alarmEntity, alarmEntity.getAlarmAction());
	}
	
	public static void setNextWeekAlarm(Context context, AlarmEntity alarmEntity, PendingIntent sender){
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(alarmEntity.getDate());
		// Adding to DAY_OF_WEEK moves the date forward whole days, rolling the month and year as
		// needed.
		c.add(Calendar.DAY_OF_WEEK, 7);
		alarm.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), sender);
		alarmEntity.setDate(c.getTimeInMillis());
		AppDB.getInstance().updateAlarmByAction(alarmEntity, alarmEntity.getAlarmAction());
	}
	
	public static void setNextMonthAlarm(Context context, AlarmEntity alarmEntity, PendingIntent sender){
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(alarmEntity.getDate());
		// Calendar clamps the day of month, so an alarm on the 31st of January moves to the last
		// day of February and continues from that day afterwards.
		c.add(Calendar.MONTH, 1);
		alarm.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), sender);
		alarmEntity.setDate(c.getTimeInMillis());
		AppDB.getInstance().updateAlarmByAction(alarmEntity, alarmEntity.getAlarmAction());
	}
	
	public static void setNextYearAlarm(Context context, AlarmEntity alarmEntity, PendingIntent sender){
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(alarmEntity.getDate());
		c.add(Calendar.YEAR, 1);
		alarm.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), sender);
		alarmEntity.setDate(c.getTimeInMillis());
		AppDB.getInstance().updateAlarmByAction(alarmEntity, alarmEntity.getAlarmAction());
	}
	
	public static void cancleAlarm(Context context, AlarmEntity value) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction(value.getAlarmAction());
		PendingIntent sender = PendingIntent.getBroadcast(context, 0,intent, 0);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(sender);
	}
	
	/**
	 * Rebuilds an Intent equal to the one setAlarm used, so that the matching PendingIntent is the
	 * one cancelled.
	 */
	public static void cancleAlarm(Context context, String action) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction(action);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0,intent, 0);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(sender);
	}
	
	/**
	 * hour and min only decide whether today's slot has passed; the result keeps the current hour,
	 * minute and seconds. Day 6 or 7 stays today until hour:min is reached, then moves 1 or 6
	 * days; any other day moves 6-cweek days, e.g. day 2 moves 4.
	 */
	public static long getRestDay(int hour, int min){
		int cweek = TimeUtil.getIntWeekDay(System.currentTimeMillis());
		Calendar c = Calendar.getInstance();
		int chour = c.get(Calendar.HOUR_OF_DAY);
		int cmin = c.get(Calendar.MINUTE);
		if (cweek == 6) {
			if (chour > hour) {
				c.add(Calendar.DAY_OF_WEEK, 1);
			}else if (chour == hour) {
				if (cmin >= min) {
					c.add(Calendar.DAY_OF_WEEK, 1);
				}
			}
		}else if (cweek == 7) {
			if (chour > hour) {
				c.add(Calendar.DAY_OF_WEEK, 6);
			}else if (chour == hour) {
				if (cmin >= min) {
					c.add(Calendar.DAY_OF_WEEK, 6);
				}
			}
		}
		else {
			c.add(Calendar.DAY_OF_WEEK, 6-cweek);
		}
		return c.getTimeInMillis();
	}
	
	/**
	 * Day 6 moves two days and day 7 one, with no time check; day 5 at or past hour:min moves
	 * three, any other day one, e.g. day 3 at 10:30 with hour 10, min 0 moves to tomorrow.
	 */
	public static long getWorkDay(int hour, int min){
		int cweek = TimeUtil.getIntWeekDay(System.currentTimeMillis());
		Calendar c = Calendar.getInstance();
		int chour = c.get(Calendar.HOUR_OF_DAY);
		int cmin = c.get(Calendar.MINUTE);
		if (cweek == 6) {
			c.add(Calendar.DAY_OF_WEEK, 2);
		}else if (cweek == 7) {
			c.add(Calendar.DAY_OF_WEEK, 1);
		}else if (cweek == 5) {
			if (chour > hour) {
				c.add(Calendar.DAY_OF_WEEK, 3);
			}else if (chour == hour) {
				if (cmin >= min) {
					c.add(Calendar.DAY_OF_WEEK, 3);
				}
			}
		}else {
			if (chour > hour) {
				c.add(Calendar.DAY_OF_WEEK, 1);
			}else if (chour == hour) {
				if (cmin >= min) {
					c.add(Calendar.DAY_OF_WEEK, 1);
				}
			}
		}
		return c.getTimeInMillis();
	}
	
	public static long getNextRestTime(long date){
		int cweek = TimeUtil.getIntWeekDay(date);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date);
		// Day 6 needs its own branch because 6-cweek would be 0; day 7 moves 6, others 6-cweek,
		// e.g. day 1 moves 5.
		if (cweek == 6) {
			c.add(Calendar.DAY_OF_WEEK, 1);
		}else if (cweek == 7) {
			c.add(Calendar.DAY_OF_WEEK, 6);
		}
		else {
			c.add(Calendar.DAY_OF_WEEK, 6-cweek);
		}
		return c.getTimeInMillis();
	}
	
	public static long getNextWorkTime(long date){
		int cweek = TimeUtil.getIntWeekDay(date);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date);
		// Always advances at least one day: three from day 5, two from day 6, one otherwise.
		if (cweek == 6) {
			c.add(Calendar.DAY_OF_WEEK, 2);
		}else if (cweek == 7) {
			c.add(Calendar.DAY_OF_WEEK, 1);
		}else if (cweek == 5) {
				c.add(Calendar.DAY_OF_WEEK, 3);
		}else {
				c.add(Calendar.DAY_OF_WEEK, 1);
		}
		return c.getTimeInMillis();
	}
}
