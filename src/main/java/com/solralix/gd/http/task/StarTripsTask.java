/*
 * Fetches the star trip points for one month and groups them by day for the listener.
 * doInBackground builds the request, switching to the app-id URL builder when an appId was given,
 * parses the points and calls groupByDateMonth, which fills the result list with one single-entry
 * map per day. onPostExecute passes the list to the listener if one is set; onError is not called
 * anywhere in this class.
 */
package com.solralix.gd.http.task;

import android.text.TextUtils;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.entity.StarPoint;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class StarTripsTask extends AsyncTask<Void, Void, List<HashMap<Integer, List<StarPoint>>>>{

	private String date;
	private String tag;
	private String appId;
	public interface StarTipsListener{
		void onPostStarTips(List<HashMap<Integer, List<StarPoint>>> starTrips);
		void onError();
	}
	/**
	 * Leaves appId null, so doInBackground takes the plain buildURL path.
	 */
	public StarTripsTask(String date, String tag, StarTipsListener listener){
		this.date = date;
		this.tag = tag;
		this.listener = listener;
	}
	public StarTripsTask(String date, String tag, StarTipsListener listener, String appId){
		this.date = date;
		this.tag = tag;
		this.listener = listener;
		this.appId = appId;
	}
	
	@Override
	protected List<HashMap<Integer, List<StarPoint>>> doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("pmtfs", "300-250");
		paras.put("mmtfs", "300-250");
		paras.put("vmtfs", "300-250");
		paras.put("tag", tag);
		paras.put("date", date);
		List<HashMap<Integer, List<StarPoint>>> starTrips = new ArrayList<HashMap<Integer, List<StarPoint>>>();
		String url;
		if(TextUtils.isEmpty(appId)){
			url = ServerStub.buildURL(paras, Constants.STAR_TRIP_URL);
		}else{
			url = ServerStub.buildAppIdURL(paras, Constants.STAR_TRIP_URL, appId);
		}
		JSONObject json = ServerStub.JSONRequest(url, true, false);
		// A null response leaves this list empty, so the listener receives an empty list rather
		// than an error.
		List<StarPoint> points = new ArrayList<StarPoint>();
		if(json != null){
			points = StarPoint.parseSPJSON(json);
		}
		groupByDateMonth(starTrips, points);
		return starTrips;
	}
	
	@Override
	protected void onPostExecute(List<HashMap<Integer, List<StarPoint>>> result) {
		super.onPostExecute(result);
		if(listener != null)
			listener.onPostStarTips(result);
	}
	

	/**
	 * The points are reversed first. When date equals the current month in yyyy-MM form, index
	 * becomes the position of the first point whose getIntDay value is today's or later, and the
	 * list is rotated so that point comes first; otherwise index stays 0 and the order is kept.
	 * Example: reversed points with day values 1, 3, 5, 7, 9 and today 6 give index 3 and the
	 * order 7, 9, 1, 3, 5.
	 */
	private void groupByDateMonth(List<HashMap<Integer, List<StarPoint>>> starTrips, List<StarPoint> points){
		String currentStr = TimeUtil.getNowTime("yyyy-MM");
		int index = 0;
		HashMap<Integer, List<StarPoint>> map;
		// Reverses the parsed list in place before any indexing, so index refers to the reversed
		// order.
		Collections.reverse(points);
		if(currentStr.equals(date)){
			for (int i = 0; i < points.size(); i++) {
				StarPoint point = points.get(i);
				
				int today = TimeUtil.getIntDay(System.currentTimeMillis());
				int day = TimeUtil.getIntDay(point.getSdDate());
				
				// If no point qualifies, index stays 0 and no rotation happens.
				if(day >= today){
					index = i;
					break;
				}
			}
		}
		List<StarPoint> sortSp = new ArrayList<StarPoint>();
		sortSp.addAll(points.subList(index, points.size()));
		sortSp.addAll(points.subList(0, index));
		
		// LinkedHashMap keeps keys in order of first appearance in the rotated list, so days come
		// out in that order; only the key set is used later.
		Map<String, StarPoint> groups = new LinkedHashMap<String, StarPoint>();
		for (StarPoint point : sortSp) {
			String key = TimeUtil.timeStamp2Date(String.valueOf(point.getSdDate()));
			if (!groups.containsKey(key)) {
				groups.put(key, point);
			}
		}
		for (String key : groups.keySet()) {
			List<StarPoint> sps = new ArrayList<StarPoint>();
			// Each key rescans the whole list, so the cost grows with days times points.
			for (StarPoint point : sortSp) {
				if(key.equals(TimeUtil.timeStamp2Date(String.valueOf(point.getSdDate())))){
					sps.add(point);
				}
			}
			map = new HashMap<Integer, List<StarPoint>>();
			// Each day's points are reversed again, restoring their parsed order within that day.
			Collections.reverse(sps);
			// The map key is the integer parsed from the date string starting at its ninth
			// character; a shorter or non-numeric tail there would throw.
			map.put(Integer.parseInt(key.substring(8)), sps);
			starTrips.add(map);
		}
	}
	
	private StarTipsListener listener;
}
