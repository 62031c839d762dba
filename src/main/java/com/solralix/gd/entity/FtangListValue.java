/*
 * Holds a total together with lists of star points and tags. The constructor starts both lists
 * empty. fillThis then appends one StarPoint per slms element and one FtangTagItem per ftags
 * element.
 */
package com.solralix.gd.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FtangListValue implements Serializable {
	private static final long serialVersionUID = -4220417374361714509L;
	private int total;
	private List<StarPoint> starPoints;
	private List<FtangTagItem> tags;

	public FtangListValue() {
		super();
		starPoints = new ArrayList<StarPoint>();
		tags = new ArrayList<FtangTagItem>();
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<StarPoint> getStarPoints() {
		return starPoints;
	}

	public void setStarPoints(List<StarPoint> starPoints) {
		this.starPoints = starPoints;
	}

	public List<FtangTagItem> getTags() {
		return tags;
	}

	public void setTags(List<FtangTagItem> tags) {
		this.tags = tags;
	}

	/**
	 * Appends without clearing, so a second call on the same instance adds to the earlier entries,
	 * while total is overwritten each time and becomes 0 when missing. A missing or empty array
	 * adds nothing. After setStarPoints or setTags with null, a non-empty array makes the add
	 * throw.
	 */
	public void fillThis(JSONObject node) {
		total = node.optInt("total");
		JSONArray jsonArray = node.optJSONArray("slms");
		StarPoint sp;
		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				sp = new StarPoint();
				sp.fillThis(jsonArray.optJSONObject(i));
				starPoints.add(sp);
			}
		}
		jsonArray = node.optJSONArray("ftags");
		if (jsonArray != null && jsonArray.length() > 0) {
			FtangTagItem fti;
			for (int i = 0; i < jsonArray.length(); i++) {
				fti = new FtangTagItem();
				fti.fillThis(jsonArray.optJSONObject(i));
				tags.add(fti);
			}
		}
	}
}
