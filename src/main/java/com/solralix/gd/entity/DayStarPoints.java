/*
 * Groups one day's star points with its time, which Day.parseJSON takes from the date key;
 * getStarPoints recreates an empty list if the field was set to null.
 */
package com.solralix.gd.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DayStarPoints implements Serializable {

	private static final long serialVersionUID = 48875446L;
	private List<StarPoint> starPoints = new ArrayList<StarPoint>();
	private long time;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public List<StarPoint> getStarPoints() {
		if (starPoints == null) {
			starPoints = new ArrayList<StarPoint>();
		}
		return starPoints;
	}

	public void setStarPoints(List<StarPoint> starPoints) {
		this.starPoints = starPoints;
	}

}
