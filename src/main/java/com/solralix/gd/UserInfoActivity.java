/*
 * Shows and edits the current user's profile. On start, UserInfoTask with op code 0 loads the
 * profile for SolraLixDragonApp.myuserid, and fillHeaderViews fills the id, nickname, sign, city,
 * avatar and background. Tapping the nickname or sign opens a text dialog; its checked value is
 * kept in tempValue, sent with op code 1, and written into the view when the reply comes back
 * through fillHeaderViews. Tapping an image opens a capture/album menu; the picked file goes to
 * FileUploadService, and uploadReceiver turns the upload broadcast into a profile change. The
 * view, xFile and avatarUploadPending fields carry that state across these callbacks, so
 * showChooser must set the target view before a result arrives.
 */
package com.solralix.gd;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.Analytics.AnalyticBaseActivity;
import com.solralix.gd.emoji.ParseMsgUtil;
import com.solralix.gd.entity.ShowUserInfo;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.http.task.UserInfoTask;
import com.solralix.gd.utils.CameraUtil;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.MediaUtils;
import com.solralix.service.FileUploadService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class UserInfoActivity extends AnalyticBaseActivity {
	/**
	 * Holds the trimmed text from the last confirmed edit dialog. fillHeaderViews copies it into
	 * nick or sign only when the server reports success, so it must be set before the request is
	 * sent.
	 */
	private String tempValue = "";
	private ImageView headface;
	private ImageView bg;
	private TextView id;
	private EditText nick;
	private TextView city;
	private EditText sign;
	/**
	 * Progress dialog shown while an image upload runs; only the profile-update callback inside
	 * uploadReceiver dismisses it.
	 */
	private Dialog waiting;
	/**
	 * Set true when a picked image starts an upload, and cleared once a broadcast carrying a
	 * non-empty file list is handled, so later broadcasts for the same action are ignored.
	 */
	private boolean avatarUploadPending;
	private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only when a target view was chosen, a file was picked and an upload is still
			// awaited.
			if (view == null || xFile == null || !avatarUploadPending) {
				return;
			}
			// The "files" extra is read as a serializable list; a missing or empty list leaves the
			// pending flag set and the dialog showing.
			ArrayList<XFile> fs = (ArrayList<XFile>) intent.getSerializableExtra("files");
			if (fs != null && fs.size() > 0) {
				avatarUploadPending = false;
				String mids = fs.get(0).getMid();
				// Op code 1 with arguments {tapped view's tag, mid of the first uploaded file,
				// "-1"}.
				new UserInfoTask(1,new UserInfoTask.UserCallBack() {

					@Override
					public void getUser(ShowUserInfo userInfo) {
						if (waiting != null && waiting.isShowing()) {
							waiting.dismiss();
						}
						// The preview comes from xFile's full path: a path starting with "http"
						// goes through the shared image loader, and anything else is read as a
						// local file and thumbnailed.
						String imgurl = xFile.getFullPath();
						if (imgurl.startsWith("http")) {
							SolraLixDragonApp.imageLoader.displayImage(imgurl, view, SolraLixDragonApp.options);
						}
						else {
							Bitmap bitmap = MediaUtils.generateLocalImgThumbnail(imgurl);
							view.setImageBitmap(bitmap);
						}
						// Copies headimage, backpic and sign from the reply into the cached
						// account, persists it, then sends the score-update action by local
						// broadcast.
						SolraLixDragonApp.user.setHeadimage(userInfo.getHeadimage());
						SolraLixDragonApp.user.setBackpic(userInfo.getBackpic());
						SolraLixDragonApp.user.setSign(userInfo.getSign());
						SolraLixDragonApp.updateAccoutInfo();

						Intent it = new Intent("com.solralix.update.scoreaction");
						LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(it);
					}
				}).executeA(new String[]{(String)view.getTag(), mids, "-1"});
			}
		}
	};
	/**
	 * Image from the last capture or album result, replaced on each OK result and read by the
	 * upload thread and by uploadReceiver.
	 */
	private XFile xFile;

	/**
	 * Created in onPostCreate. onActivityResult handles request codes 100 and 200; only the 100
	 * branch also calls takePhotoOK.
	 */
	CameraUtil cameraUtil;
	/**
	 * File type recorded when a menu item is picked and copied into the new XFile in
	 * onActivityResult; both menu entries set XFile.FILETYPE_IMAGE.
	 */
	private int type;
	/**
	 * ImageView that the next picked image is meant for, set by showChooser; both the preview and
	 * the tag sent to the server come from it.
	 */
	private ImageView view;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.userinfo_fragment);
		// Registered here and unregistered in onDestroy. On API 33+ it is registered as not
		// exported, so other apps' broadcasts do not reach it.
		IntentFilter uploadFilter = new IntentFilter("com.solralix.xingji.alluploaded");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(uploadReceiver, uploadFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(uploadReceiver, uploadFilter);
		}

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		id = (TextView) findViewById(R.id.id);
		nick = (EditText) findViewById(R.id.nick);
		city = (TextView) findViewById(R.id.city);
		sign = (EditText) findViewById(R.id.sign);
		cameraUtil = new CameraUtil();
		headface = (ImageView) findViewById(R.id.headface);
		bg = (ImageView) findViewById(R.id.background_image);
		// Runs only after the views above are looked up, because fillHeaderViews writes to them.
		// Any exception while copying level and rcode is caught, so the views are filled either
		// way.
		new UserInfoTask(0,new UserInfoTask.UserCallBack() {

			@Override
			public void getUser(ShowUserInfo userInfo) {
				fillHeaderViews(userInfo);
				try {
					SolraLixDragonApp.user.setUser_level(userInfo.getUser_level());
					SolraLixDragonApp.user.setRcode(userInfo.getRcode());
					SolraLixDragonApp.updateAccoutInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).executeA(new String[]{SolraLixDragonApp.myuserid});
	}

	/**
	 * Registers, opens and then unregisters the context menu in one call, so a later long press on
	 * the image does not open the menu again.
	 */
	public void showChooser(ImageView view) {
		this.view = view;
		registerForContextMenu(view);
		openContextMenu(view);
		unregisterForContextMenu(view);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids 1 and 2 are the ones matched in onContextItemSelected.
		menu.add(0, 1, 0, R.string.take_photo);
		menu.add(0, 2, 0, R.string.my_album);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			cameraUtil.startShoot(this, XFile.FILETYPE_IMAGE);
			type = XFile.FILETYPE_IMAGE;
			break;
		case 2:
			cameraUtil.albumPic(this, XFile.FILETYPE_IMAGE);
			type = XFile.FILETYPE_IMAGE;
			break;

		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(uploadReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 on OK: a new XFile is filled from the latest file, the pending flag is
		// raised, the upload service is started from a background thread with a one-item list, and
		// the waiting dialog stays up until uploadReceiver finishes.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				xFile = new XFile();
				xFile.setType(type);
				cameraUtil.takePhotoOK(this);
				cameraUtil.getLatestFile(this, xFile);
				Log.d("capture", "shoot one");
				avatarUploadPending = true;
				new Thread(new Runnable() {

					@Override
					public void run() {
						// The list is the app's own com.solralix.gd.entity.ArrayList, passed to
						// FileUploadService as the "files" extra.
						com.solralix.gd.entity.ArrayList<XFile> fs =
							new com.solralix.gd.entity.ArrayList<XFile>();
						fs.add(xFile);
						Intent it = new Intent(UserInfoActivity.this,FileUploadService.class);
						it.putExtra("files", fs);
						startService(it);
					}
				}).start();
				waiting = DialogMag.buildDialog2(UserInfoActivity.this,getString(R.string.prompt),
						getString(R.string.waiting));
				waiting.show();
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, getString(R.string.photo_cancel), Toast.LENGTH_LONG).show();
				if (xFile == null) {
					Log.d("capture", "xfile null");
				}
			} else {
				Toast.makeText(this, getString(R.string.photo_error), Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == 200) {
			if (resultCode == RESULT_OK) {
				xFile = new XFile();
				xFile.setType(type);
				cameraUtil.getAlbumFile(this, data.getData(), xFile);
				avatarUploadPending = true;
				new Thread(new Runnable() {

					@Override
					public void run() {
						com.solralix.gd.entity.ArrayList<XFile> fs =
							new com.solralix.gd.entity.ArrayList<XFile>();
						fs.add(xFile);
						Intent it = new Intent(UserInfoActivity.this,FileUploadService.class);
						it.putExtra("files", fs);
						startService(it);
					}
				}).start();
				waiting = DialogMag.buildDialog2(UserInfoActivity.this,getString(R.string.prompt),
						getString(R.string.waiting));
				waiting.show();
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, getString(R.string.album_cancel), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, getString(R.string.album_error), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Branches on the reply's op type: 0 fills every view, and 1 commits tempValue on success or
	 * shows a no-network toast. A null reply or any other op type clears the text, sets the
	 * default images and shows a no-network toast. Click listeners are attached again on every
	 * call, whichever branch ran.
	 */
	private void fillHeaderViews(ShowUserInfo userInfo) {
		if (userInfo != null && userInfo.getOpType() == 0) {
			id.setText(userInfo.getId());

			SpannableStringBuilder html =
				ParseMsgUtil.convetToHtml(userInfo.getNickname(), this);
			nick.setText(html,TextView.BufferType.SPANNABLE);
			// A blank sign shows the modify_sign_tip prompt instead; for example, "  " trims to
			// "", so the tip is converted and displayed.
			String tip =
				"".equals(userInfo.getSign().trim()) ? getString(R.string.modify_sign_tip) : userInfo.getSign();
			html = ParseMsgUtil.convetToHtml(tip, this);
			sign.setText(html);
			// Image-loading errors are swallowed so that the city text below is still set. The
			// background uses its own options: default_home_bg while loading and for an empty URI,
			// with memory and disk caching.
			try {
				SolraLixDragonApp.imageLoader.displayImage(userInfo.getHeadimage(), headface,
						SolraLixDragonApp.options);
				SolraLixDragonApp.imageLoader.displayImage(userInfo.getBackpic(), bg,
						new DisplayImageOptions.Builder().showStubImage(R.drawable.default_home_bg)
								.showImageForEmptyUri(R.drawable.default_home_bg).cacheInMemory()
								.cacheOnDisc().build());
			} catch (Throwable e1) {
			}
			city.setText(userInfo.getLocation());
		} else if (userInfo != null && userInfo.getOpType() == 1) {
			if (userInfo.isModifySuccess()) {
				// Only NICK also updates and persists the cached account nickname; SIGN changes
				// just the field.
				switch (userInfo.getModifyType()) {
				case ShowUserInfo.NICK:
					nick.setText(tempValue);
					SolraLixDragonApp.user.setNickname(tempValue);
					SolraLixDragonApp.updateAccoutInfo();
					break;

				case ShowUserInfo.SIGN:
					sign.setText(tempValue);
					break;
				}
			} else
				Toast.makeText(UserInfoActivity.this, SolraLixDragonApp.app.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		} else {
			nick.setText("");
			sign.setText("");
			headface.setImageResource(R.drawable.head_face_bg);
			bg.setImageResource(R.drawable.default_home_bg);
			Toast.makeText(this, SolraLixDragonApp.app.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		}

		// The request parameter is "sign" or "nick", paired with the matching modify type.
		sign.setOnClickListener(new UserViewClickListener(SolraLixDragonApp.app.getString(R.string.input_new_sign),"sign",ShowUserInfo.SIGN));
		nick.setOnClickListener(new UserViewClickListener(SolraLixDragonApp.app.getString(R.string.input_new_username),"nick",ShowUserInfo.NICK));

		headface.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showChooser(headface);

			}
		});
		bg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showChooser(bg);
			}
		});

	}

	/**
	 * Opens a dialog with one text field for the field named by requestParam. On OK it sends
	 * UserInfoTask op code 1 with {requestParam, converted text, modify type}.
	 */
	class UserViewClickListener implements android.view.View.OnClickListener {

		String requestParam = "";
		String lblMsg = "";
		int modifytype = 0;

		UserViewClickListener(String lblMsg, String requestParam,int type) {
			this.lblMsg = lblMsg;
			this.requestParam = requestParam;
			modifytype = type;
		}

		@Override
		public void onClick(View v) {

			LayoutInflater factory = LayoutInflater.from(UserInfoActivity.this);
			final View textEntryView =
				factory.inflate(R.layout.modify_user_info, null);
			TextView nickView =
				(TextView) textEntryView.findViewById(R.id.userinfo_view);
			final EditText editNickView =
				(EditText) textEntryView.findViewById(R.id.userinfo_edit);
			nickView.setText(lblMsg);
			new AlertDialog.Builder(UserInfoActivity.this)
					.setTitle(R.string.modify_userinfo)
					.setView(textEntryView)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Whitespace-only input is refused with a toast; the dialog still
							// closes, because a positive button dismisses it.
							if (editNickView.getText().toString().trim().equals("")) {
								Toast.makeText(UserInfoActivity.this, R.string.empty_msg, Toast.LENGTH_SHORT).show();
							} else if (editNickView.getText().toString().trim().equals("")) {
								Toast.makeText(UserInfoActivity.this, R.string.empty_msg, Toast.LENGTH_SHORT).show();
							} else {
								// Limits apply to the trimmed text: up to 8 characters for NICK
								// and up to 20 otherwise. For example, a 9-character nickname is
								// refused.
								if (modifytype == ShowUserInfo.NICK) {
									if (editNickView.getText().toString().trim().length() > 8) {
										Toast.makeText(UserInfoActivity.this, R.string.nickname_index_outof_bounds, Toast.LENGTH_SHORT).show();
										return;
									}

								} else {
									if (editNickView.getText().toString().trim().length() > 20) {
										Toast.makeText(UserInfoActivity.this, R.string.sign_index_outof_bounds, Toast.LENGTH_SHORT).show();
										return;
									}
								}
								tempValue =
									editNickView.getText().toString().trim();
								new UserInfoTask(1,
										new UserInfoTask.UserCallBack() {

											@Override
											public void getUser(
													ShowUserInfo userInfo) {
												// A null reply skips the account copy but still
												// reaches fillHeaderViews, which then shows the
												// no-network state; the score broadcast is sent in
												// both cases.
												if (userInfo != null) {
													SolraLixDragonApp.user.setScore(userInfo.getScore());
													SolraLixDragonApp.user.setRcode(userInfo.getRcode());
													SolraLixDragonApp.user.setUser_level(userInfo.getUser_level());
													SolraLixDragonApp.user.setSign(userInfo.getSign());
													SolraLixDragonApp.updateAccoutInfo();
												}
												fillHeaderViews(userInfo);
												Intent it = new Intent("com.solralix.update.scoreaction");
												LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(it);
											}
										})
										.executeA(new String[]{
												requestParam,
												ParseMsgUtil
														.convertToMsg(
																editNickView
																		.getText()
																		.toString()
																		.trim(),
																SolraLixDragonApp.app),String.valueOf(modifytype)});
							}
						}
					}).setNegativeButton(R.string.cancel, null).create().show();
		}

	}

}
