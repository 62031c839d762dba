/*
 * Serializable bean filled only through setters, so it can be passed in a Bundle, as
 * StarTripFragment reads it under "webtab"; name and showName are kept apart, and getName is what
 * that fragment uses for its title and its request.
 */
package com.solralix.gd.entity;

import java.io.Serializable;

/** One tab of the star's square, from an icon's "details": its screen type, name and page url. */
public class WebTab implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id, said, pageTotal, tagtype;
	private String name, showName, url;

	public void setId(int id) {
		this.id = id;
	}

	public void setSaid(int said) {
		this.said = said;
	}

	public void setPageTotal(int pageTotal) {
		this.pageTotal = pageTotal;
	}

	public int getTagtype() {
		return tagtype;
	}

	public void setTagtype(int tagtype) {
		this.tagtype = tagtype;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
