/*
 * Exposes the sticker table of the StickerDbHelper database through a content URI in two forms:
 * the table URI, and the table URI followed by a numeric id. The helper is created lazily by
 * openDb on the first query, insert, delete or update rather than in onCreate. Query and delete
 * switch on the matched form and throw IllegalArgumentException for any other URI, while insert
 * accepts any URI and always writes to the same table. Successful inserts and every delete notify
 * observers through the content resolver.
 */
package com.solralix.gd.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.solralix.gd.db.StickerDbHelper;

import java.util.HashMap;

public class StickerProvider extends ContentProvider {
	public static final int STICKER = 100;
	public static final int STICKER_ADID = 101;
	public static final String AUTHORITY = "com.solralix.gd.provider";
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/sticker");
	private StickerDbHelper dbHelper;

	private static final UriMatcher sUriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	static {
		sUriMatcher.addURI(AUTHORITY, "sticker", STICKER);
		// The # wildcard matches only a numeric last segment, so "sticker/abc" falls to NO_MATCH.
		sUriMatcher.addURI(AUTHORITY, "sticker/#", STICKER_ADID);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Builds the helper on first use; later calls reuse the same instance.
	 */
	private void openDb() {
		if (dbHelper == null) {
			dbHelper = new StickerDbHelper(getContext());
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		openDb();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c;
		switch (sUriMatcher.match(uri)) {
		case STICKER:

			// selectionArgs must hold exactly three values, in order: the aid, the row offset and
			// the row count, because SQLite reads "limit a,b" as offset then count; projection,
			// selection and sortOrder are ignored here. For example {"7","20","10"} returns rows
			// 21 to 30 for aid 7.
			String sql = "select * from sticker where aid=? limit ?,? ";
			c = db.rawQuery(sql, selectionArgs);
			break;

		case STICKER_ADID:
			// The caller's selection and arguments are applied as given; the id in the URI is not
			// added to the query. Only this branch registers a notification URI on the cursor.
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("sticker");
			HashMap<String,String>stickerProjectionMap=new HashMap<String, String>();
			stickerProjectionMap.put("adid", "adid");
			// The projection map lists only the adid column.
			qb.setProjectionMap(stickerProjectionMap);
			c = qb.query(db, projection, selection, selectionArgs, null, null,
					null);
			c.setNotificationUri(getContext().getContentResolver(), uri);
			break;
		default:
			throw new IllegalArgumentException("Uri error! " + uri);
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		openDb();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// "adid" is the null-column hack, so empty values still insert a row with adid null;
		// insert returns -1 on failure, which yields a null URI and no notification.
		long rowId = db.insert("sticker", "adid", values);
		Uri newUri = null;
		if (rowId > 0) {
			newUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(newUri, null);
		}

		return newUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		openDb();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case STICKER:
			count = db.delete("sticker", selection, selectionArgs);
			break;
		case STICKER_ADID:
			// parseId reads the numeric last segment, which is then written into the where clause
			// to match the adid column.
			long id = ContentUris.parseId(uri);
			count = db.delete("sticker", "adid="
					+ id, null);
			break;
		default:
			throw new IllegalArgumentException("error URI " + uri);
		}

		// Observers are notified on the URI as given, even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		openDb();
		// Opens the helper but changes nothing and always reports 0 rows.
		return 0;
	}

}
