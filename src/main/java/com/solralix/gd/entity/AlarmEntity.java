/*
 * Holds one alarm's settings as a serializable bean. The string constants name a table and its
 * columns, and the int constants are the repeat codes kept in alarmType. The private fields are
 * read and written only through plain getters and setters. getDefalutAlarmEntity builds a fresh
 * every-day alarm with fixed defaults, so callers can start from it and override single fields.
 */
package com.solralix.gd.entity;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.utils.TimeUtil;

import java.io.Serializable;

public class AlarmEntity implements Serializable{
	public static final String ALARM_TABLE_NAME = "alarm_table";
	/**
	 * The constant on this line is spelled AlARM_KEY_UID, with a lowercase l, so references must
	 * use that exact name.
	 */
	public static final String AlARM_KEY_UID = "alarm_uid";
	public static final String ALARM_KEY_ACTION = "alarm_action";
	public static final String ALARM_KEY_TITLE = "alarm_title";
	public static final String ALARM_KEY_DATE = "alarm_date";
	public static final String ALARM_KEY_DELAY_TIME = "alarm_delay_time";
	public static final String ALARM_KEY_TYPE = "alarm_type";
	public static final String ALARM_KEY_SWITCHER = "alarm_switcher";
	public static final String ALARM_KEY_DATE_DETAIL = "alarm_date_detail";
	public static final String ALARM_KEY_EVENT_TYPE = "alarm_event_type";
	public static final String ALARM_KEY_RING_PATH = "alarm_ring_path";
	public static final String ALARM_KEY_RING_NAME = "alarm_ring_name";
	/**
	 * 不重复闹钟
	 */
	public static final int ALARM_NOT_REPEAT = 0;
	/**
	 * 每日闹钟
	 */
	public static final int ALARM_EVERY_DAY = 1;
	/**
	 * 工作日闹钟
	 */
	public static final int ALARM_WORK_DAY = 2;
	/**
	 * 休息日闹钟
	 */
	public static final int ALARM_REST_DAY = 3;
	/**
	 * 每周闹钟
	 */
	public static final int ALARM_EVERY_WEEK = 4;
	/**
	 * 每月闹钟
	 */
	public static final int ALARM_EVERY_MONTH = 5;
	/**
	 * 每年闹钟
	 */
	public static final int ALARM_EVERY_YEAR = 6;
	/**
	 * A fixed serialVersionUID keeps serialized alarms readable while the field set stays
	 * compatible; changing the value makes earlier serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 8307619066915426181L;
	/**
	 * 报警唯一标识，默认由"action_"加当前系统毫秒数组成
	 */
	private String alarmAction;
	/**
	 * 报警标题
	 */
	private String title;
	/**
	 * 报警时间点，和alarmType的值配合决定闹钟的触发时间
	 */
	private long date;
	/**
	 * 报警时间点需要往后推迟的时间，在不需要时置为0
	 */
	private long delay;
	/**
	 * 报警的重复类型（见上面的静态常量）
	 */
	private int alarmType;
	
	/**
	 * 决定是否进入报警
	 */
	private int switcher;
	
	/**
	 * 用于闹钟事件重复时间的描述介绍
	 */
	private String dateDetail;
	
	/**
	 * 用于标识事件的类型编号
	 */
	private int eventType;
	
	/**
	 * 铃声名与铃声路径
	 */
	private String ringName;
	private String ringPath;
	
	public String getRingName() {
		return ringName;
	}
	public void setRingName(String ringName) {
		this.ringName = ringName;
	}
	public String getRingPath() {
		return ringPath;
	}
	public void setRingPath(String ringPath) {
		this.ringPath = ringPath;
	}
	public String getDateDetail() {
		return dateDetail;
	}
	public void setDateDetail(String dateDetail) {
		this.dateDetail = dateDetail;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	/**
	 * Declared here after its accessors. Like every reference field it is null until set, and
	 * getDefalutAlarmEntity never sets it.
	 */
	private String uid;
	public String getAlarmAction() {
		return alarmAction;
	}
	public void setAlarmAction(String alarmAction) {
		this.alarmAction = alarmAction;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public long getDate() {
		return date;
	}
	public void setDate(long date) {
		this.date = date;
	}
	public long getDelay() {
		return delay;
	}
	public void setDelay(long delay) {
		this.delay = delay;
	}
	public int getAlarmType() {
		return alarmType;
	}
	public void setAlarmType(int alarmType) {
		this.alarmType = alarmType;
	}
	public int getSwitcher() {
		return switcher;
	}
	public void setSwitcher(int switcher) {
		this.switcher = switcher;
	}
	public int getEventType() {
		return eventType;
	}
	public void setEventType(int eventType) {
		this.eventType = eventType;
	}
	public static AlarmEntity getDefalutAlarmEntity(){
		// Builds a new entity on each call. The action is "action_" plus the current millis, e.g.
		// action_12345 at millis 12345, so two calls in the same millisecond produce equal action
		// strings.
		AlarmEntity alarmEntity = new AlarmEntity();
		alarmEntity.setAlarmAction("action_"+System.currentTimeMillis());
		// The instant comes from TimeUtil applied to the current millis and the clock string
		// 08:00:00; which moment that yields is decided inside TimeUtil, not here.
		alarmEntity.setDate(TimeUtil.getAlarmDefalutTime(System.currentTimeMillis(), "08:00:00"));
		alarmEntity.setAlarmType(ALARM_EVERY_DAY);
		alarmEntity.setDelay(0);
		alarmEntity.setEventType(10);
		alarmEntity.setSwitcher(0);
		// Needs SolraLixDragonApp.app to be set before this runs.
		alarmEntity.setTitle(SolraLixDragonApp.app.getString(R.string.alarm));
		// dateDetail and ringPath get empty strings rather than null, so a default entity has a
		// non-null value in every string field except uid.
		alarmEntity.setDateDetail("");
		alarmEntity.setRingName("Default");
		alarmEntity.setRingPath("");
		return alarmEntity;
	}
	
}
