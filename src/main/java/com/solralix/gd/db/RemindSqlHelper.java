package com.solralix.gd.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solralix.gd.entity.RemindEntity;

public class RemindSqlHelper extends SQLiteOpenHelper{
	
	private static String DATABASE_NAME = "solralix_remind.db";
	private static int VERSION = 4;
	
	public RemindSqlHelper(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		initRemindtable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + RemindEntity.DATABASE_TABLE);
		initRemindtable(db);
	}
	
	public void  initRemindtable(SQLiteDatabase db){
		//create table
		String remindTable = "CREATE TABLE " + RemindEntity.DATABASE_TABLE + " ( _id INTEGER PRIMARY KEY,"+
		RemindEntity.USERID + " varchar(15) NOT NULL,"+
		RemindEntity.APPID + " varchar(15) NOT NULL," + 
		RemindEntity.NEWS_CHECK + " INTEGER,"+
		RemindEntity.SOUND + " INTEGER,"+
		RemindEntity.VIBRACTOR + " INTEGER,"+
		RemindEntity.REMINDALLDAY + " INTEGER,"+
		RemindEntity.START_TIME + " TEXT," +
		RemindEntity.FINISH_TIME + " TEXT," +
		RemindEntity.REMIND_TYPE + " TEXT)";
		db.execSQL(remindTable);
	}
	
}
