/*
 * Singleton data-access layer over a DB wrapper for four tables. rtb keeps a version per resource
 * name, dtb queues resource downloads with a dsta state, download_res stores DownloadItem rows,
 * and the sticker table takes raw inserts. getDBOInstance opens the database once, and
 * releaseInstance closes it so the next call reopens it. Most rtb and dtb calls share the static
 * resSelectionArgs array, writing the resource name into slot 0 just before each query or update.
 */
package com.solralix.gd.db;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.download.DownloadItem;
import com.solralix.gd.entity.AsyncRes;
import com.solralix.gd.utils.dLog;
import com.solralix.service.UIUpdateService;

import java.util.ArrayList;
import java.util.List;

public class DbOperator {
	/**
	 * Selection on the rn column; its single placeholder is filled from resSelectionArgs[0] by
	 * each caller.
	 */
	final static String resSelection = "rn=?";
	static String[] resSelectionArgs = {""};
	
	
	private static String LOGTAG = "dbo";
	
	private DB mDb;
	public static DbOperator instance;
	
	
	/**
	 * Inserts a row with rv -1 only when getResVersion reports -2 (no row). A second call for the
	 * same name then sees -1 and leaves the table unchanged.
	 */
	public void addResource(String rname){
		int ver = getResVersion(rname);
		
		if(ver==-2){
			ContentValues values = new ContentValues();
			values.put("rn", rname);
			values.put("rv", -1);
			mDb.insert("rtb", values);
			dLog.d(LOGTAG, "add res:"+rname);
		}
	}
	
	/**
	 * Updates rv on every row whose rn equals rname; when no row exists the update matches nothing
	 * and ret is 0.
	 */
	public void updateResVersion(String rname , int ver){
		resSelectionArgs[0]=rname;
		
		ContentValues values = new ContentValues();
		values.put("rv", ver);
		int ret = mDb.update("rtb", values, resSelection, resSelectionArgs);
		dLog.d(LOGTAG, "update ver of "+rname+" ver:"+ver+" ret:"+ret);
	}
	
	/**
	 * Returns rv of the first matching row, or -2 when the query yields no row; -2 is the sentinel
	 * addResource tests for, distinct from the -1 it stores.
	 */
	public int getResVersion(String rname){
		int ret = -2;
		
		resSelectionArgs[0]=rname;
		Cursor cursor = mDb.query("rtb", DBConfig.RES_PROJECTION, resSelection, resSelectionArgs, null);
		
		if(cursor!=null && cursor.getCount()>0){
			cursor.moveToFirst();
			ret = cursor.getInt(cursor.getColumnIndex("rv"));
		}
		if(cursor!=null){
			cursor.close();
		}
		cursor.close();
		dLog.d(LOGTAG, "get version of:"+rname+" ver:"+ret);
		return ret;
	}

	
	/**
	 * Upserts the download row for rname. An existing row is rewritten only when icon has a higher
	 * version: stored rv 3 and icon version 5 rewrites rv and ru and resets dsta to 0, while icon
	 * version 3 changes nothing. A missing row is inserted with dsta 0.
	 */
	public void addDownload(String rname , AsyncRes icon){
		
		resSelectionArgs[0]=rname;
		Cursor cursor = mDb.query("dtb", DBConfig.DOWNLOAD_PROJECTION, resSelection, resSelectionArgs, null);
		if(cursor!=null){
			
			if(cursor.getCount()>0){
				cursor.moveToFirst();				
				int ver = cursor.getInt(cursor.getColumnIndex("rv"));
				dLog.d(LOGTAG, rname+" current downloading version:"+ver+" newset:"+icon.getVersion());
				if(ver<icon.getVersion()){
					ContentValues values = new ContentValues();
					values.put("rv", icon.getVersion());
					values.put("ru",icon.getImageValue());
					values.put("dsta", 0);
					mDb.update("dtb", values, resSelection, resSelectionArgs);
					dLog.d(LOGTAG, "update download:"+rname+" ver:"+icon.getVersion()+" url:"+icon.getImageValue());
				}
			}else {
				ContentValues values = new ContentValues();
				values.put("rn", rname);
				values.put("rv", icon.getVersion());
				values.put("ru",icon.getImageValue());
				values.put("dsta", 0);
				dLog.d(LOGTAG, "add download:"+rname+" ver:"+icon.getVersion()+" url:"+icon.getImageValue());
				mDb.insert("dtb", values);
			}
			
		}
		// Runs whether or not a row changed, starting UIUpdateService only when it reports it is
		// not running.
		if(!UIUpdateService.isRunning()){
			Intent i = new Intent(SolraLixDragonApp.app, UIUpdateService.class);
			SolraLixDragonApp.app.startService(i);
		}
		cursor.close();
	}
	
	/**
	 * Collects rows whose dsta is neither 2 nor negative, each built by
	 * AsyncRes.fillByDownloadCursor; returns null rather than an empty list when nothing matches,
	 * so callers must check for null.
	 */
	public ArrayList<AsyncRes> getFiles2Download(){
		ArrayList<AsyncRes> files = new ArrayList<AsyncRes>();
		Cursor cursor = mDb.query("dtb", DBConfig.DOWNLOAD_PROJECTION, "dsta!=2 AND dsta>=0", null, null);
		if(cursor != null && cursor.getCount()>0){
			cursor.moveToFirst();
			do{
				AsyncRes file = AsyncRes.fillByDownloadCursor(cursor);
				files.add(file);
			}while(cursor.moveToNext());
			cursor.close();
		}
		else{
			cursor.close();
			files = null;
		}
		
		
		return files;
	}
	
	/**
	 * Sets dsta on the dtb row whose rn equals the file's image id; ret is the number of rows
	 * changed.
	 */
	public void recordDownloadState(AsyncRes file , int state ){
		
		ContentValues values = new ContentValues();
		values.put("dsta", state);
		resSelectionArgs[0] = file.getImageId();
		int ret = mDb.update("dtb", values, resSelection, resSelectionArgs);
		dLog.d(LOGTAG, "recordDownloadState"+ret);
	}
	
	
	
	/**
	 * Private so instances come only through getDBOInstance; it also assigns the static instance
	 * itself.
	 */
	private DbOperator() {
		
		openDatabase();
		instance = this;
	}
	
	/**
	 * Lazily creates the operator on first use and returns the same one until releaseInstance
	 * clears it.
	 */
	public static DbOperator getDBOInstance(){
		if(instance == null){
			instance = new DbOperator();
		}
		return instance;
	}
	
	private void openDatabase() {
		
		try {
			int tryCount = 0;
			// A single attempt is made (tryCount < 1); if the DB constructor throws, the exception
			// is printed and mDb stays null.
			while(mDb == null && tryCount<1){
				try {
					mDb = new DB();
					break;
				} catch (Exception e) {
					e.printStackTrace();
				}
				tryCount++;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Closes the database and drops the instance, so the next getDBOInstance builds a new operator
	 * and reopens the database.
	 */
	public static void releaseInstance(){
		if(instance!=null && instance.mDb != null)
			instance.mDb.close();
		instance=null;
	}
	
	public long insertImage(ContentValues values){
		return mDb.insert(StickerDbHelper.STICKER, values);
	}
	
	public int delete(){
		return mDb.deleteAll(StickerDbHelper.STICKER);
	}
	
	public long insertDownloadItem(DownloadItem downloadItem){
		ContentValues values = new ContentValues();
		values.put(DownloadConfig.COLUMN_FILENAME, downloadItem.getName());
		values.put(DownloadConfig.COLUMN_FILEPATH, downloadItem.getPath());
		values.put(DownloadConfig.COLUMN_DOWNLOAD_URL, downloadItem.getUrl());
		values.put(DownloadConfig.COLUMN_FILE_SUFFIX, downloadItem.getSuffix());
		values.put(DownloadConfig.COLUMN_UID, downloadItem.getUid());
		values.put(DownloadConfig.COLUMN_DOWNLOAD_STATUS, downloadItem.getDownloadStatus());
		values.put(DownloadConfig.COLUMN_FILE_LENGTH, downloadItem.getLength());
		values.put(DownloadConfig.COLUMN_FILE_TYPE, downloadItem.getType());
		values.put(DownloadConfig.COLUMN_TIME, downloadItem.getTime());
		values.put(DownloadConfig.COLUMN_PRICE, downloadItem.getPrice());
		values.put(DownloadConfig.COLUMN_MID, downloadItem.getMid());
		values.put(DownloadConfig.COLUMN_THUMBS, downloadItem.getThumbs());
	    
		return mDb.insert("download_res", values);
	}
	
	/**
	 * Counts download_res rows with exactly this URL by selecting only their ids; any exception is
	 * swallowed and yields 0, and finally closes the cursor.
	 */
	public int selectCountDownloadItemByUrl(String url){
		int count = 0;
		Cursor cursor = null;
		try {
			String whereClause = DownloadConfig.COLUMN_DOWNLOAD_URL + "=?";
			String[] args = {url};
			String sql = "select "+DownloadConfig._ID+" from download_res where "+whereClause;
			cursor = mDb.rawQuery(sql, args);
			if(cursor != null){
				count = cursor.getCount();
			}
		} catch (Exception e) {
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return count;
	}
	
	public long updateDownloadItem(int downloadStatus, String url){
		return 0;
	}
	
	public void deleteAllDownloadItem(){
		mDb.deleteAll("download_res");
	}
	
	/**
	 * Deletes only rows matching both the status and the uid, returning DB.delete's result.
	 */
	public int deleteDownloadItemsByStatus(int downloadStatus ,String uid){
		return mDb.delete("download_res", DownloadConfig.COLUMN_DOWNLOAD_STATUS+"=? and "+DownloadConfig.COLUMN_UID+"=?", new String[]{String.valueOf(downloadStatus),uid});
	}
	public long deleteDownloadItemByUrl(String url){
		return mDb.delete("download_res", DownloadConfig.COLUMN_DOWNLOAD_URL+"=?", new String[]{url});
	}
	

	/**
	 * Loads every download_res row with the given status into DownloadItem objects; the status int
	 * is concatenated into the SQL. If a column lookup throws, the exception is swallowed and the
	 * items read so far are returned.
	 */
	public List<DownloadItem> getdownloadItem(int downLoadStatus){
	    List<DownloadItem> itemList = new ArrayList<DownloadItem>();
		Cursor cursor = null;
		try {
			String sql = "select * from download_res where "+DownloadConfig.COLUMN_DOWNLOAD_STATUS + "="+downLoadStatus;
			cursor = mDb.rawQuery(sql, null);
			// moveToNext starts before the first row, so an empty result skips the loop and
			// returns an empty list.
			while (cursor != null && cursor.moveToNext()) {
				DownloadItem item = new DownloadItem();
				
				item.setDownloadStatus(cursor.getInt(cursor.getColumnIndexOrThrow(DownloadConfig.COLUMN_DOWNLOAD_STATUS)));
				item.setLength(cursor.getLong(cursor.getColumnIndexOrThrow(DownloadConfig.COLUMN_FILE_LENGTH)));
				item.setName(cursor.getString(cursor.getColumnIndexOrThrow(DownloadConfig.COLUMN_FILENAME)));
				item.setPath(cursor.getString(cursor.getColumnIndexOrThrow(DownloadConfig.COLUMN_FILEPATH)));
				item.setPrice(cursor.getInt(cursor.getColumnIndexOrThrow(DownloadConfig.COLUMN_PRICE)));
				item.setSuffix(cursor.getString(cursor.getColumnIndexOrThrow(DownloadConfig.COLUMN_FILE_SUFFIX)));
				item.setTime(cursor.getLong(cursor.getColumnIndexOrThrow(DownloadConfig.COLUMN_TIME)));
				item.setType(cursor.getInt(cursor.getColumnIndexOrThrow(DownloadConfig.COLUMN_FILE_TYPE)));
				item.setUid(cursor.getString(cursor.getColumnIndexOrThrow(DownloadConfig.COLUMN_UID)));
				item.setUrl(cursor.getString(cursor.getColumnIndexOrThrow(DownloadConfig.COLUMN_DOWNLOAD_URL)));
				item.setMid(cursor.getString(cursor.getColumnIndexOrThrow(DownloadConfig.COLUMN_MID)));
				item.setThumbs(cursor.getString(cursor.getColumnIndexOrThrow(DownloadConfig.COLUMN_THUMBS)));
				
				itemList.add(item);
			}
		} catch (Exception e) {
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return itemList;
	}

}
