/*
 * Serializable holder of one day's collected XFile list and that day's date as a long; files
 * starts empty and grows through getFiles, as there is no setter.
 */
package com.solralix.gd.entity;

import java.io.Serializable;

/** The favourites collected on one day. */
public class DayCollects implements Serializable {
	private static final long serialVersionUID = 1L;
	private long date;
	private ArrayList<XFile> files = new ArrayList<XFile>();

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public ArrayList<XFile> getFiles() {
		return files;
	}
}
