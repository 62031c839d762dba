package com.solralix.gd.entity;

/** One group of the comment list (hot or latest) with its comments. */
public class CommentDate {
	private String title;
	private boolean hasData;
	/**
	 * Live list: callers may fill it in place or swap it with setComments.
	 */
	private ArrayList<Comment> comments = new ArrayList<Comment>();

	public void setTitle(String title) {
		this.title = title;
	}

	public void setHasData(boolean hasData) {
		this.hasData = hasData;
	}

	public ArrayList<Comment> getComments() {
		return comments;
	}

	public void setComments(ArrayList<Comment> comments) {
		this.comments = comments;
	}
}
