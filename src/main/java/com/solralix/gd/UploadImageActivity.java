/*
 * Lets the user take a photo or pick one from the album, prepares it and announces it for upload,
 * then closes. The "from" extra picks the path: TAKE_ALBUM and TAKE_PIC start the matching
 * CameraUtil call at once, while TAKE_UNKNOWN shows a two-item context menu on the stub view.
 * onActivityResult turns the result into an XFile, runs resizePic unless it is a GIF, and hands it
 * to upLoadRecordFile, which can start FileUploadService and broadcasts the file under
 * CHAT_IMAGE_ACTION.
 */
package com.solralix.gd;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Toast;

import com.example.android.bitmapfun.util.ImageResizer;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.utils.CameraUtil;
import com.solralix.service.FileUploadService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class UploadImageActivity extends Activity {
	public static final int COMPLETE = 1;
	public static final String CHAT_IMAGE_ACTION = "com.solralix.chat.image.send";
	public static final int TAKE_PIC = 0;
	public static final int TAKE_ALBUM = 1;
	public static final int TAKE_UNKNOWN = -1;
	/**
	 * Width and height bounds passed to ImageResizer, so large pictures are sampled down before
	 * they are re-encoded.
	 */
	private static final int PICSIZE = 1024;

	private boolean useService = false;

	private CameraUtil cameraUtil;

	private XFile xFile;
	private int from;

	private View view;

	public static final int START = 0;

	/**
	 * Set by onContextItemSelected; if the menu closes while this is still false,
	 * onContextMenuClosed finishes the activity.
	 */
	private boolean selected = false;

	private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			ArrayList<XFile> fs = (ArrayList<XFile>) intent.getSerializableExtra("files");
			if (fs != null && fs.size() > 0) {
				fs.get(0).getMid();
				if (fs.size() > 1) {
					fs.get(1).getMid();
				}
			}
			abortBroadcast();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.empty);
		// Defaults to -1, which equals TAKE_UNKNOWN, so a caller that omits "from" gets the
		// chooser menu; a value other than 0, 1 or -1 starts neither picker nor menu.
		from = getIntent().getIntExtra("from", -1);
		useService = getIntent().getBooleanExtra("useservice", false);
		view = findViewById(R.id.stub);
		cameraUtil = new CameraUtil();
		if(from == TAKE_ALBUM){
			cameraUtil.albumPic(this,XFile.FILETYPE_IMAGE);
		}else if(from == TAKE_PIC){
			cameraUtil.startShoot(this, XFile.FILETYPE_IMAGE);
		}
		
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The listener registers the view for a context menu, opens it and unregisters it again;
		// the click is posted 100 ms later so the menu appears without a tap.
		if(from == TAKE_UNKNOWN){
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				registerForContextMenu(view);
				openContextMenu(view);
				unregisterForContextMenu(view);
			}
		});

		view.postDelayed(new Runnable() {

			@Override
			public void run() {
				view.performClick();
			}
		}, 100);
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
		if (!selected) {
			finish();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Ids 1 and 2 match those added in onCreateContextMenu: 1 opens the album, 2 the camera.
		switch (item.getItemId()) {
		case 1:
			cameraUtil.albumPic(this,XFile.FILETYPE_IMAGE);
			selected = true;
			break;
		case 2:
			cameraUtil.startShoot(this,XFile.FILETYPE_IMAGE);
			selected = true;
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		menu.add(0, 1, 0, R.string.my_album);
		menu.add(0, 2, 0, R.string.take_photo);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 100 is handled as a camera result: takePhotoOK supplies the XFile, which is
		// marked as an image, resized and uploaded.
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				xFile = cameraUtil.takePhotoOK(this);
				xFile.setType(XFile.FILETYPE_IMAGE);
				resizePic(xFile);
				upLoadRecordFile(xFile);
				Log.d("capture", "shoot one");
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(this, getString(R.string.photo_cancel), Toast.LENGTH_LONG).show();
				if (xFile == null) {
					Log.d("capture", "xfile null");
					finish();
				}
			} else {
				Toast.makeText(this, getString(R.string.photo_error), Toast.LENGTH_LONG).show();
				finish();
			}
		} else if (requestCode == 200) {
			if (resultCode == Activity.RESULT_OK) {

				xFile = new XFile();
				xFile.setType(XFile.FILETYPE_IMAGE);
				cameraUtil.getAlbumFile(this, data.getData(), xFile);
				final String end;
				int last = -1;
				// The extension is the text after the last dot of the full path, or jpg when there
				// is no path or no dot. For /x/anim.GIF, end becomes GIF, which the gif checks
				// match ignoring case.
				if (xFile == null || xFile.getFullPath() == null) {

				} else {
					last = xFile.getFullPath().lastIndexOf(".");
				}
				if (last != -1) {
					end = xFile.getFullPath().substring(last + 1,
							xFile.getFullPath().length());
				} else {
					end = "jpg";
				}

				// GIFs over 1000000 bytes are refused with a toast and not uploaded; smaller GIFs
				// skip resizePic, which would re-encode them as JPEG, while every other type is
				// resized first.
				if (end.equalsIgnoreCase("gif") && xFile.getSize() > 1000000) {
					Toast.makeText(this, getString(R.string.gif_too_big),
							Toast.LENGTH_LONG).show();
				} else {
					if (!end.equalsIgnoreCase("gif")) {
						resizePic(xFile);
					}
					upLoadRecordFile(xFile);
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(this, getString(R.string.album_cancel),
						Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(this, getString(R.string.album_error),
						Toast.LENGTH_LONG).show();
				finish();
			}
		}
		// Request code 300 reuses the current xFile, sets its type from the "type" extra (default
		// FILETYPE_VIDEO) and lets CameraUtil fill it from the latest file.
		if (requestCode == 300) {
			if (resultCode == Activity.RESULT_OK) {
				// 成功的回调
				int videotype = data.getIntExtra("type", XFile.FILETYPE_VIDEO);
				xFile.setType(videotype);
				cameraUtil.getLatestFile(this, xFile);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// 取消录像的回调
				Toast.makeText(this, getString(R.string.video_cancel), Toast.LENGTH_LONG).show();
			} else {
				// 错误处理
				Toast.makeText(this, getString(R.string.photo_error), Toast.LENGTH_LONG).show();
			}
		}
		// Every branch reaches this call, so the activity closes after any result, whatever the
		// request code.
		finish();
	}



	/**
	 * Decodes within PICSIZE bounds and, unless decoding returns null or one side is more than
	 * three times the other, writes a quality-100 JPEG at the path plus .jpg and points xFile at
	 * it. A 1200x900 bitmap (ratio 1.33) is rewritten; a 3000x800 one (ratio 3.75) keeps its path.
	 * If writing throws, the path stays unchanged.
	 */
	public static void resizePic(XFile xFile) {
		Bitmap bm = ImageResizer.decodeSampledBitmapFromFile(
				xFile.getFullPath(), PICSIZE, PICSIZE);
		if (bm == null) {
			return;
		}
		int width = bm.getWidth();
		int height = bm.getHeight();
		if (height * 1.0 / width > 3 || width * 1.0 / height > 3) {
			// very long or very wide images are left unchanged
		} else {

			File file = new File(xFile.getFullPath() + ".jpg");
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			try {
				FileOutputStream fos = new FileOutputStream(file);
				bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
				xFile.setFullPath(xFile.getFullPath() + ".jpg");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same JPEG rewrite as resizePic but without the null and aspect-ratio checks.
	 */
	public static void convertGifPic(XFile xFile) {
		Bitmap bm = ImageResizer.decodeSampledBitmapFromFile(
				xFile.getFullPath(), PICSIZE, PICSIZE);
		File file = new File(xFile.getFullPath() + ".jpg");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
			xFile.setFullPath(xFile.getFullPath() + ".jpg");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * The same intent goes out twice, as an ordered broadcast limited to this app's package and
	 * through LocalBroadcastManager, so receivers registered either way get the file with state
	 * START.
	 */
	protected void upLoadRecordFile(XFile file) {
		if (useService) {
			Intent it = new Intent(this, FileUploadService.class);
			it.putExtra("file", file);
			startService(it);
		}
		Intent i = new Intent(CHAT_IMAGE_ACTION);
		i.putExtra("state", START);
		i.putExtra("file", file);
		i.setPackage(getPackageName());
		sendOrderedBroadcast(i, null);
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(
				i);
	}



}
