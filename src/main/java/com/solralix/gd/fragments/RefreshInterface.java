/*
 * Declares the refresh call that a fragment offers so other code can reload it.
 */
package com.solralix.gd.fragments;

public interface RefreshInterface {
	public void refresh();
}
