package com.solralix.gd.entity;

/** A page of posts with the reply's status and the paging total. */
public class StarPointList extends ArrayList<StarPoint> {
	private static final long serialVersionUID = 1L;
	/**
	 * The paging total comes from the inherited getTotal.
	 */
	private int status;

	public void setStatus(int status) {
		this.status = status;
	}
}
