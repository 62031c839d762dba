/*
 * SQLiteOpenHelper for the solralix_sticker.db file, holding one sticker table whose text columns
 * and image BLOB match StickerConfig.
 */
package com.solralix.gd.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StickerDbHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "solralix_sticker.db";
	private static final int DATABASE_VERSION = 1;
	
	public static final String STICKER = "sticker";

	
	
	public StickerDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Exceptions from table creation are swallowed, so a failed CREATE leaves the database
		// open without the sticker table.
		try {
			initStickerTable(db);
		} catch (Exception e) {
		}	
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops and recreates the table on any version change, discarding every stored sticker.
		db.execSQL("DROP TABLE IF EXISTS " + STICKER);
		initStickerTable(db);
	}
	
	
	static void initStickerTable(SQLiteDatabase db) {
		String createTb = "CREATE TABLE " + STICKER
				+ " (_id INTEGER PRIMARY KEY,"
				+ "aid TEXT,"
				+ "adid TEXT,"
				+ "mid TEXT,"
				+ "suffix TEXT,"
				+ "original TEXT,"
				+ "thumbnails TEXT,"
				+ "image BLOB);";
		
		db.execSQL(createTb);
	}

}
