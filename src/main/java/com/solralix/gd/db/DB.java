/*
 * Opens the resource database file and creates its tables. It also exposes thin wrappers over
 * insert, update, delete and query that other code calls with its own table names and SQL. The
 * constructor is public and holds no shared instance, so each new DB() is a separate helper on the
 * same file. Schema version is 1 and onUpgrade does nothing.
 */
package com.solralix.gd.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solralix.gd.SolraLixDragonApp;

/**
 * Resource database behind DbOperator: tables rtb (resource versions), dtb (resource downloads),
 * sticker and download_res (download queue).
 */
public class DB extends SQLiteOpenHelper {

	public DB() {
		super(SolraLixDragonApp.app, "solralix_res.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// rn is UNIQUE in rtb and dtb. Inserting a second row with the same rn fails, and insert
		// then returns -1 instead of replacing the row.
		db.execSQL("CREATE TABLE rtb (_id INTEGER PRIMARY KEY,rn TEXT UNIQUE,rv INTEGER)");
		db.execSQL("CREATE TABLE dtb (_id INTEGER PRIMARY KEY,rn TEXT UNIQUE,rv INTEGER,ru TEXT,rg TEXT,"
				+ DBConfig.KEY_DOWNSTATE + " INTEGER," + DBConfig.KEY_EXT_STR + " TEXT)");
		// The sticker table's schema is defined by StickerDbHelper, but it is created here in the
		// same onCreate.
		StickerDbHelper.initStickerTable(db);
		db.execSQL("CREATE TABLE download_res (_id INTEGER PRIMARY KEY,"
				+ DownloadConfig.COLUMN_FILENAME + " TEXT," + DownloadConfig.COLUMN_FILEPATH + " TEXT,"
				+ DownloadConfig.COLUMN_DOWNLOAD_URL + " TEXT," + DownloadConfig.COLUMN_FILE_SUFFIX + " TEXT,"
				+ DownloadConfig.COLUMN_UID + " TEXT," + DownloadConfig.COLUMN_DOWNLOAD_STATUS + " INTEGER,"
				+ DownloadConfig.COLUMN_FILE_LENGTH + " INTEGER," + DownloadConfig.COLUMN_FILE_TYPE + " INTEGER,"
				+ DownloadConfig.COLUMN_TIME + " INTEGER," + DownloadConfig.COLUMN_PRICE + " INTEGER,"
				+ DownloadConfig.COLUMN_MID + " TEXT," + DownloadConfig.COLUMN_THUMBS + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns the new row id, or -1 if the insert failed.
	 */
	public long insert(String table, ContentValues values) {
		return getWritableDatabase().insert(table, null, values);
	}

	public int update(String table, ContentValues values, String where, String[] args) {
		return getWritableDatabase().update(table, values, where, args);
	}

	public int delete(String table, String where, String[] args) {
		return getWritableDatabase().delete(table, where, args);
	}

	/**
	 * A null where clause deletes every row; the return value is how many rows were removed.
	 */
	public int deleteAll(String table) {
		return delete(table, null, null);
	}

	/**
	 * Returns an open cursor that the caller must close; there is no group by or having.
	 */
	public Cursor query(String table, String[] columns, String where, String[] args, String orderBy) {
		return getReadableDatabase().query(table, columns, where, args, null, null, orderBy);
	}

	/**
	 * args fill the ? placeholders of sql in order; a null array is allowed when sql has none.
	 */
	public Cursor rawQuery(String sql, String[] args) {
		return getReadableDatabase().rawQuery(sql, args);
	}
}
