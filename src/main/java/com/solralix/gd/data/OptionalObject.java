package com.solralix.gd.data;

import java.io.Serializable;

/** A list row that can be checked. */
public class OptionalObject implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Defaults to false, so new rows start unchecked.
	 */
	private boolean check;

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
