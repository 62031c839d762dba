/*
 * Pairs one UserInfo with the checked flag it inherits, so a user list can record which rows are
 * ticked.
 */
package com.solralix.gd.data;

import com.solralix.gd.entity.UserInfo;

/** A checkable user row. */
public class OptionalUser extends OptionalObject {
	private static final long serialVersionUID = 1L;
	private UserInfo user;

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}
}
