/*
 * Plain holder that pairs a grid cell's name with an int icon value, set and read through
 * accessors, with no logic.
 */
package com.solralix.gd.entity;

public class GridViewBean  {
	private String grid_name;

	private int grid_icon;

	public String getGrid_name() {
		return grid_name;
	}

	public void setGrid_name(String grid_name) {
		this.grid_name = grid_name;
	}

	public int getGrid_icon() {
		return grid_icon;
	}

	public void setGrid_icon(int grid_icon) {
		this.grid_icon = grid_icon;
	}

}
