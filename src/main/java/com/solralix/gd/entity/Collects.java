/*
 * Reads a collection summary from the attachment object of a JSON reply: a total, a point total
 * and a list of days, each with a date and its files. parseJSON builds one DayCollects per entry
 * of the days array and fills its files from that entry's slms array, marking every file as liked.
 */
package com.solralix.gd.entity;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Collects implements Serializable {

	private static final long serialVersionUID = 453567723L;
	private int total;
	private int totalpoint;
	private List<DayCollects> dayCollects = new ArrayList<DayCollects>();

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getTotalpoint() {
		return totalpoint;
	}

	public void setTotalpoint(int totalpoint) {
		this.totalpoint = totalpoint;
	}

	public List<DayCollects> getDayCollects() {
		if (dayCollects == null) {
			dayCollects = new ArrayList<DayCollects>();
		}
		return dayCollects;
	}

	public void setDayCollects(List<DayCollects> dayCollects) {
		this.dayCollects = dayCollects;
	}

	/**
	 * A null json or a missing attachment leaves the object unchanged. Days are appended to
	 * dayCollects, so parsing twice into one object lists each day twice.
	 */
	public void parseJSON(JSONObject json) {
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
					// A day entry without an slms array makes slms null and adds a day with no
					// files below.
					JSONArray slms = temp.optJSONArray("slms");
					DayCollects dc = new DayCollects();
					dc.setDate(temp.optLong("date"));
					for (int j = 0; slms != null && j < slms.length(); j++) {
						XFile file = new XFile();
						file.fillAtom(slms.optJSONObject(j));
						file.setLike(true);
						dc.getFiles().add(file);
					}
					dayCollects.add(dc);
				}
			}
		}
	}
}
