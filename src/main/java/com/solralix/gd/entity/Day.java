/*
 * Reads a star-point summary from the attachment of a JSON reply: a total, a point total and one
 * DayStarPoints per entry of the days array. Each day's date becomes that DayStarPoints' time, and
 * each element of its slms array is filled into a StarPoint. It follows the same steps as
 * Collects.parseJSON but builds StarPoint objects instead of files.
 */
package com.solralix.gd.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Day implements Serializable {

	private static final long serialVersionUID = 6656346L;
	private int total;
	private int totalpoint;
	private List<DayStarPoints> dayStarPoints = new ArrayList<DayStarPoints>();

	public int getTotalpoint() {
		return totalpoint;
	}

	public void setTotalpoint(int totalpoint) {
		this.totalpoint = totalpoint;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<DayStarPoints> getDayStarPoints() {
		if (dayStarPoints == null) {
			dayStarPoints = new ArrayList<DayStarPoints>();
		}
		return dayStarPoints;
	}

	public void setDayStarPoints(List<DayStarPoints> dayStarPoints) {
		this.dayStarPoints = dayStarPoints;
	}

	/**
	 * 解析 attachment 中的 total、totalpoint 以及 days 数组，
	 * 每一天含 date 和 slms 列表。
	 * 
	 * @param json
	 */
	public void parseJSON(JSONObject json) {
		// A null json or missing attachment leaves the fields unchanged. Days are appended, so a
		// second parse into the same object adds another copy of each day.
		JSONObject attachment = null;
		if (json != null) {
			attachment = json.optJSONObject("attachment");
		}
		if (attachment != null) {
			setTotal(attachment.optInt("total"));
			setTotalpoint(attachment.optInt("totalpoint"));
			JSONArray days = attachment.optJSONArray("days");
			if (days != null) {
				int len = days.length();
				for (int i = 0; i < len; i++) {
					JSONObject temp = days.optJSONObject(i);
					// A day with no slms array gives null and adds a day with no star points below.
					JSONArray slms = temp.optJSONArray("slms");
					DayStarPoints dsp = new DayStarPoints();
					dsp.setTime(temp.optLong("date"));
					for (int j = 0; slms != null && j < slms.length(); j++) {
						StarPoint starPoint = new StarPoint();
						starPoint.fillThis(slms.optJSONObject(j));
						dsp.getStarPoints().add(starPoint);
					}
					dayStarPoints.add(dsp);
				}
			}
		}
	}
}
