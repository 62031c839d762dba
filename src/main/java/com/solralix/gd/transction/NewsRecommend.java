/*
 * Works out, on background threads, whether the user should be offered the follow prompt or the
 * admin application, and reports each outcome to the Handler passed in as one of the int codes
 * below. request() checks the follow list only when metedataPid is "133", then applies the shared
 * admin test, isAdmin() combined with getAdminMemberMoreThanTen(). follow() sends the follow call
 * and, on success, applies the same test. Every request sends the static myuserid and token from
 * SolraLixDragonApp as they are at call time.
 */
package com.solralix.gd.transction;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.RecommendActivity;
import com.solralix.gd.entity.MyGroup;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsRecommend {
	
	Handler mHandler;
	
	public static final int SHOW_FOLLOW = 1;
	
	public static final int SHOW_APPLY_ADMIN = 2;
	
	public static final int HIDE_FOLLOW = 3;
	
	public static final int HIDE_APPLY_ADMIN = 4;
	
	public static final int REQUEST = 5;
	
	public static final int FOLLOW = 6;
	
	public static final int APPLY = 7;
	
	
	public static final int FOLLOW_FAILED = 5;
	
	
	public NewsRecommend(Handler mHandler) {
		this.mHandler = mHandler;
	}
	
	/**
	 * Runs off the calling thread and sends at most one message; none is sent once the follow
	 * check passes and the admin test fails.
	 */
	public void request(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (SolraLixDragonApp.metedataPid.equals("133")) {
					if (!getMyFollowList()) {
						Message msg = new Message();
						msg.what = SHOW_FOLLOW;
						mHandler.sendMessage(msg);
						
					}else {
						if (!isAdmin() && getAdminMemberMoreThanTen()) {
							mHandler.sendEmptyMessage(SHOW_APPLY_ADMIN);
						}
					}
				}else{
					if (!isAdmin() && getAdminMemberMoreThanTen()) {
						mHandler.sendEmptyMessage(SHOW_APPLY_ADMIN);
					}
				}
			}
		}).start();
	}
	
	
	/**
	 * True only when some appList entry's appId, as a string, equals Constants.PID; a null
	 * response, missing attachment or empty list gives false, which request() answers with
	 * SHOW_FOLLOW.
	 */
	private boolean getMyFollowList(){
		boolean found = true;
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = Constants.MYFOLLOW_FTUAN;
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildSpecialURL(
				paras, url), true, false);
		if (json != null){
			json = json.optJSONObject("attachment");
			if (json != null) {
				JSONArray jsonArray = json.optJSONArray("appList");
				if (jsonArray == null || jsonArray.length() <= 0) {
					return false;
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					MyGroup myGroup = new MyGroup();
					myGroup.fillThis(jsonArray.optJSONObject(i));
					if (Constants.PID.equals(String.valueOf(myGroup.getAppId()))) 
						return found;
				}
			}
		}
		return false;
	}
	
	/**
	 * Only the three rcode values below count as admin; every other value returns false.
	 */
	private boolean isAdmin(){
		int rcode = SolraLixDragonApp.user.getRcode();
		if ( rcode == 1999 || rcode == 1110 || rcode == 1100) {
			return true;
		}
		return false;
	}
	
	// true when the group has no super admin and fewer than ten admins
	private boolean getAdminMemberMoreThanTen(){
		boolean result = true;
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = Constants.APP_ADMIN_MEMBERS_URL;
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("sid", Constants.SID);
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(
				paras, url), true, false);
		// A failed request or missing users array leaves the list empty and this flag false, so
		// the method returns true, just as for a group with no admins.
		boolean hasSuperMan = false;
		List<UserInfo> users= new ArrayList<UserInfo>();
		if (json!=null) {
			JSONObject jsonObecjt=json.optJSONObject("attachment");
			if (jsonObecjt!=null) {
				JSONArray array= jsonObecjt.optJSONArray("users");
				if (array!=null && array.length()>0) {
					int len= array.length();
					for (int i = 0; i < len; i++) {
						UserInfo user = new UserInfo();
						user.fillThis(array.optJSONObject(i));
						users.add(user);
						if (user.getRcode() == 1999) {
							hasSuperMan = true;
						}
					}
				}
			}
		}
		// For example, nine users with no rcode of 1999 give true, while ten users, or any user
		// with 1999, give false.
		if (hasSuperMan || users.size() >= 10) {
			return false;
		}
		return result;
	}
	
	/**
	 * A null response or one without an attachment sends FOLLOW_FAILED; otherwise SHOW_APPLY_ADMIN
	 * when the admin test passes, else HIDE_FOLLOW.
	 */
	public void follow(final int appId){
		Thread attendThread = new Thread(new Runnable() {
			public void run() 
			{
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("uid",SolraLixDragonApp.myuserid);
				hashMap.put("token",SolraLixDragonApp.token);
				hashMap.put("fappid", Integer.toString(appId));
				JSONObject jsonObject = ServerStub.JSONRequest(ServerStub.buildSpecialURL(hashMap, Constants.ADD_ATTENTION), true, false);

				if (jsonObject != null) {
					JSONObject object  = jsonObject.optJSONObject("attachment");
					if (object != null) {
						if (!isAdmin() && getAdminMemberMoreThanTen()) {
							mHandler.sendEmptyMessage(SHOW_APPLY_ADMIN);
						}else {
							mHandler.sendEmptyMessage(HIDE_FOLLOW);
						}
					}else {
						mHandler.sendEmptyMessage(FOLLOW_FAILED);
					}
				}else {
					mHandler.sendEmptyMessage(FOLLOW_FAILED);
				}
			}
		});
		attendThread.start();
	}
	
	public void startApplyPage(Context context){
		Intent groupTransctionIntent = new Intent(context, RecommendActivity.class);
		groupTransctionIntent.putExtra("url", Constants.MANAGE_URL);
		// The extra holds the resource id as an int, not the resolved text.
		groupTransctionIntent.putExtra("title", R.string.group_transction);
		context.startActivity(groupTransctionIntent);
	}

}
