/*
 * Moves account data between AppDB and the static user fields of SolraLixDragonApp.
 * initAccoutFromDb loads the active account's uid, token and profile. updateAcountInfoToDb saves a
 * profile with the current token.
 */
package com.solralix.local;

import android.database.Cursor;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.db.AppDB;
import com.solralix.gd.entity.ShowUserInfo;

public class UserInfoSp {

	public static final String KEY_LOGIN_TYPE = "login_type";
	public static final int LOGIN_TYPE_SINA = 1;
	public static final int LOGIN_TYPE_RENREN = 2;
	public static final int LOGIN_TYPE_QQ = 3;
	public static final int LOGIN_TYPE_FB = 7;
	public static final int LOGIN_TYPE_TW = 8;

	public static void initAccountForTest() {
	}

	/**
	 * 初始话用户信息
	 */
	public static void initAccoutFromDb() {
		Cursor cursor = null;
		try {
			cursor = AppDB.getInstance().getActiviteUserInfo();
			// With several rows, each one overwrites the fields, so the last row's values remain.
			// A null cursor skips the loop.
			while (cursor != null && cursor.moveToNext()) {
				String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
				String token = cursor.getString(cursor.getColumnIndexOrThrow("token"));
				SolraLixDragonApp.myuserid = uid;
				SolraLixDragonApp.token = token;
				AppDB.fillUserInfoByCursor(SolraLixDragonApp.user, cursor);
			}
		} catch (Exception e) {
		} finally {
			// Runs after both normal and failed reads, so the cursor is closed either way.
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	public static void updateAcountInfoToDb(ShowUserInfo userInfo) {
		boolean exist = AppDB.getInstance().selectUserInfoByUid(userInfo.getId());
		// Active status is cleared for every stored account before this user's row is inserted or
		// updated.
		AppDB.getInstance().clearAllActiveStatus();
		if(!exist){
			AppDB.getInstance().insertIntoAccountTable(userInfo,SolraLixDragonApp.token);
		}else{
			AppDB.getInstance().updateUserInfoByUid(userInfo,SolraLixDragonApp.token);
		}
	}


}
