/*
 * Reads every external-storage image from the media store and groups them into PictureDir objects,
 * one for each parent directory.
 */
package com.solralix.pictureselect;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class Util {

	private Context context;

	public Util(Context context) {
		this.context = context;
	}

	/** The phone's pictures grouped by folder, oldest first in each folder. */
	public ArrayList<PictureDir> LocalImgDirFileList() {
		ArrayList<PictureDir> dirs = new ArrayList<PictureDir>();
		HashMap<String, ArrayList<PictureDetail>> byDir = new HashMap<String, ArrayList<PictureDetail>>();
		// Sorted by modification date ascending, so each folder lists its oldest first and folders
		// appear in order of their oldest picture.
		Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
						MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT },
				null, null, MediaStore.Images.Media.DATE_MODIFIED);
		// If the query gives no cursor, the result is an empty list.
		if (c == null)
			return dirs;
		while (c.moveToNext()) {
			File f = new File(c.getString(0));
			// Grouped by the full parent path, so two folders with the same name in different
			// places stay separate but show the same name.
			ArrayList<PictureDetail> pictures = byDir.get(f.getParent());
			if (pictures == null) {
				pictures = new ArrayList<PictureDetail>();
				byDir.put(f.getParent(), pictures);
				PictureDir dir = new PictureDir();
				dir.setDirName(f.getParentFile().getName());
				dir.setPictures(pictures);
				dirs.add(dir);
			}
			PictureDetail p = new PictureDetail();
			p.setPath(f.getPath());
			p.setSize(c.getLong(1));
			p.setWidth(c.getInt(2));
			p.setHeight(c.getInt(3));
			pictures.add(p);
		}
		c.close();
		return dirs;
	}
}
