/*
 * Narrows a contact list to entries whose screen name contains the typed key, working on the
 * Filter worker thread. The last result is kept in curentList for the owning adapter to read from
 * its onFilterComplete callback.
 */
package com.solralix.gd.adapter;

import android.widget.Filter;

import com.solralix.gd.entity.SinaUserInfo;

import java.util.ArrayList;

public class ContactFilter extends Filter{
	/**
	 * 要过滤的Contact的list
	 */
	private ArrayList<SinaUserInfo> contacts;
	
	/**
	 * The last published result; it stays null until publishResults first runs.
	 */
	private ArrayList<SinaUserInfo> curentList;
	
	/**
	 * Matching is a case-sensitive substring test, so key "li" matches "alice" but not "Li". An
	 * empty key returns the contacts list itself, not a copy. setContacts must be called first.
	 */
	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		FilterResults filterResults = new FilterResults();
		
		String key = constraint.toString();
		ArrayList<SinaUserInfo> list;
		if (key != null && key.length() != 0) {
			list = new ArrayList<SinaUserInfo>();
			for (int i = 0; i < contacts.size(); i++) {
				SinaUserInfo current = contacts.get(i);
				if (current.getScreenName().contains(key.toString())) {
					list.add(current);
				}
			}
		}else {
			list = contacts;
		}
		
		filterResults.values = list;
		filterResults.count = list.size();
		
		return filterResults;
	}

	/**
	 * Results are only stored here for getCurentList; the adapter reads getCurentList from
	 * onFilterComplete.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void publishResults(CharSequence constraint,
			FilterResults results) {
		curentList = (ArrayList<SinaUserInfo>) results.values;
	}

	/**
	 * @param contacts the contacts to set
	 */
	public void setContacts(ArrayList<SinaUserInfo> contacts) {
		this.contacts = contacts;
	}

	/**
	 * @return the curentList
	 */
	public ArrayList<SinaUserInfo> getCurentList() {
		return curentList;
	}
}
