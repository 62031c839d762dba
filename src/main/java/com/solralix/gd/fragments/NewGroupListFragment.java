package com.solralix.gd.fragments;

import android.os.Bundle;

/** The main app's group tab: the group list with "ismain" set, i.e. the groups of every followed app. */
public class NewGroupListFragment extends GroupListFragment {

	/**
	 * Returns the subclass; GroupListFragment.newInstance would build the base class. The args are
	 * passed as given.
	 */
	public static NewGroupListFragment newInstance(Bundle args) {
		NewGroupListFragment f = new NewGroupListFragment();
		f.setArguments(args);
		return f;
	}
}
