/*
 * Starts a camera shot or an album pick through CameraUtil, chosen by the "from" extra, and shows
 * the returned image in the shoot view once onActivityResult has built an XFile for it. Landscape
 * results are rotated 90 degrees so they display upright. It can also show a compose overlay.
 * initComposeLayout lists the images in the compose directory as thumbnails, and tapping one loads
 * it into a zoomable view that the compose toggle adds to or removes from composeLayout.
 * makeComposeBitmap then saves composeLayout's drawing cache next to the current file.
 * initComposeLayout looks up views that onCreate here does not inflate, so a content view holding
 * them must be set before it is called.
 */
package com.solralix.gd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.entity.XFile;
import com.solralix.gd.utils.CameraUtil;
import com.solralix.gd.utils.MediaUtils;
import com.solralix.gd.utils.OfflineUtil;
import com.solralix.gd.utils.Utils;
import com.solralix.widget.gestureImageView.GestureImageView;

import java.io.File;

public class PicTakeActivity extends VoiceBaseActivity {
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int RESULT_SHOOT_ERROR = 22;
	/**
	 * Values of the "from" extra. TAKE_PIC starts the camera, and any other value opens the album.
	 */
	public static final int TAKE_PIC = 0;
	public static final int TAKE_ALBUM = 1;
	/**
	 * shootCount is raised only by a successful request 300. While it is zero, cancel results show
	 * a toast.
	 */
	int type, from, shootCount;
	ImageView shoot;
	/**
	 * Stays null until a camera or album result arrives. A camera cancel with xFile still null
	 * closes the screen.
	 */
	protected XFile xFile;
	CameraUtil cameraUtil;
	/**
	 * Switched by the compose trigger and forced off when the compose directory has no images.
	 */
	protected boolean compose = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		cameraUtil = new CameraUtil();
		Intent intent = getIntent();
		// With no extras the screen defaults to an image type taken by camera.
		type = intent.getIntExtra("type", XFile.FILETYPE_IMAGE);
		from = intent.getIntExtra("from", TAKE_PIC);

		if (from == TAKE_PIC) {
			cameraUtil.startShoot(this, type);
		} else {
			cameraUtil.albumPic(this, type);
		}

		// Read once here, before initComposeLayout uses it. It may be null, which the later code
		// checks.
		composeImagePaths = OfflineUtil
				.getFileNamesInDir(Utils.getComposePath());
	}

	protected GestureImageView gestureImageView;
	private String[] composeImagePaths;
	private ViewGroup thumbs, thumbs_layout;

	/**
	 * Inflates one framed thumbnail per compose image into thumbs and preselects the first one. It
	 * then wires the compose toggle and applies the current compose state.
	 */
	protected void initComposeLayout() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		gestureImageView = new GestureImageView(this);
		gestureImageView.setLayoutParams(params);
		// The user can zoom from one tenth up to ten times the fitted size.
		gestureImageView.setMinScale(0.1f);
		gestureImageView.setMaxScale(10.0f);
		thumbs = (ViewGroup) findViewById(R.id.thumbs);
		thumbs_layout = (ViewGroup) findViewById(R.id.compose_thumb_layout);
		LayoutInflater inflater = getLayoutInflater();
		if (composeImagePaths != null) {
			for (final String path : composeImagePaths) {
				View view = inflater.inflate(R.layout.compose_item, null);
				ImageView thumb = (ImageView) view.findViewById(R.id.thumb);

				// Thumbnails are decoded within 200x200 bounds to keep memory low. The larger
				// preview is built separately on selection.
				Bitmap bm = Utils.getBitmapFromFile(Utils.getComposePath()
						+ File.separator + path, 200, 200);
				thumb.setImageBitmap(bm);
				((ImageView) view.findViewById(R.id.frame))
						.setImageResource(R.drawable.composebg);
				thumbs.addView(view);
				// Resets every frame to composebg and then marks only the tapped one, so at most
				// one thumbnail looks selected. It then reloads that image at 250x250 into the
				// gesture view.
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						int count = thumbs.getChildCount();
						for (int i = 0; i < count; i++) {
							((ImageView) thumbs.getChildAt(i).findViewById(
									R.id.frame))
									.setImageResource(R.drawable.composebg);
						}
						((ImageView) view.findViewById(R.id.frame))
								.setImageResource(R.drawable.composebg_on);
						gestureImageView.setLayout(false);

						Bitmap bitmap = MediaUtils
								.generateLocalImgThumbnail(Utils
										.getComposePath()
										+ File.separator
										+ path, 250, 250);
						gestureImageView.setImageBitmap(bitmap);
					}
				});
			}
		}
		// Mirrors a tap on the first thumbnail so the overlay opens with an image already loaded.
		if (composeImagePaths != null && composeImagePaths.length >= 1) {
			((ImageView) thumbs.getChildAt(0).findViewById(R.id.frame))
					.setImageResource(R.drawable.composebg_on);
			gestureImageView.setLayout(false);
			Bitmap bitmap = MediaUtils.generateLocalImgThumbnail(Utils
					.getComposePath() + File.separator + composeImagePaths[0],
					250, 250);
			gestureImageView.setImageBitmap(bitmap);
		}
		composeLayout = (ViewGroup) findViewById(R.id.compose_layout);
		prev = findViewById(R.id.pic_back);
		next = findViewById(R.id.pic_forward);
		composeLayer = findViewById(R.id.compose_layer);
		composeView = (TextView) findViewById(R.id.compose_trigger);
		composeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				compose = !compose;
				setComposeLayout();

			}
		});
		// When there are no compose images, the toggle is hidden and compose is forced off, so the
		// overlay can't be opened.
		if (composeImagePaths == null || composeImagePaths.length == 0) {
			composeView.setVisibility(View.GONE);
			compose = false;
		}
		setComposeLayout();
	}

	private TextView composeView;
	private View composeLayer;
	private View prev, next;
	protected ViewGroup composeLayout;

	private int index;

	/**
	 * Adds gestureImageView to composeLayout when compose is on and removes it when off. The
	 * overlay, thumbnail strip and toggle label follow the same state.
	 */
	private void setComposeLayout() {
		if (compose) {
			composeView.setText(R.string.disablecompose);
			composeLayer.setVisibility(View.VISIBLE);
			composeLayout.addView(gestureImageView);
			thumbs_layout.setVisibility(View.VISIBLE);

		} else {
			composeView.setText(R.string.enablecompse);
			composeLayer.setVisibility(View.GONE);
			composeLayout.removeView(gestureImageView);
			thumbs_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Needs xFile set and a full path of at least four characters. It replaces the last four
	 * characters, so "dir/a.jpg" becomes "dir/acompose.jpg". xFile is updated, so later reads see
	 * the composite's path.
	 */
	protected void makeComposeBitmap() {
		composeLayout.setDrawingCacheEnabled(true);
		Bitmap bitmap = composeLayout.getDrawingCache();
		StringBuffer sb = new StringBuffer(xFile.getFullPath());
		sb.replace(sb.length() - 4, sb.length(), "compose.jpg");
		xFile.setFullPath(sb.toString());
		OfflineUtil.saveBitmapDirect(bitmap, xFile.getFullPath());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 is handled as a camera shot. A fresh XFile is filled from the latest capture
		// and then displayed.
		if (requestCode == 100) {

			if (resultCode == Activity.RESULT_OK) {
				xFile = new XFile();
				xFile.setType(type);
				cameraUtil.takePhotoOK(this);
				cameraUtil.getLatestFile(this, xFile);
				fitShootView();
				Log.d("capture", "shoot one");

			} else if (resultCode == Activity.RESULT_CANCELED) {
				if (shootCount == 0) {
					Toast.makeText(this, getString(R.string.photo_cancel),
							Toast.LENGTH_LONG).show();
				}
				// On cancel, an earlier result keeps the screen open. Only a cancel with no result
				// at all closes it.
				if (xFile == null) {
					Log.d("capture", "xfile null");
					finish();
				}
			} else {
				Toast.makeText(this, getString(R.string.photo_error),
						Toast.LENGTH_LONG).show();
				finish();
			}
		} else if (requestCode == 200) {
			if (resultCode == Activity.RESULT_OK) {
				xFile = new XFile();
				xFile.setType(type);
				cameraUtil.getAlbumFile(this, data.getData(), xFile);
				fitShootView();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				if (shootCount == 0) {
					Toast.makeText(this, getString(R.string.album_cancel),
							Toast.LENGTH_LONG).show();
				}
				finish();
			} else {
				Toast.makeText(this, getString(R.string.album_error),
						Toast.LENGTH_LONG).show();
				finish();
			}
		}

		// Request 300 reuses the existing xFile instead of creating one. Its type comes from the
		// result's "type" extra, falling back to FILETYPE_VIDEO.
		if (requestCode == 300) {
			if (resultCode == Activity.RESULT_OK) {
				int videotype = data.getIntExtra("type", XFile.FILETYPE_VIDEO);
				xFile.setType(videotype);
				cameraUtil.getLatestFile(this, xFile);

				shootCount++;
			} else if (resultCode == Activity.RESULT_CANCELED) {
				if (shootCount == 0) {
					Toast.makeText(this, getString(R.string.video_cancel),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, getString(R.string.photo_error),
						Toast.LENGTH_LONG).show();
			}
		}

	}

	@Override
	public void finish() {
		super.finish();
		// Drops the shown bitmap once the activity is finishing.
		shoot.setImageBitmap(null);
	}

	/**
	 * Decodes xFile within screen bounds. If wider than tall, the bitmap is rotated 90 degrees, so
	 * a 1920x1080 decode becomes 1080x1920, and true is returned. A portrait or square image is
	 * shown as is and returns false. Any exception is swallowed and also returns false.
	 */
	public boolean fitShootView() {
		Bitmap bitmap = cameraUtil.getBitmapFromFile(xFile,
				SolraLixDragonApp.screenwidth, SolraLixDragonApp.screenheight);
		try {
			if (bitmap.getWidth() > bitmap.getHeight()) {
				Matrix m = new Matrix();
				m.postRotate(90);
				if (bitmap != null) {
					Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), m, true);
					// The rotated copy is a new bitmap, so the original is recycled to free its
					// memory.
					bitmap.recycle();
					shoot.setImageBitmap(bitmap2);
					return true;
				}
			} else {
				shoot.setImageBitmap(bitmap);
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * The callbacks from here to the end of the class are empty overrides, so this screen ignores
	 * these events.
	 */
	@Override
	public void onReceiveSendCast(Intent intent) {

	}

	@Override
	public void onReceiveStateCast(Intent intent) {

	}

	@Override
	public void genNewComment(boolean newReq) {

	}

	@Override
	public void genNewChat() {
	}
}
