/*
 * Turns a ranking response into a list of UserModel by reading the array at attachment.singers.
 * One overload parses raw text and the other takes an already parsed object; both return a new
 * list that may be empty.
 */
package com.solralix.snake.entity;

import com.solralix.gd.utils.dLog;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingerRankData implements Serializable {

	public static final String TAG = "SingerRankData";

	private static final long serialVersionUID = -191810665726777171L;

	public static ArrayList<UserModel> getSingersRank(String data) {
		ArrayList<UserModel> singers = new ArrayList<UserModel>();

		// Only the JSONObject constructor can throw here, since every later read uses opt methods;
		// for malformed text the exception is printed and the empty list is returned.
		try {
			JSONObject topObj = new JSONObject(data);

			JSONObject attObj = topObj.optJSONObject("attachment");
			if (attObj != null) {
				
				JSONArray singersAry = attObj.optJSONArray("singers");
				if (singersAry!=null&&singersAry.length()>0) {
					for(int i=0; i < singersAry.length(); i++){
						// An element that is not an object yields null here, and fillThis then
						// only logs, so a default UserModel is still added and the list length
						// equals the array length.
						JSONObject object=singersAry.optJSONObject(i);
						UserModel singer=new UserModel();
						singer.fillThis(object);
						singers.add(singer);
					}
				} else {
					dLog.d(TAG, "singer rank is null");
				}
			}

		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		return singers;
	}

	public static ArrayList<UserModel> getSingersRank(JSONObject topObj) {
		ArrayList<UserModel> singers = new ArrayList<UserModel>();

		// A null topObj or a missing attachment returns the empty list without logging; only a
		// missing or empty singers array writes the log line.
		if (topObj != null) {			
			JSONObject attObj = topObj.optJSONObject("attachment");
			if (attObj != null) {				
				JSONArray singersAry = attObj.optJSONArray("singers");
				if (singersAry!=null&&singersAry.length()>0) {
					for(int i=0; i < singersAry.length(); i++){
						JSONObject object=singersAry.optJSONObject(i);
						UserModel singer=new UserModel();
						singer.fillThis(object);
						singers.add(singer);
					}
				} else {
					dLog.d(TAG, "singer rank is null");
				}
			}
		}

		return singers;
	}

}
