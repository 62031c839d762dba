package com.solralix.pictureselect;

/** Told when a picture of a folder is checked or unchecked. */
public interface PictureDetailActionInterface {
	/**
	 * groupPosition indexes the folder; childPosition indexes the picture within it.
	 */
	void checkedPosition(int groupPosition, int childPosition, boolean isChecked);
}
