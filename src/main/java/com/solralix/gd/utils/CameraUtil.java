package com.solralix.gd.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.solralix.gd.entity.XFile;

import java.io.File;

/**
 * Starts the camera (request 100), the album (200), the album with crop (400), the camera for a
 * later crop (500) and the crop of a shot (600); the activities pass the results back here.
 */
public class CameraUtil {

	/**
	 * The target of the last shoot, read by takePhotoOK and getLatestFile. A second shoot before
	 * the result arrives replaces the file they report.
	 */
	private String path;
	/**
	 * Set by startShoot(activity, type) and albumPic only. The other starters leave the previous
	 * type in place.
	 */
	private int type;

	public void startShoot(Activity activity, int type) {
		this.type = type;
		// Named by the current time in ms, so each shot gets a new file.
		shoot(activity, Utils.getPictempPath() + File.separator + System.currentTimeMillis() + ".jpg", 100);
	}

	/** Shoots into the lock screen folder under the given name. */
	public void startShoot(Activity activity, String name) {
		shoot(activity, Utils.getLockScreenPath() + File.separator + name, 100);
	}

	public void takePhotoCrop(Activity activity, String path, int size) {
		// Request 500: the shot lands at path, where startPhoto can crop it afterwards.
		shoot(activity, path, 500);
	}

	private void shoot(Activity activity, String path, int request) {
		this.path = path;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full picture to this file instead of returning a
		// small one in the result.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		activity.startActivityForResult(intent, request);
	}

	public void albumPic(Activity activity, int type) {
		this.type = type;
		activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 200);
	}

	public void albumPhotoCrop(Activity activity, String out, int size) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// The picked picture is cropped into out by the picker, reported under request 400.
		activity.startActivityForResult(crop(intent, out, size), 400);
	}

	/** Crops the picture at src into a size x size square at out. */
	public void startPhoto(Activity activity, String src, String out, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(src)), "image/*");
		activity.startActivityForResult(crop(intent, out, size), 600);
	}

	private Intent crop(Intent intent, String out, int size) {
		intent.putExtra("crop", "true");
		// A 1:1 aspect with outputX = outputY = size gives a square, e.g. size 200 gives 200 x
		// 200.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(out)));
		return intent;
	}

	/** The shot is done: adds it to the gallery and returns it as a file of the shoot's type. */
	public XFile takePhotoOK(Activity activity) {
		Utils.addImageAsApplication(activity.getContentResolver(), new File(path));
		XFile xFile = new XFile();
		xFile.setType(type);
		fill(xFile, path);
		return xFile;
	}

	/** Fills xFile with the last shot. */
	public void getLatestFile(Activity activity, XFile xFile) {
		fill(xFile, path);
	}

	/** Fills xFile with the picture the album returned. */
	public void getAlbumFile(Activity activity, Uri uri, XFile xFile) {
		String p = uri.getPath();
		// A "file" Uri already holds the path. Other schemes are looked up through MediaStore's
		// DATA column; if no row comes back, p stays the Uri's path.
		if (!"file".equals(uri.getScheme())) {
			Cursor c = activity.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (c.moveToFirst())
				p = c.getString(0);
			c.close();
		}
		fill(xFile, p);
	}

	private void fill(XFile xFile, String p) {
		File f = new File(p);
		xFile.setFullPath(p);
		xFile.setName(f.getName());
		// File.length() is 0 when the file does not exist.
		xFile.setSize(f.length());
	}

	public Bitmap getBitmapFromFile(XFile xFile, int width, int height) {
		return Utils.getBitmapFromFile(xFile.getFullPath(), width, height);
	}
}
