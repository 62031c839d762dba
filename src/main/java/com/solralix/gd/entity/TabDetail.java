/*
 * Serializable record of one tab, holding its id, position, said, label, action URL and type, with
 * no parsing or other logic.
 */
package com.solralix.gd.entity;

import java.io.Serializable;

public class TabDetail implements Serializable {

	private static final long serialVersionUID = -69443494612195110L;

	private int id;
	private int index;
	private int said;
	private String tagName;
	private String actionUrl;
	/**
	 * Stays 1 until setTagType is called.
	 */
	private int tagType = 1;
	


	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Replaces a null label with an empty string and stores it, so later reads never see null;
	 * getActionUrl works the same way.
	 */
	public String getTagName() {
		if(tagName == null)
			tagName = "";
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public int getSaid() {
		return said;
	}

	public void setSaid(int said) {
		this.said = said;
	}


	public String getActionUrl() {
		if(actionUrl == null)
			actionUrl = "";
		return actionUrl;
	}

	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}

	public int getTagType() {
		return tagType;
	}

	public void setTagType(int tagType) {
		this.tagType = tagType;
	}
	
		
}
