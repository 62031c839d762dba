package com.solralix.gd.entity;

import java.util.List;

/**
 * The app's list: a java.util.ArrayList that also keeps the server's paging total and, for
 * timeline columns, the summed item height.
 */
public class ArrayList<E> extends java.util.ArrayList<E> {
	private static final long serialVersionUID = 1L;
	/**
	 * Both stay 0 until set.
	 */
	private int total, height;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/** A new list with the items of list in reverse order; list is left as it is. */
	public static <T> ArrayList<T> reverse(List<T> list) {
		ArrayList<T> r = new ArrayList<T>();
		for (int i = list.size() - 1; i >= 0; i--)
			r.add(list.get(i));
		return r;
	}
}
