/*
 * Keeps a non-negative count per string key: put drops negative counts, get returns 0 for an
 * unknown key, and getTotal sums all stored counts.
 */
package com.solralix.gd.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

public class CheckNew implements Serializable {

	private static final long serialVersionUID = 453409877L;

	private HashMap<String, Integer> map = new HashMap<String, Integer>();

	public void put(String k, Integer v) {
		// A negative v leaves any earlier count for k unchanged.
		if (v >= 0) {
			map.put(k, v);
		}
	}

	public Integer get(String k) {
		Integer v = map.get(k);
		if (v == null) {
			v = 0;
		}
		return v;
	}

	public Set<String> keySet() {
		return map.keySet();
	}

	public int getTotal() {
		int total = 0;
		Set<String> keys = keySet();
		for (String key : keys) {
			total += get(key);
		}
		return total;
	}
}
