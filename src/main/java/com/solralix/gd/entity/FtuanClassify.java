/*
 * Serializable node of a category tree: each node carries its id, name, level, parent id and app
 * count, and links down to its child nodes through children, so a whole subtree serialises with
 * its root.
 */
package com.solralix.gd.entity;

import java.io.Serializable;
import java.util.List;

/** A node of the star category tree. */
public class FtuanClassify implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id, level, parentId, appCount;
	private String name;
	/**
	 * Starts as an empty list, so a leaf has no children rather than null until setChildren
	 * replaces the list.
	 */
	private List<FtuanClassify> children = new ArrayList<FtuanClassify>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public void setAppCount(int appCount) {
		this.appCount = appCount;
	}

	public List<FtuanClassify> getChildren() {
		return children;
	}

	public void setChildren(List<FtuanClassify> children) {
		this.children = children;
	}
}
