/*
 * Manages the app's own SQLite file, with three tables: saved login accounts, groups each user
 * pinned to the top, and alarms. One process-wide instance is built from the application context;
 * every method opens the database per call through getReadableDatabase or getWritableDatabase.
 * Account writes always mark the row active. To keep a single active account, callers need to run
 * clearAllActiveStatus before insertIntoAccountTable or updateUserInfoByUid. Row objects are
 * mapped to and from ContentValues by accountValues and alarmValues, and read back by
 * fillUserInfoByCursor and queryAlarms.
 */
package com.solralix.gd.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.data.TopGroupData;
import com.solralix.gd.entity.AlarmEntity;
import com.solralix.gd.entity.ShowUserInfo;

import java.util.ArrayList;
import java.util.List;

import static com.solralix.gd.db.AppDbTable.*;
import static com.solralix.gd.entity.AlarmEntity.*;

public class AppDB extends SQLiteOpenHelper {

	/**
	 * Lazily created in getInstance; the synchronized method keeps two threads from creating two
	 * helpers for the same file.
	 */
	private static AppDB instance;

	private AppDB() {
		// Schema version 1 with an empty onUpgrade: raising the version would run no migration,
		// and the existing tables would stay as they are.
		super(SolraLixDragonApp.app, "solralix_app.db", null, 1);
	}

	public static synchronized AppDB getInstance() {
		if (instance == null) {
			instance = new AppDB();
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_USER_TABLE_INFO);
		db.execSQL(CREATE_TOP_GROUP_TABLE);
		// The alarm table is built inline from the AlarmEntity key constants. Its columns must
		// match those read back in queryAlarms, or getColumnIndexOrThrow will throw there.
		db.execSQL("CREATE TABLE " + ALARM_TABLE_NAME + " (_id INTEGER PRIMARY KEY," + AlARM_KEY_UID + " TEXT,"
				+ ALARM_KEY_ACTION + " TEXT," + ALARM_KEY_TITLE + " TEXT," + ALARM_KEY_DATE + " INTEGER,"
				+ ALARM_KEY_DELAY_TIME + " INTEGER," + ALARM_KEY_TYPE + " INTEGER," + ALARM_KEY_SWITCHER + " INTEGER,"
				+ ALARM_KEY_DATE_DETAIL + " TEXT," + ALARM_KEY_EVENT_TYPE + " INTEGER," + ALARM_KEY_RING_PATH + " TEXT,"
				+ ALARM_KEY_RING_NAME + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Reports whether at least one row matches, by running the full query and checking the
	 * cursor's row count; the cursor is closed before returning.
	 */
	private boolean exists(String table, String where, String... args) {
		Cursor c = getReadableDatabase().query(table, null, where, args, null, null, null);
		boolean ret = c.getCount() > 0;
		c.close();
		return ret;
	}

	// accounts

	public Cursor getActiviteUserInfo() {
		// Returns an open cursor over the rows flagged active; the caller must close it.
		return getReadableDatabase().query(ACCOUNTNUM_INFO_TABLE, null, ACTIVE_USER + "=1", null, null, null, null);
	}

	/**
	 * The cursor must already be on a row. getColumnIndexOrThrow throws IllegalArgumentException
	 * if any of these columns is missing from the cursor, e.g. one made from a projection.
	 */
	public static void fillUserInfoByCursor(ShowUserInfo u, Cursor c) {
		u.setId(c.getString(c.getColumnIndexOrThrow(COLUMN_UID)));
		u.setToken(c.getString(c.getColumnIndexOrThrow(TOKEN)));
		u.setNickname(c.getString(c.getColumnIndexOrThrow(NICK)));
		u.setSign(c.getString(c.getColumnIndexOrThrow(SIGN)));
		u.setHeadimage(c.getString(c.getColumnIndexOrThrow(HEADFACE)));
		u.setBackpic(c.getString(c.getColumnIndexOrThrow(BACKPIC)));
		u.setAddress(c.getString(c.getColumnIndexOrThrow(ADDRESS)));
		u.setScore(c.getInt(c.getColumnIndexOrThrow(SCORE)));
		u.setGender(c.getInt(c.getColumnIndexOrThrow(GENDER)));
		u.setVip(c.getInt(c.getColumnIndexOrThrow(VIP)));
		u.setUser_level(c.getInt(c.getColumnIndexOrThrow(LEVEL)));
		u.setRcode(c.getInt(c.getColumnIndexOrThrow(RECODE)));
		u.setVipLevel(c.getInt(c.getColumnIndexOrThrow(VIPLEVEL)));
		u.setXcoinRank(c.getInt(c.getColumnIndexOrThrow(XCOINRANK)));
		u.setXcoinRest(c.getInt(c.getColumnIndexOrThrow(XCOINREST)));
		u.setHasRegist(c.getInt(c.getColumnIndexOrThrow(LOGIN_STATUS)));
		u.setLoginType(c.getInt(c.getColumnIndexOrThrow(LOGIN_TYPE)));
		u.setActive(c.getInt(c.getColumnIndexOrThrow(ACTIVE_USER)));
		u.setQqExpire(c.getLong(c.getColumnIndexOrThrow(QQEXPIRE)));
		u.setRenrenExpire(c.getLong(c.getColumnIndexOrThrow(RENRENEXPIRE)));
	}

	private static ContentValues accountValues(ShowUserInfo u, String token) {
		ContentValues v = new ContentValues();
		v.put(COLUMN_UID, u.getId());
		v.put(TOKEN, token);
		v.put(NICK, u.getNickname());
		v.put(SIGN, u.getSign());
		v.put(HEADFACE, u.getHeadimage());
		v.put(BACKPIC, u.getBackpic());
		v.put(ADDRESS, u.getAddress());
		v.put(SCORE, u.getScore());
		v.put(GENDER, u.getGender());
		v.put(VIP, u.getVip());
		v.put(LEVEL, u.getUser_level());
		v.put(RECODE, u.getRcode());
		v.put(VIPLEVEL, u.getVipLevel());
		v.put(XCOINRANK, u.getXcoinRank());
		v.put(XCOINREST, u.getXcoinRest());
		v.put(LOGIN_STATUS, u.getHasRegist());
		v.put(LOGIN_TYPE, u.getLoginType());
		// Every insert or update through this helper sets the row active, whatever the
		// ShowUserInfo says.
		v.put(ACTIVE_USER, 1);
		v.put(QQEXPIRE, u.getQqExpire());
		v.put(RENRENEXPIRE, u.getRenrenExpire());
		return v;
	}

	public void insertIntoAccountTable(ShowUserInfo u, String token) {
		getWritableDatabase().insert(ACCOUNTNUM_INFO_TABLE, null, accountValues(u, token));
	}

	public void updateUserInfoByUid(ShowUserInfo u, String token) {
		// Matches on uid and overwrites every column, including the token passed in and the active
		// flag.
		getWritableDatabase().update(ACCOUNTNUM_INFO_TABLE, accountValues(u, token), COLUMN_UID + "=?", new String[]{u.getId()});
	}

	public boolean selectUserInfoByUid(String uid) {
		return exists(ACCOUNTNUM_INFO_TABLE, COLUMN_UID + "=?", uid);
	}

	public void clearAllActiveStatus() {
		ContentValues v = new ContentValues();
		v.put(ACTIVE_USER, 0);
		// A null where clause clears the active flag on every account row.
		getWritableDatabase().update(ACCOUNTNUM_INFO_TABLE, v, null, null);
	}

	public boolean checkLoginStatusUser(int status) {
		return exists(ACCOUNTNUM_INFO_TABLE, LOGIN_STATUS + "=?", String.valueOf(status));
	}

	public List<ShowUserInfo> selectAccountNumsInfo() {
		List<ShowUserInfo> list = new ArrayList<ShowUserInfo>();
		// Only accounts with login status 1, ordered by _id so they come back in insertion order.
		Cursor c = getReadableDatabase().query(ACCOUNTNUM_INFO_TABLE, null, LOGIN_STATUS + "=1", null, null, null, _ID);
		while (c.moveToNext()) {
			ShowUserInfo u = new ShowUserInfo();
			fillUserInfoByCursor(u, c);
			list.add(u);
		}
		c.close();
		return list;
	}

	public void deleteAccountInfo(String uid) {
		getWritableDatabase().delete(ACCOUNTNUM_INFO_TABLE, COLUMN_UID + "=?", new String[]{uid});
	}

	// pinned groups

	public void insertTopGroup(int appid, String uid) {
		ContentValues v = new ContentValues();
		v.put(COLUMN_UID, uid);
		v.put(COLUMN_PID, appid);
		v.put(TOP_TIME, System.currentTimeMillis());
		// With CONFLICT_REPLACE, a row that breaks a uniqueness rule of the table replaces the old
		// one. Re-pinning then refreshes TOP_TIME instead of failing.
		getWritableDatabase().insertWithOnConflict(USER_TOPGROUP_TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void deleteTopGroup(int appid, String uid) {
		getWritableDatabase().delete(USER_TOPGROUP_TABLE, COLUMN_PID + "=? AND " + COLUMN_UID + "=?",
				new String[]{String.valueOf(appid), uid});
	}

	public List<TopGroupData> getTopGroupByUid(String uid) {
		List<TopGroupData> list = new ArrayList<TopGroupData>();
		Cursor c = getReadableDatabase().query(USER_TOPGROUP_TABLE, new String[]{COLUMN_PID}, COLUMN_UID + "=?",
				new String[]{uid}, null, null, TOP_TIME);
		while (c.moveToNext()) {
			TopGroupData d = new TopGroupData();
			d.setAppId(c.getInt(0));
			list.add(d);
		}
		c.close();
		return list;
	}

	// alarms

	private static ContentValues alarmValues(AlarmEntity a) {
		ContentValues v = new ContentValues();
		v.put(AlARM_KEY_UID, a.getUid());
		v.put(ALARM_KEY_ACTION, a.getAlarmAction());
		v.put(ALARM_KEY_TITLE, a.getTitle());
		v.put(ALARM_KEY_DATE, a.getDate());
		v.put(ALARM_KEY_DELAY_TIME, a.getDelay());
		v.put(ALARM_KEY_TYPE, a.getAlarmType());
		v.put(ALARM_KEY_SWITCHER, a.getSwitcher());
		v.put(ALARM_KEY_DATE_DETAIL, a.getDateDetail());
		v.put(ALARM_KEY_EVENT_TYPE, a.getEventType());
		v.put(ALARM_KEY_RING_PATH, a.getRingPath());
		v.put(ALARM_KEY_RING_NAME, a.getRingName());
		return v;
	}

	/**
	 * With a null where and no args, every alarm row is returned, in no set order.
	 */
	private List<AlarmEntity> queryAlarms(String where, String... args) {
		List<AlarmEntity> list = new ArrayList<AlarmEntity>();
		Cursor c = getReadableDatabase().query(ALARM_TABLE_NAME, null, where, args, null, null, null);
		while (c.moveToNext()) {
			AlarmEntity a = new AlarmEntity();
			a.setUid(c.getString(c.getColumnIndexOrThrow(AlARM_KEY_UID)));
			a.setAlarmAction(c.getString(c.getColumnIndexOrThrow(ALARM_KEY_ACTION)));
			a.setTitle(c.getString(c.getColumnIndexOrThrow(ALARM_KEY_TITLE)));
			a.setDate(c.getLong(c.getColumnIndexOrThrow(ALARM_KEY_DATE)));
			a.setDelay(c.getLong(c.getColumnIndexOrThrow(ALARM_KEY_DELAY_TIME)));
			a.setAlarmType(c.getInt(c.getColumnIndexOrThrow(ALARM_KEY_TYPE)));
			a.setSwitcher(c.getInt(c.getColumnIndexOrThrow(ALARM_KEY_SWITCHER)));
			a.setDateDetail(c.getString(c.getColumnIndexOrThrow(ALARM_KEY_DATE_DETAIL)));
			a.setEventType(c.getInt(c.getColumnIndexOrThrow(ALARM_KEY_EVENT_TYPE)));
			a.setRingPath(c.getString(c.getColumnIndexOrThrow(ALARM_KEY_RING_PATH)));
			a.setRingName(c.getString(c.getColumnIndexOrThrow(ALARM_KEY_RING_NAME)));
			list.add(a);
		}
		c.close();
		return list;
	}

	public void addAlarm(AlarmEntity a) {
		getWritableDatabase().insert(ALARM_TABLE_NAME, null, alarmValues(a));
	}

	public void updateAlarmByAction(AlarmEntity a, String action) {
		// All columns are overwritten from a, including the action itself. If a's action differs
		// from the one passed in, the row is found under the new action afterwards.
		getWritableDatabase().update(ALARM_TABLE_NAME, alarmValues(a), ALARM_KEY_ACTION + "=?", new String[]{action});
	}

	public void deleteAlarmByAction(String action) {
		getWritableDatabase().delete(ALARM_TABLE_NAME, ALARM_KEY_ACTION + "=?", new String[]{action});
	}

	public AlarmEntity findAlarmByAction(String action) {
		// If several rows share the action, only the first one the query returns is used; no match
		// gives null.
		List<AlarmEntity> list = queryAlarms(ALARM_KEY_ACTION + "=?", action);
		return list.isEmpty() ? null : list.get(0);
	}

	public List<AlarmEntity> getAlarms() {
		return queryAlarms(null);
	}
}
