/*
 * Serializable bean for one device picture: its file path, pixel size, byte size and selection
 * flag.
 */
package com.solralix.pictureselect;

import java.io.Serializable;

/** A picture on the device: its path, size and whether it is selected. */
public class PictureDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	private String path;
	/**
	 * Pixel dimensions, filled from the media store in Util.
	 */
	private int width, height;
	private long size;
	/**
	 * Selection flag, read by ImgsAdapter to set each cell's check box.
	 */
	private boolean checked;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
