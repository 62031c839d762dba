/*
 * Holds a page layout read from JSON: a sorted list of Icons, a timeline Icon and an AsyncRes
 * background. fillThis fills each part only when its key is present and otherwise keeps the
 * current value.
 */
package com.solralix.gd.entity;

import java.io.Serializable;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class Page implements Serializable{

	protected static final long serialVersionUID = -6944349461219511083L;

	private ArrayList<Icon> icons = new ArrayList<Icon>();
	/**
	 * Public, so code can reach it without going through getTimeline's null check.
	 */
	public Icon timeline = new Icon();
	
	
	private AsyncRes background;
	
	
	
	public AsyncRes getBackground() {
		if (background == null) {
			background = new AsyncRes();
		}
		return background;
	}

	/**
	 * Copies the BackgroundImage fields into a new AsyncRes, turning the numeric image id into its
	 * string form.
	 */
	public void setBackground(BackgroundImage bg) {
		background = new AsyncRes();
		background.setImageValue(bg.getImageValue());
		background.setImageId(String.valueOf(bg.getImageId()));
		background.setVersion(bg.getVersion());
	}

	public Icon getTimeline() {
		if (timeline == null) {
			timeline = new Icon();
		}
		return timeline;
	}

	public void setTimeline(Icon timeline) {
		this.timeline = timeline;
	}

	public ArrayList<Icon> getIcons() {
		if (icons == null) {
			icons = new ArrayList<Icon>();
		}
		return icons;
	}

	public void setIcons(ArrayList<Icon> icons) {
		this.icons = icons;
	}

	public void fillThis(JSONObject jsonObject){
		JSONArray jsonArray = jsonObject.optJSONArray("icons");
		if (jsonArray!=null) {
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				JSONObject oneObject = jsonArray.optJSONObject(i);
				Icon one = new Icon();
				one.fillThis(oneObject);
				// Icons are appended to any already held, and then the whole list is sorted, which
				// requires Icon to be Comparable.
				icons.add(one);
			}
			Collections.sort(icons);
		}
		
		JSONObject timelineObject = jsonObject.optJSONObject("timeline");
		if (timelineObject!=null) {
			Icon timeline = new Icon();
			timeline.fillThis(timelineObject);
			this.timeline = timeline;
		}
	
		JSONObject jbackground = jsonObject.optJSONObject("background");
		if (jbackground!=null) {
			background = new AsyncRes();
			background.fillThis(jbackground);
		}
			
		
	}
	
	
	
	
}
