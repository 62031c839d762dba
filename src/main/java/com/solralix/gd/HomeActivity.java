/*
 * Hosts a user's home-screen fragment and lets the user replace their avatar. initData resolves
 * the shown user from the "guid" and "username" extras, falling back to the signed-in user, and
 * sets the title and buttons for one's own or another user's profile. showChooser opens a menu to
 * take a photo or pick one from the album. onActivityResult builds an XFile, starts
 * FileUploadService with it, shows a waiting dialog and sets avatarUploadPending. uploadReceiver
 * then takes the upload-done broadcast, runs a UserInfoTask modify request with the file's mid,
 * shows the new image and stores the head image on the app-wide user.
 */
package com.solralix.gd;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.Analytics.AnalyticBaseFragmentActivity;
import com.solralix.gd.entity.ShowUserInfo;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.fragments.HomeFragment;
import com.solralix.gd.http.task.UserInfoTask;
import com.solralix.gd.utils.CameraUtil;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.MediaUtils;
import com.solralix.gd.utils.dLog;
import com.solralix.service.FileUploadService;

import java.util.ArrayList;

public class HomeActivity extends AnalyticBaseFragmentActivity {

	/**
	 * Created in onCreate and used both to start the camera or album and to turn their results
	 * into an XFile.
	 */
	CameraUtil cameraUtil;
	/**
	 * Shown after an upload starts and dismissed in the UserInfoTask callback.
	 */
	private Dialog waiting;
	/**
	 * Public flag; each menu choice sets it to false, and while it is true uploadReceiver ignores
	 * upload broadcasts.
	 */
	public boolean publish = false;
	/**
	 * Set true only after onActivityResult starts an upload, and cleared by the first broadcast
	 * handled, so one upload leads to at most one modify request.
	 */
	private boolean avatarUploadPending = false;
	/**
	 * Stays -1 when the launching Intent has no "user_position"; it is passed unchanged into the
	 * fragment's arguments.
	 */
	private int userlist_position = -1;

	// 图片上传完成后更新头像
	private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The upload broadcast is shared. When publish is true, or no avatar upload started
			// here is pending, the upload is not an avatar change and is ignored here.
			if(publish || view == null || !avatarUploadPending) {
				return;
			}
			avatarUploadPending = false;
			final ArrayList<XFile> fs = (ArrayList<XFile>) intent.getSerializableExtra("files");
			// Only the first uploaded file's mid is used.
			if (fs != null && fs.size() > 0) {
				String mids = fs.get(0).getMid();

				// Passes the target view's tag, the mid and "-1" to the modify request; the
				// callback below runs with the updated user.
				new UserInfoTask(UserInfoTask.MODIFY_USER_INFO,new UserInfoTask.UserCallBack() {

					@Override
					public void getUser(ShowUserInfo user) {
						if (null != waiting && waiting.isShowing()) {
							waiting.dismiss();
						}
						// The shown image comes from the locally picked xFile, not from the
						// returned user: a path starting with "http" goes to the image loader,
						// anything else is decoded into a local thumbnail.
						String imgurl = xFile.getFullPath();
						if (imgurl.startsWith("http")) {
							SolraLixDragonApp.imageLoader.displayImage(imgurl,view,SolraLixDragonApp.options);
						} else {
							Bitmap bitmap = MediaUtils.generateLocalImgThumbnail(imgurl);
							
							view.setImageBitmap(bitmap);
						}
						// Copies the server's head image onto the shared user and saves the
						// account so other screens read the new avatar.
						SolraLixDragonApp.user.setHeadimage(user.getHeadimage());
						SolraLixDragonApp.updateAccoutInfo();
					}
				}).executeA((String) view.getTag(),mids,"-1");
			}
		}
	};
	@Override
	public void onLowMemory() {
		dLog.d("HomeActivity", "onLowMemory");
		super.onLowMemory();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.home);

		// Read before initData because initData copies it into the fragment's arguments.
		userlist_position = getIntent().getIntExtra("user_position", -1);

		initData();

		cameraUtil = new CameraUtil();

		// Priority 1 only changes the order among receivers of an ordered broadcast.
		IntentFilter intentFilter = new IntentFilter(
				"com.solralix.xingji.alluploaded");
		intentFilter.setPriority(1);
		// On Android 13 and later the receiver is registered as not exported, so broadcasts from
		// other apps do not reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(uploadReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(uploadReceiver, intentFilter);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The receiver is registered in onCreate and removed in onDestroy, so an upload that
		// finishes while the screen is paused still updates the avatar.
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	private ImageView view;
	private String menuTitle;
	/**
	 * Stores the target view and menu title, then opens the menu right away; unregistering
	 * afterwards leaves the open menu visible. The stored view later receives the new image, and
	 * its tag is sent with the modify request.
	 */
	public void showChooser(ImageView v,String menuTitle){
		view = v;
		this.menuTitle = menuTitle;
		registerForContextMenu(view);
		HomeActivity.this.openContextMenu(view);
		HomeActivity.this.unregisterForContextMenu(view);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; the receiver stays active for the activity's
		// whole life.
		unregisterReceiver(uploadReceiver);
		super.onDestroy();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids 1 and 2 are the ones handled in onContextItemSelected.
		menu.setHeaderTitle(menuTitle);
		menu.add(0, 1, 0, R.string.take_photo);
		menu.add(0, 2, 0, R.string.my_album);
	}


	/**
	 * Replaced on each successful result; uploadReceiver reads its path after the upload finishes.
	 */
	private XFile xFile;
	/**
	 * Set when a menu item is chosen and copied onto the XFile in onActivityResult; both menu
	 * choices set it to the image type.
	 */
	private int type;


	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Both choices clear publish so that the upload that follows is handled as an avatar
		// change.
		switch (item.getItemId()) {
		case 1: {
			publish = false;
			cameraUtil.startShoot(HomeActivity.this, XFile.FILETYPE_IMAGE);
			type = XFile.FILETYPE_IMAGE;
			break;
		}
		case 2: {
			publish = false;
			cameraUtil.albumPic(HomeActivity.this, XFile.FILETYPE_IMAGE);
			type = XFile.FILETYPE_IMAGE;
			break;
		}
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 is handled as a camera result, read from the latest captured file; 200
		// is handled as an album result, read from the returned URI.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				xFile = new XFile();
				xFile.setType(type);
				cameraUtil.takePhotoOK(HomeActivity.this);
				cameraUtil.getLatestFile(HomeActivity.this, xFile);
				Log.d("capture", "shoot one");
				// The service is started from a new thread while the main thread shows the waiting
				// dialog and sets the pending flag.
				new Thread(new Runnable() {

					@Override
					public void run() {
						ArrayList<XFile> fs = new ArrayList<XFile>();
						fs.add(xFile);
						Intent it = new Intent(HomeActivity.this, FileUploadService.class);
						it.putExtra("files", fs);
						HomeActivity.this.startService(it);
					}
				}).start();
				waiting = DialogMag.buildDialog2(HomeActivity.this,
						getString(R.string.prompt),
						getString(R.string.waiting));
				waiting.show();
				avatarUploadPending = true;
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(HomeActivity.this, getString(R.string.photo_cancel), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(HomeActivity.this, getString(R.string.photo_error), Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == 200) {
			if (resultCode == RESULT_OK) {
				xFile = new XFile();
				xFile.setType(type);
				// The album's choice arrives as the Intent's data URI, which getAlbumFile resolves
				// into xFile.
				cameraUtil.getAlbumFile(HomeActivity.this, data.getData(), xFile);
				new Thread(new Runnable() {

					@Override
					public void run() {
						ArrayList<XFile> fs = new ArrayList<XFile>();
						fs.add(xFile);
						Intent it = new Intent(HomeActivity.this, FileUploadService.class);
						it.putExtra("files", fs);
						HomeActivity.this.startService(it);
					}
				}).start();
				waiting = DialogMag.buildDialog2(HomeActivity.this,
						getString(R.string.prompt),
						getString(R.string.waiting));
				waiting.show();
				avatarUploadPending = true;
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(HomeActivity.this, getString(R.string.album_cancel), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(HomeActivity.this, getString(R.string.album_error), Toast.LENGTH_LONG).show();
			}
		}
	}

	private void initData() {
		String uid = getIntent().getStringExtra("guid");
		String username = getIntent().getStringExtra("username");

		// Either missing extra falls back to the signed-in user, so with no extras the screen
		// shows one's own profile.
		if (TextUtils.isEmpty(uid)) {
			uid = SolraLixDragonApp.myuserid;
		}
		if (TextUtils.isEmpty(username)) {
			username = SolraLixDragonApp.user.getNickname();
		}

		Bundle bundle = new Bundle();
		bundle.putInt("user_position", userlist_position);
		bundle.putString("guid", uid);
		bundle.putString("username", username);
		bundle.putString("titleImage", getIntent().getStringExtra("titleImage"));
		bundle.putString("titleIcon", getIntent().getStringExtra("titleIcon"));
		initViews(bundle);

		// One's own profile shows the location button and hides the hall button; another user's
		// profile does the opposite.
		if (uid.equals(SolraLixDragonApp.user.getId())) {
			((TextView)findViewById(R.id.home_title)).setText(R.string.home_me);
			findViewById(R.id.location).setVisibility(View.VISIBLE);
			findViewById(R.id.dining_hall).setVisibility(View.GONE);
		} else {
			findViewById(R.id.location).setVisibility(View.GONE);
			findViewById(R.id.dining_hall).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.home_title)).setText(R.string.home_other);
		}
	}

	private void initViews(Bundle bundle) {

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.dining_hall).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(HomeActivity.this, BoardActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Opens BoardActivity with CLEAR_TOP and a fixed "dining_hall" extra, then closes
				// this screen.
				it.putExtra("dining_hall", "饭堂");
				startActivity(it);
				finish();
			}
		});

		findViewById(R.id.location).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(HomeActivity.this, UserListAcitvity.class);
				it.putExtra("from", "location");
				// Repeats initData's fallback so that a missing "guid" means the signed-in user.
				it.putExtra("guid", TextUtils.isEmpty(getIntent().getStringExtra("guid"))?SolraLixDragonApp.myuserid:getIntent().getStringExtra("guid"));
				startActivity(it);
			}
		});


		// After recreation the FragmentManager has already restored the fragment, so returning
		// here avoids adding a second one; the click listeners above are still set because they
		// come first.
		if (getSupportFragmentManager().findFragmentById(R.id.container) != null) {
			return;
		}
		HomeFragment homeFragment = HomeFragment.newInstance(bundle);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.container, homeFragment);
		// attach right after add has no further effect. The fragment is added only when the
		// container has none, so a fragment restored on recreation is kept.
		transaction.attach(homeFragment);
		// Shows the fragment with no transition animation; commit schedules the transaction rather
		// than running it at once.
		transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
		transaction.commit();
	}
}
