package com.solralix.gd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solralix.gd.entity.RemindEntity;
import com.solralix.gd.utils.dLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class RemindSqlManager {
	
	private RemindSqlHelper sqlHelper;
	private static RemindSqlManager remindManager;
	
	public static RemindSqlManager getInstance(Context con) {
		if (remindManager == null) {
			remindManager = new RemindSqlManager(con);
		}
		return remindManager;
	}
	
	private RemindSqlManager(Context con){
		sqlHelper = new RemindSqlHelper(con);
	}
	
	
	public RemindEntity selectRemindTable(String userID, String appid){
		SQLiteDatabase db = sqlHelper.getWritableDatabase();
		String sql = "select * from " + RemindEntity.DATABASE_TABLE + " where "+RemindEntity.USERID+" =? and "+ RemindEntity.APPID+" =?";
		RemindEntity mRemindEntity = new RemindEntity();
		Cursor cursor = db.rawQuery(sql, new String[]{userID,appid});
		while (cursor!=null&&cursor.moveToNext()) {
			mRemindEntity.setUserID(cursor.getString(cursor.getColumnIndexOrThrow(RemindEntity.USERID)));
			mRemindEntity.setAPPID(cursor.getString(cursor.getColumnIndexOrThrow(RemindEntity.APPID)));
			mRemindEntity.setNews_check(cursor.getInt(cursor.getColumnIndexOrThrow(RemindEntity.NEWS_CHECK)));
			mRemindEntity.setSound(cursor.getInt(cursor.getColumnIndexOrThrow(RemindEntity.SOUND)));
			mRemindEntity.setVibractor(cursor.getInt(cursor.getColumnIndexOrThrow(RemindEntity.VIBRACTOR)));
			mRemindEntity.setStarttime(cursor.getString(cursor.getColumnIndexOrThrow(RemindEntity.START_TIME)));
			mRemindEntity.setFinishtime(cursor.getString(cursor.getColumnIndexOrThrow(RemindEntity.FINISH_TIME)));
			mRemindEntity.setRemindAllDay(cursor.getInt(cursor.getColumnIndexOrThrow(RemindEntity.REMINDALLDAY)));

			ArrayList<String> types = new ArrayList<String>();
			String str = cursor.getString(cursor.getColumnIndexOrThrow(RemindEntity.REMIND_TYPE));
			char [] data = str.toCharArray();
			for (int i = 0; i < data.length; i++) {
				types.add(""+data[i]);
			}
			mRemindEntity.setRemind_type(types);
		}
		if (db!=null) {
			db.close();
		}
		cursor.close();
		
		return mRemindEntity;
	}
	
	public void initUser(String userID, String appid){
		boolean hasThisUser =false;
		SQLiteDatabase db = sqlHelper.getWritableDatabase();
		String sql = "select * from " + RemindEntity.DATABASE_TABLE + " where "+RemindEntity.USERID+"=? and "+ RemindEntity.APPID+"=?";
		dLog.d("sql", "sql:"+sql);
		Cursor cursor = db.rawQuery(sql, new String[]{userID,appid});
		while (cursor!=null&&cursor.moveToNext()) {
			if (cursor.getCount()>0) {
				cursor.close();
				return;
			}
		}
		if (!hasThisUser) {
			RemindEntity remind = RemindEntity.getInstance(userID, appid);
			insertIntoRemindTable(remind);
		}
		cursor.close();
		if (db != null) {
			db.close();
		}
	}
	
	public long insertIntoRemindTable(RemindEntity remindEntity){
		SQLiteDatabase db = sqlHelper.getWritableDatabase();

		StringBuffer remindtypeStr = new StringBuffer();
		ContentValues cv = new ContentValues();
		cv.put(RemindEntity.USERID, remindEntity.getUserID());
		cv.put(RemindEntity.APPID, remindEntity.getAPPID());
		cv.put(RemindEntity.NEWS_CHECK, remindEntity.getNews_check());
		cv.put(RemindEntity.SOUND, remindEntity.getSound());
		cv.put(RemindEntity.VIBRACTOR, remindEntity.getVibractor());
		cv.put(RemindEntity.START_TIME, remindEntity.getStarttime());
		cv.put(RemindEntity.FINISH_TIME, remindEntity.getFinishtime());
		cv.put(RemindEntity.REMINDALLDAY, remindEntity.getRemindAllDay());
		ArrayList<String> remindtypes = new ArrayList<String>();
		remindtypes.addAll(remindEntity.getRemind_type());
		for (String string : remindtypes) {
			remindtypeStr.append(string);
		}
		cv.put(RemindEntity.REMIND_TYPE, remindtypeStr.toString());
		
		long id = db.insert(RemindEntity.DATABASE_TABLE, null, cv);
		if (db != null) {
			db.close();
		}
		return id;
	}
	
	public long updateRemindTable(HashMap<String, Object> updateRemindData, String userID, String appID){
		SQLiteDatabase db = sqlHelper.getWritableDatabase();
		StringBuffer remindtypeStr = new StringBuffer();
		ContentValues cv = new ContentValues();
		Iterator<String> itor = updateRemindData.keySet().iterator();
		while (itor.hasNext()) {
			String key = itor.next();
			if (key.equals(RemindEntity.REMIND_TYPE)) {
				ArrayList<String> remindtypes = new ArrayList<String>();
				remindtypes.addAll((ArrayList<String>)updateRemindData.get(key));
				for (String string : remindtypes) {
					remindtypeStr.append(string);
				}
				cv.put(key, remindtypeStr.toString());
			}else {
				cv.put(key, updateRemindData.get(key).toString());
			}
		}
		long counts = db.update(RemindEntity.DATABASE_TABLE, cv, RemindEntity.USERID+ " =?  and "+RemindEntity.APPID+" =?", new String[]{userID,appID});
		if (db != null) {
			db.close();
		}
		return counts;
	}
	
	public int deleteRemindTable(String userID, String appid){
		SQLiteDatabase db = sqlHelper.getWritableDatabase();
		int counts = db.delete(RemindEntity.DATABASE_TABLE, RemindEntity.USERID+"=? and "+RemindEntity.APPID+" =?", new String[]{userID+"",appid});
		if (db != null) {
			db.close();
		}
		return counts;
	}
}
