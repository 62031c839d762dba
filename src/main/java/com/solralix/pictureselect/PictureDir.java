/*
 * Serializable bean for one picture folder: its display name, its pictures and a count of selected
 * ones.
 */
package com.solralix.pictureselect;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A folder of pictures on the device and how many of them are selected. */
public class PictureDir implements Serializable {
	private static final long serialVersionUID = 1L;
	private String dirName;
	/**
	 * Starts as an empty list, so getPictures returns null only after setPictures(null).
	 */
	private List<PictureDetail> pictures = new ArrayList<PictureDetail>();
	/**
	 * Set by callers; nothing here derives it from the pictures' flags.
	 */
	private int selectedCount;

	public String getDirName() {
		return dirName;
	}

	public void setDirName(String dirName) {
		this.dirName = dirName;
	}

	public List<PictureDetail> getPictures() {
		return pictures;
	}

	public void setPictures(List<PictureDetail> pictures) {
		this.pictures = pictures;
	}

	public int getSelectedCount() {
		return selectedCount;
	}

	public void setSelectedCount(int selectedCount) {
		this.selectedCount = selectedCount;
	}
}
