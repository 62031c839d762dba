/*
 * Shows a user's photo album as a grid and, for the signed-in user's own album, lets them add a
 * photo from the camera or gallery. update() builds the grid from albumLength, albumVersion and
 * uid, which come from the launching intent or from UserInfoTask. A chosen picture goes to
 * FileUploadService from a background thread while a waiting dialog shows; the "alluploaded"
 * broadcast then passes the uploaded file's mid to AddMusicImageTask, whose result refreshes the
 * grid and sends the score and update local broadcasts. updateUserInfo hears that update broadcast
 * too, reloading user info and rebuilding the grid again.
 */
package com.solralix.gd;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.solralix.gd.data.AddImageData;
import com.solralix.gd.data.CycleImageItem;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.ShowUserInfo;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.http.task.AddMusicImageTask;
import com.solralix.gd.http.task.UserInfoTask;
import com.solralix.gd.http.task.UserInfoTask.UserCallBack;
import com.solralix.gd.utils.CameraUtil;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.MusicConfigs;
import com.solralix.service.FileUploadService;
import com.squareup.picasso.Picasso;

import java.util.List;

public class UserAlbumsActivity extends Activity {

	private GridView albums_thumbs;

	private AlbumsAdapter mAdapter;

	List<CycleImageItem> photos = new ArrayList<CycleImageItem>();

	private XFile xFile;

	CameraUtil cameraUtil;

	private int type;

	private Dialog waiting;
	/**
	 * Set when an upload starts and cleared by the first "alluploaded" broadcast carrying files,
	 * so one AddMusicImageTask runs per upload and broadcasts arriving while nothing is pending
	 * are ignored.
	 */
	private boolean albumUploadPending;
	/**
	 * When the intent carries "has_version", length, version and uid come from it and onPostCreate
	 * builds the grid without fetching user info.
	 */
	boolean hasVersion;
	private int albumLength,albumVersion;
	/**
	 * Compared with the current user's id in update() and the adapter to decide whether the add
	 * cell exists at position 0.
	 */
	String uid = "";

	private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			java.util.ArrayList<XFile> fs = (java.util.ArrayList<XFile>) intent
					.getSerializableExtra("files");
			if (albumUploadPending && fs != null && fs.size() > 0) {
				albumUploadPending = false;
				// Only the first file's mid is used; the task's callback stores the new version
				// and length so update() builds URLs for the new album version.
				String mids = fs.get(0).getMid();
				if (waiting != null && waiting.isShowing()) {
					waiting.dismiss();
				}
				new AddMusicImageTask(mids,
						new AddMusicImageTask.AddImageResult() {

							@Override
							public void onAddImageResult(
									AddImageData addImageData) {
								Toast.makeText(SolraLixDragonApp.app, "上传成功!",
										Toast.LENGTH_SHORT).show();
								albumVersion = addImageData.getVersion();
								albumLength = addImageData.getLength();
								update();
								Intent intent = new Intent("com.solralix.update.scoreaction");
								LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
								Intent intent1 = new Intent("com.solralix.update.action");
								LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent1);
							}
						}).executeA(null, null);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.upload_albums);
		IntentFilter uploadFilter = new IntentFilter("com.solralix.xingji.alluploaded");
		// RECEIVER_NOT_EXPORTED exists only from API 33, so older systems use the two-argument
		// overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(uploadReceiver, uploadFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(uploadReceiver, uploadFilter);
		}
		hasVersion = getIntent().getBooleanExtra("has_version", false);
		if(hasVersion){
			albumLength = getIntent().getIntExtra("length", 0);
			albumVersion = getIntent().getIntExtra("version", 0);
			uid  = getIntent().getStringExtra("uid");
		}
		// Fires both for updates from other screens and for the one this activity sends after
		// adding an image; released in onDestroy with the other receiver.
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(updateUserInfo, new IntentFilter("com.solralix.update.action"));

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		albums_thumbs = (GridView) findViewById(R.id.albums_thumbs);
		mAdapter = new AlbumsAdapter();
		albums_thumbs.setAdapter(mAdapter);
		cameraUtil = new CameraUtil();
		if(hasVersion){
			update();
		}else{
			// Without intent values the grid stays empty until the current user's info arrives,
			// since photos starts with no items.
			new UserInfoTask(0, new UserCallBack() {
				
				@Override
				public void getUser(ShowUserInfo userInfo) {
					albumLength = userInfo.getAlbumLength();
					albumVersion = userInfo.getAlbumVersion();
					uid = userInfo.getId();
					update();
				}
			}).executeA(SolraLixDragonApp.myuserid);;
		}
		
	}

	/**
	 * Rebuilds photos from scratch: for the own album an empty item comes first as the add cell,
	 * then one item per album index with a URL from version, index and uid. With albumLength 3 the
	 * owner sees 4 cells (positions 1 to 3 are images 0 to 2), another viewer 3.
	 */
	private void update() {
		photos.clear();
		if(uid.equals(SolraLixDragonApp.user.getId())){
			CycleImageItem one = new CycleImageItem();
			photos.add(one);
		}

		for (int i = 0; i < albumLength; i++) {
			CycleImageItem image = new CycleImageItem();
			image.setUrl(MusicConfigs.getImageUrl(albumVersion, i,uid));
			photos.add(image);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(uploadReceiver);
		  LocalBroadcastManager.getInstance(SolraLixDragonApp.app).
		    unregisterReceiver(updateUserInfo);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		// Ids here are 1 for camera and 2 for album, the reverse of UploadImageActivity; the
		// switch below must keep the same mapping.
		menu.add(0, 1, 0, R.string.take_photo);
		menu.add(0, 2, 0, R.string.my_album);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case 1:
			cameraUtil.startShoot(this, XFile.FILETYPE_IMAGE);
			// Remembered so onActivityResult can tag the new XFile; both entries set
			// FILETYPE_IMAGE.
			type = XFile.FILETYPE_IMAGE;
			break;
		case 2:
			cameraUtil.albumPic(this, XFile.FILETYPE_IMAGE);
			type = XFile.FILETYPE_IMAGE;
			break;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 100 is treated as a camera result; takePhotoOK's return value is not used, and
		// getLatestFile fills the fresh XFile instead.
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				xFile = new XFile();
				xFile.setType(type);
				cameraUtil.takePhotoOK(this);
				cameraUtil.getLatestFile(this, xFile);
				Log.d("capture", "shoot one");
				albumUploadPending = true;
				// The thread puts a one-element list under "files" and reads the xFile field; the
				// waiting dialog shown below stays until uploadReceiver dismisses it.
				new Thread(new Runnable() {

					@Override
					public void run() {
						ArrayList<XFile> fs = new ArrayList<XFile>();
						fs.add(xFile);
						Intent it = new Intent(UserAlbumsActivity.this,
								FileUploadService.class);
						it.putExtra("files", fs);
						startService(it);
					}
				}).start();
				waiting = DialogMag.buildDialog2(this,
						getString(R.string.prompt), getString(R.string.waiting));
				waiting.show();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(this, getString(R.string.photo_cancel),
						Toast.LENGTH_LONG).show();
				if (xFile == null) {
					Log.d("capture", "xfile null");
				}
			} else {
				Toast.makeText(this, getString(R.string.photo_error),
						Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == 200) {
			if (resultCode == Activity.RESULT_OK) {
				Uri originalUri = data.getData(); // 获得图片的uri

				xFile = new XFile();
				xFile.setType(type);
				cameraUtil.getAlbumFile(this, originalUri, xFile);
				// Picks whose path ends in gif get a toast and nothing is uploaded; any other file
				// follows the camera upload path.
				if(xFile.getFullPath().endsWith("gif")){
					Toast.makeText(SolraLixDragonApp.app, "暂不支持gif图", Toast.LENGTH_SHORT).show();
				}else{
					albumUploadPending = true;
					new Thread(new Runnable() {

						@Override
						public void run() {
							ArrayList<XFile> fs = new ArrayList<XFile>();
							fs.add(xFile);
							Intent it = new Intent(UserAlbumsActivity.this,
									FileUploadService.class);
							it.putExtra("files", fs);
							startService(it);
						}
					}).start();
					waiting = DialogMag.buildDialog2(this,
							getString(R.string.prompt), getString(R.string.waiting));

					waiting.show();
				}
				
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(this, getString(R.string.album_cancel),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, getString(R.string.album_error),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Registering, opening and unregistering in turn makes the menu open only for this call, not
	 * on a later long-press.
	 */
	public void showChooser(ImageView view) {
		registerForContextMenu(view);
		openContextMenu(view);
		unregisterForContextMenu(view);
	}
	
	BroadcastReceiver updateUserInfo = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			new UserInfoTask(0, new UserCallBack() {
				
				@Override
				public void getUser(ShowUserInfo userInfo) {
					albumLength = userInfo.getAlbumLength();
					albumVersion = userInfo.getAlbumVersion();
					uid = userInfo.getId();
					update();
				}
			}).executeA(SolraLixDragonApp.myuserid);;
		}
	};

	class AlbumsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			Holder holder = null;
			// A cell is inflated only when no view can be reused; its image is sized to a quarter
			// of the screen width minus 8 (262 on a 1080-wide screen) and kept in a Holder tag.
			if (view == null) {
				view = LayoutInflater.from(SolraLixDragonApp.app).inflate(
						R.layout.albums_item, null);
				holder = new Holder();
				holder.imageView = (ImageView) view.findViewById(R.id.thumb_item);
				view.setTag(holder);
				holder.imageView.getLayoutParams().width = SolraLixDragonApp.screenwidth/4-8;
				holder.imageView.getLayoutParams().height = SolraLixDragonApp.screenwidth/4-8;
			} else {
				holder = (Holder) view.getTag();
			}

			// Both branches set a new listener because cells are recycled, so a reused view never
			// keeps the other branch's action.
			if (position == 0 && uid.equals(SolraLixDragonApp.user.getId())) {
				holder.imageView.setImageResource(R.drawable.group_add_bg);
				holder.imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showChooser((ImageView) v);
					}
				});
			} else {
				holder.imageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(UserAlbumsActivity.this,MusicAlbumsActivity.class);
						intent.putExtra("version", albumVersion);
						intent.putExtra("length", albumLength);
						// The owner's grid has the add cell at position 0, so the image index is
						// position minus 1; for others it is position.
						if(uid.equals(SolraLixDragonApp.user.getId())){
							intent.putExtra("index", position - 1);
						}else{
							intent.putExtra("index", position);
						}
						intent.putExtra("uid", uid);
						startActivity(intent);
					}
				});
				Picasso.with(SolraLixDragonApp.app).load(photos.get(position).getUrl()).placeholder(R.drawable.loadingimage).into(holder.imageView);
			}

			return view;
		}
	}

	class Holder {
		ImageView imageView;
	}
}
