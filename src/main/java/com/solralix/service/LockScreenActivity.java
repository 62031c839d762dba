/*
 * Shows a full-screen, portrait lock screen with a clock, the date, a randomly chosen intro line,
 * an avatar icon and a background image. When launched with the boolean extra "editor", it lets
 * the user change those items instead of unlocking. onCreate reads that extra, builds the views
 * through initViews, starts LockScreenService and prepares the ghidance overlay, and onResume
 * refreshes the text and icon through setHintInfo. The shared mHandler turns messages into
 * actions: the unlock code finishes the activity and the editor code switches the screen into edit
 * mode. Settings are read from and written to LockScreenSp, and camera, crop and album results
 * arrive through onActivityResult, keyed by request code.
 */
package com.solralix.service;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.Analytics.AnalyticBaseActivity;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.utils.CameraUtil;
import com.solralix.gd.utils.SolralixBitmapDisplayer;
import com.solralix.gd.utils.MediaUtils;
import com.solralix.gd.utils.TimeUtil;
import com.solralix.gd.utils.Utils;
import com.solralix.gd.utils.dLog;
import com.solralix.local.LockScreenSp;
import com.solralix.local.SplashSp;
import com.solralix.lockscreen.LockScreenMenu;
import com.solralix.lockscreen.LockScreenView;
import com.solralix.pictureselect.PictureDetail;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class LockScreenActivity extends AnalyticBaseActivity {

	/**
	 * Created in onCreate after initViews, then used for every photo capture, crop and album pick
	 * that this screen starts.
	 */
	CameraUtil cameraUtil;

	/**
	 * Overlay image hidden by ghidance() when it was already shown or on the international build;
	 * otherwise a tap on it hides it.
	 */
	ImageView ghidance;
	ViewGroup rootView;
	ImageView lockScreenWapper;
	LockScreenView lockScreenView;
	CheckBox editorView;
	ImageView introIcon;
	TextView time;
	TextView date;
	TextView intro;

	View lockScreenSettingView;
	TextView nickName;
	TextView starName;
	TextView hintDialogView;
	View registerMenuView;
	private boolean guidanceShown = false;
	LockScreenMenu menu;
	Drawable drawable;

	/**
	 * Starts from the intent extra and is set to true by the EDITOR_LOCKSCREEN message. It decides
	 * whether keys are swallowed, whether LockScreenView is shown, and whether system dialogs are
	 * closed on focus change.
	 */
	private boolean isEditor;
	
	/**
	 * Inflated lazily on the first background tap in edit mode, so it stays null until then;
	 * onKeyDown checks for null before reading its visibility.
	 */
	View lockScreenBgSettingView;
	CheckBox randomLockScreen;
	TextView takePhoto;
	TextView selectFromAlbum;
	
	
	/**
	 * Message codes 1, 2 and 3 handled by mHandler; LockScreenView receives mHandler as its unlock
	 * handler.
	 */
	public static final int UNLOCK_SUCCESS = 0x01;
	public static final int OPEN_MENU_SUCCESS = UNLOCK_SUCCESS + 1;
	public static final int EDITOR_LOCKSCREEN = OPEN_MENU_SUCCESS + 1;
	
	/**
	 * Labels for the style chooser, read at class load, so SolraLixDragonApp.app must already be
	 * set by then. Their order must match positions 0, 1 and 2 used by
	 * getDialogStyleCheckedPosition and setDialogStyleChecked.
	 */
	static String[] hintDialogStyles = new String[] { SolraLixDragonApp.app.getString(R.string.wechat), "QQ", "Facebook" };
	/**
	 * Written only by taps inside the style dialog, so pressing OK without a tap reapplies the
	 * last tapped position, which is 0 at first.
	 */
	private int currentSelectedPosi;
	
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the activity.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UNLOCK_SUCCESS:
				LockScreenActivity.this.finish();
				break;
			case OPEN_MENU_SUCCESS:
				// The handler passes itself, so the menu can post messages back into this same
				// switch.
				menu = new LockScreenMenu(LockScreenActivity.this, this);
				break;
			case EDITOR_LOCKSCREEN:
				// The flag must be set before updateEditorStatus, because that method branches on
				// it to swap listeners and visibility.
				isEditor = true;
				updateEditorStatus();
				break;
			default:
				break;
			}
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call must stay ahead of
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Read before initViews, because updateEditorStatus inside initViews depends on it.
		isEditor = getIntent().getBooleanExtra("editor", false);
		setContentView(R.layout.lock_screen_layout);

		initViews();
		cameraUtil = new CameraUtil();
		startLockService();
		ghidance();

	}
	
	

	private void startLockService() {
		startService(new Intent(this, LockScreenService.class));
	}

	private void initViews() {
		ghidance = (ImageView) findViewById(R.id.guidance_rel);
		rootView = (ViewGroup) findViewById(R.id.root_layout);
		lockScreenWapper = (ImageView) findViewById(R.id.lock_screen_wapper);
		lockScreenView = (LockScreenView) findViewById(R.id.lock_screen_view);
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)lockScreenView.getLayoutParams();
		// Integer division runs first: on a 1920-pixel screen, 1920/7 is 274 and times 4 gives
		// 1096, placing the unlock view about four sevenths down.
		rlp.topMargin = SolraLixDragonApp.screenheight/7*4;
		lockScreenView.setUnlockHandler(mHandler);
		editorView = (CheckBox) findViewById(R.id.use_lockscreen_checkbox);
		introIcon = (ImageView) findViewById(R.id.intro_icon);
		time = (TextView) findViewById(R.id.lock_time);
		date = (TextView) findViewById(R.id.lock_date);
		intro = (TextView) findViewById(R.id.intro_nick);
		// Both calls use the views found above, so they must stay after every findViewById.
		setLockScreenBackground();
		updateEditorStatus();
		
	}
	
	/**
	 * In edit mode, taps on the intro text, the icon and the background open the settings panel,
	 * the icon context menu and the background panel. In lock mode, all three listeners are
	 * cleared, so those taps do nothing. The checkbox always mirrors the stored preference and
	 * writes each toggle straight back to LockScreenSp.
	 */
	private void updateEditorStatus(){
		if(isEditor){
			editorView.setVisibility(View.VISIBLE);
			intro.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					addSettingView();
				}
			});
			
			
			lockScreenView.setVisibility(View.GONE);
			introIcon.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					openMyContextMenu(introIcon);
				}
				
			});
			lockScreenWapper.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					addBgSettingView();
				}
			});
			
			
			
		}else{
			lockScreenView.setVisibility(View.VISIBLE);
			editorView.setVisibility(View.GONE);
			intro.setOnClickListener(null);
			introIcon.setOnClickListener(null);
			lockScreenWapper.setOnClickListener(null);

		}
		
		
		editorView.setChecked(LockScreenSp.useLockScreen());
		editorView.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				LockScreenSp.setUseLockScreen(isChecked);
			}
			
		});
	}
	
	/**
	 * The view is unregistered right after opening, so a long press on the icon does not bring up
	 * the menu again. registerMenuView keeps pointing at the icon, which onActivityResult uses to
	 * route crop results.
	 */
	private void openMyContextMenu(View view) {
		registerMenuView = view;
		registerForContextMenu(registerMenuView);
		// 调用onCreateContextMenu
		openContextMenu(registerMenuView);
		unregisterForContextMenu(registerMenuView);//移除对该组建的onCreateContextMenu方法的调用
	}

	private void ghidance(){
		// onPause calls setghidance, so from then on this read returns the shown state and the
		// overlay stays hidden.
		guidanceShown = LockScreenSp.getghidance(false);
		if (guidanceShown || SolraLixDragonApp.internationalVersion) {
			ghidance.setVisibility(View.GONE);
		} else {
			ghidance.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ghidance.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids 1 and 2 are the ones matched in onContextItemSelected.
		menu.add(0, 1, 0, R.string.take_photo);
		menu.add(0, 2, 0, R.string.my_album);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// The camera photo goes to tmp_lockscreen_icon, and the 500 branch of onActivityResult
			// crops from that same file into lockscreen_icon. The album path writes
			// lockscreen_icon directly.
			cameraUtil.takePhotoCrop(this, Utils.getLockScreenPath()
					+ File.separator + "tmp_lockscreen_icon", 120);
			break;
		case 2:
			cameraUtil.albumPhotoCrop(this, Utils.getLockScreenPath()
					+ File.separator + "lockscreen_icon", 120);
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the clock, the random intro line and the icon are fresh each
		// time the screen appears.
		setHintInfo();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Marks the overlay as seen, so ghidance() hides it on the next creation.
		LockScreenSp.setghidance();
	}

	protected void onDestory() {
		super.onDestroy();
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results requested from the icon context menu are handled by request code here; once
		// the menu has been opened, registerMenuView stays set, so background results (100, 200)
		// are excluded here and reached through the else branches.
		if(registerMenuView == introIcon && requestCode != 100 && requestCode != 200){
		switch (requestCode) {

		// Decodes the cropped icon file; only a bitmap that decodes is shown rounded and has its
		// path saved. Exceptions are swallowed, which leaves the previous icon in place.
		case 400:
			if (resultCode == RESULT_OK) {
				try {
					Bitmap bmp = BitmapFactory.decodeFile(Utils.getLockScreenPath()
							+ File.separator + "lockscreen_icon");
					if (bmp != null) {
						introIcon.setImageBitmap(SolralixBitmapDisplayer.getRoundedCornerBitmap(bmp));
						LockScreenSp.setLockScreenIcon(Utils.getLockScreenPath()
								+ File.separator + "lockscreen_icon");
					}
				} catch (Exception e) {
				}
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, getString(R.string.photo_cancel), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(SolraLixDragonApp.app,
						getString(R.string.album_error), Toast.LENGTH_LONG).show();
			}
			break;
			
		// The photo was taken, so cropping starts from the temporary file into the final icon
		// file; only a cancel shows a toast here.
		case 500:
			if (resultCode == RESULT_OK) {
				cameraUtil.startPhoto(this, Utils
						.getLockScreenPath() + File.separator
						+ "tmp_lockscreen_icon", Utils.getLockScreenPath()
						+ File.separator + "lockscreen_icon", 120);
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, getString(R.string.photo_cancel), Toast.LENGTH_LONG).show();
			}
			break;
		// Same handling as 400, plus the temporary photo is scheduled for deletion when the
		// process exits.
		case 600:
			if (resultCode == RESULT_OK) {
				try {
					Bitmap bmp = BitmapFactory.decodeFile(Utils.getLockScreenPath()
							+ File.separator + "lockscreen_icon");
					if (bmp != null) {
						introIcon.setImageBitmap(SolralixBitmapDisplayer.getRoundedCornerBitmap(bmp));
						LockScreenSp.setLockScreenIcon(Utils.getLockScreenPath()
								+ File.separator + "lockscreen_icon");
					}
					File tmpFile = new File(Utils.getLockScreenPath()
							+ File.separator + "tmp_lockscreen_icon");
					if (tmpFile.exists()) {
						tmpFile.deleteOnExit();
					}
				} catch (Exception e) {
				}
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, getString(R.string.photo_cancel), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(SolraLixDragonApp.app,
						getString(R.string.photo_error), Toast.LENGTH_LONG).show();
			}
			break;
		}
		}else if(requestCode == 100){
			if(resultCode == RESULT_OK){
				File file = new File(Utils.getLockScreenPath()+File.separator+"lockscreen_background");
				if(file.exists()){
					LockScreenSp.setLockScreenBackground(file.getPath());
					setLockScreenBackground();
				}
				dLog.d("capture", "shoot one");
			}else if(resultCode == RESULT_CANCELED){
				Toast.makeText(this, getString(R.string.photo_cancel), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(SolraLixDragonApp.app,
						getString(R.string.photo_error), Toast.LENGTH_LONG).show();
			}
		}else if(requestCode == 200){
			if(resultCode == RESULT_OK){
				// The picker returns a serializable list of PictureDetail under "picture_list",
				// and the first entry becomes the background, so the list must hold at least one
				// item.
				@SuppressWarnings("unchecked")
				ArrayList<PictureDetail> array = (ArrayList<PictureDetail>) data.getSerializableExtra("picture_list");
				LockScreenSp.setLockScreenBackground(array.get(0).getPath());
				setLockScreenBackground();
			}else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(SolraLixDragonApp.app, getString(R.string.album_cancel),  Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(SolraLixDragonApp.app, getString(R.string.album_error),  Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * In lock mode, Back (read from the event) and Home (read from keyCode) return true and are
	 * consumed; every other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(!isEditor){
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || KeyEvent.KEYCODE_HOME == keyCode) {
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		
		// In edit mode, only Back is handled here. It closes the background panel first, then the
		// settings panel, and only when neither is open does it finish the screen.
		if(keyCode != KeyEvent.KEYCODE_BACK){
			return super.onKeyDown(keyCode, event);
		}else if(lockScreenBgSettingView!=null&&lockScreenBgSettingView.getVisibility() == View.VISIBLE){
			lockScreenBgSettingView.setVisibility(View.GONE);
		}else if(lockScreenSettingView!=null&&lockScreenSettingView.getVisibility()==View.VISIBLE){
			lockScreenSettingView.setVisibility(View.GONE);
		}else if(!LockScreenSp.useLockScreen()){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.prompt).setMessage(
					SolraLixDragonApp.app.getString(R.string.lockscreen_hint))
					.setCancelable(false)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											LockScreenSp.setUseLockScreen(true);
																			finish();
																		}
																	})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							finish();
						}
					}).create().show();
		}else{
			return super.onKeyDown(keyCode, event);
		}
		// Reached by every Back branch handled above, so none of them also runs the default Back
		// handling.
		return true;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(!isEditor){
			// Outside edit mode, each focus change, gained or lost, asks the system to close its
			// dialogs, such as the notification shade.
			sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
		}
	}

	 /**
	  * Edits the nickname when the type is 0 and the star name for any other type. requestParam
	  * holds the current value shown in the dialog and is replaced after each save, so reopening
	  * shows the new value.
	  */
	 class UserViewClickListener implements OnClickListener {
		 
		String requestParam;
		String title;
		int modifytype;

		UserViewClickListener(String requestParam, int type, String title) {
			this.requestParam = requestParam;
			this.modifytype = type;
			this.title = title;
		}

		@Override
		public void onClick(View v) {
			View textEntryView = LayoutInflater
					.from(SolraLixDragonApp.app)
					.inflate(R.layout.modify_user_info,null);
			final TextView nickView = (TextView) textEntryView.findViewById(R.id.userinfo_view);
			final EditText editNickView = (EditText) textEntryView.findViewById(R.id.userinfo_edit);
			editNickView.setTextColor(Color.BLACK);
			nickView.setText(requestParam);
			new AlertDialog.Builder(LockScreenActivity.this)
					.setTitle(title)
					.setView(textEntryView)
					.setPositiveButton(
							R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,	int whichButton) {
									// The length check uses the trimmed text but saves the
									// untrimmed text. For example, "  abc  " passes and is stored
									// with its spaces, while nine visible characters are rejected.
									if (editNickView.getText().toString().trim().equals("")) {
										Toast.makeText(SolraLixDragonApp.app, R.string.empty_msg, Toast.LENGTH_SHORT).show();
									} else if (editNickView.getText().toString().trim().equals("")) {
										Toast.makeText(SolraLixDragonApp.app, R.string.empty_msg, Toast.LENGTH_SHORT).show();
									} else if(editNickView.getText().toString().trim().length() > 8 ){
										Toast.makeText(SolraLixDragonApp.app, R.string.nickname_index_outof_bounds, Toast.LENGTH_SHORT).show();
									}else {
										// nickName and starName are set in addSettingView before
										// this listener is attached, so they are filled by the
										// time a save happens.
										if(modifytype == 0){
											LockScreenSp.setNickName(editNickView.getText().toString());
											nickName.setText(editNickView.getText().toString());
										}else{
											LockScreenSp.setStarName(editNickView.getText().toString());
											starName.setText(editNickView.getText().toString());
										}
										nickView.setText(editNickView.getText() .toString());
										requestParam = editNickView.getText().toString();
										// Rebuilds the intro line so the new name appears right
										// away.
										setHintInfo();
									}

								}
							}).setNegativeButton(R.string.cancel, null)
					.create().show();
		}
	}
	 
	 private void addBgSettingView(){
		 // The panel is inflated and added over the whole root only once; later calls just show it
		 // again and refresh its state.
		 if(lockScreenBgSettingView==null){
			 lockScreenBgSettingView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.lock_screen_bg, null);
			 ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			 rootView.addView(lockScreenBgSettingView, vlp);
			 randomLockScreen = (CheckBox) lockScreenBgSettingView.findViewById(R.id.use_random_checkbox);
			 takePhoto = (TextView) lockScreenBgSettingView.findViewById(R.id.take_photo);
			 selectFromAlbum = (TextView) lockScreenBgSettingView.findViewById(R.id.select_from_album);
		 }
		 lockScreenBgSettingView.setVisibility(View.VISIBLE);
		 // A tap anywhere on the panel that no child handles hides it.
		 lockScreenBgSettingView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				lockScreenBgSettingView.setVisibility(View.GONE);
			}
		});
		 
		 randomLockScreen.setChecked(LockScreenSp.useRondomScreen());
		 randomLockScreen.setOnCheckedChangeListener(new OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// A toggle stores the choice, then refreshes the edit listeners, the
					// background image and the enabled state of the two options.
					LockScreenSp.setUseRandomScreen(isChecked);
					updateEditorStatus();
					setLockScreenBackground();
					updateLockScreenBgSelectView();
				}
				
			});
		 
		 updateLockScreenBgSelectView();
	}
	 
	 /**
	  * When random backgrounds are on, both options turn gray and lose their listeners, so only a
	  * fixed background can be chosen.
	  */
	 private void updateLockScreenBgSelectView(){
		 if(LockScreenSp.useRondomScreen()){
			 takePhoto.setClickable(false);
			 selectFromAlbum.setClickable(false);
			 takePhoto.setTextColor(Color.GRAY);
			 selectFromAlbum.setTextColor(Color.GRAY);
			 takePhoto.setOnClickListener(null);
			 selectFromAlbum.setOnClickListener(null);
		 }else{
			 takePhoto.setClickable(true);
			 selectFromAlbum.setClickable(true);
			 takePhoto.setTextColor(Color.BLACK);
			 selectFromAlbum.setTextColor(Color.BLACK);
			 takePhoto.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						lockScreenBgSettingView.setVisibility(View.GONE);
						// The panel hides before the capture starts; the 100 branch of
						// onActivityResult later looks for a file named lockscreen_background.
						cameraUtil.startShoot(LockScreenActivity.this, "lockscreen_background");
					}
				});
				selectFromAlbum.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						lockScreenBgSettingView.setVisibility(View.GONE);
						cameraUtil.albumPic(LockScreenActivity.this, 300);
					}
				});
		 }
	 }

	/**
	 * The panel is inflated once, but its texts and listeners are rebuilt on each opening from the
	 * stored values.
	 */
	private void addSettingView() {
		if (lockScreenSettingView == null) {
			lockScreenSettingView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.lock_screen_setting, null);
			ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			rootView.addView(lockScreenSettingView, vlp);
			nickName = (TextView) lockScreenSettingView.findViewById(R.id.nickname_text);
			starName = (TextView) lockScreenSettingView.findViewById(R.id.starname_text);
			hintDialogView = (TextView) lockScreenSettingView.findViewById(R.id.hint_dialog_text);
		}
		String nickNameStr = LockScreenSp.getNickName();
		// Names longer than 8 characters are cut: "abcdefghij" shows as "abcdefgh...". The star
		// name is cut to 8 characters with no ellipsis.
		if (nickNameStr.length() > 8) {
			nickName.setText(nickNameStr.substring(0, 8) + "...");
		} else {
			nickName.setText(nickNameStr);
		}

		String starNameStr = LockScreenSp.getStarName();
		if (starNameStr.length() > 8) {
			starName.setText(starNameStr.substring(0, 8));
		} else {
			starName.setText(starNameStr);
		}
		
		hintDialogView.setText(getDialogStyleCheckedName());
		

		lockScreenSettingView.setVisibility(View.VISIBLE);
		lockScreenSettingView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				lockScreenSettingView.setVisibility(View.GONE);
			}
		});
		// New listeners are built on each opening, so each one starts from the names stored at
		// that moment.
		lockScreenSettingView.findViewById(R.id.nickname_setting).setOnClickListener(new UserViewClickListener(LockScreenSp.getNickName(), 0, SolraLixDragonApp.app.getString(R.string.lockscreen_modify_nick)));
		lockScreenSettingView.findViewById(R.id.starname_setting).setOnClickListener(new UserViewClickListener(LockScreenSp.getStarName(), 1, SolraLixDragonApp.app.getString(R.string.lockscreen_modify_star_nick)));
		lockScreenSettingView.findViewById(R.id.hint_dialog_setting).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The chooser opens preselected on the stored style.
				new AlertDialog.Builder(LockScreenActivity.this).setTitle(SolraLixDragonApp.app.getString(R.string.prompt)).setSingleChoiceItems(hintDialogStyles, getDialogStyleCheckedPosition(), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						currentSelectedPosi = which;
					}
				}).setPositiveButton(SolraLixDragonApp.app.getString(R.string.ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only OK saves the choice; Cancel leaves the stored style as it was.
						setDialogStyleChecked(currentSelectedPosi);
						setHintInfo();
					}
				}).setNegativeButton(SolraLixDragonApp.app.getString(R.string.cancel), null).create().show();
				
			}
		});
	}
	
	
	private void setHintInfo(){
		String timeStr = TimeUtil.getTime(System.currentTimeMillis(),"yyyy-MM-dd HH:mm") ;
		// The index 11 skips the ten-character date and the space in "yyyy-MM-dd HH:mm", leaving
		// only HH:mm.
		time.setText(timeStr.substring(11));
		String dateStr = TimeUtil.getHtmlDate(System.currentTimeMillis());
		String weekStr = TimeUtil.getWeekday(new Date(System.currentTimeMillis()));
		date.setText(dateStr + "  " + weekStr);
		String[] strs = SolraLixDragonApp.app.getResources().getStringArray(R.array.lock_screen_intros);
		if(strs!=null&&strs.length>0){
			int len = strs.length;
			// Math.random() is below 1, so the index falls in 0 to len-1; with 5 entries and a
			// random value of 0.73, it picks index 3.
			int index = (int) (Math.random()*len);
			String showsrc = strs[index];
			// The placeholder "var" in the template becomes the nickname, and the star name is put
			// on its own line above it.
			showsrc = showsrc.replace("var", LockScreenSp.getNickName());
			showsrc = LockScreenSp.getStarName()+"\n"+showsrc;
			intro.setText(showsrc);
		}
		
		int backRes = LockScreenSp.getIntroDialogStyle();
		intro.setBackgroundResource(backRes);
			
		String iconUrl = LockScreenSp.getLockScreenIcon();
		// A custom icon is decoded from its stored path; if decoding fails, the view keeps
		// whatever it showed before.
		if(iconUrl!=null&&!iconUrl.equals(LockScreenSp.DEFAULT_CIRCLE_ICON)){
			try {
				Bitmap bmp=  BitmapFactory.decodeFile(iconUrl);
				if(bmp!=null){
					introIcon.setImageBitmap(SolralixBitmapDisplayer.getRoundedCornerBitmap(bmp));
					LockScreenSp.setLockScreenIcon(Utils.getLockScreenPath()+File.separator+"lockscreen_icon");
				}
			} catch (Exception e) {
			}
		}else {
			if(!TextUtils.isEmpty(LockScreenSp.DEFAULT_CIRCLE_ICON)){
				// The default icon is loaded through Picasso with a rounded transform, and the
				// source is recycled only when a new bitmap is returned. The fixed key "circle
				// bitmap" lets Picasso cache the transformed result under that name.
				Picasso.with(SolraLixDragonApp.app).load(LockScreenSp.DEFAULT_CIRCLE_ICON).placeholder(SolralixBitmapDisplayer.getPlaceDrawable(R.drawable.icon)).transform(new Transformation() {
					
					@Override
					public Bitmap transform(Bitmap source) {
						Bitmap bmp = SolralixBitmapDisplayer.getRoundedCornerBitmap(source);
						if(bmp!=source){
							source.recycle();
						}
						return bmp;
					}
					
					@Override
					public String key() {
						return "circle bitmap";
					}
				}).into(introIcon);
			}else{
				introIcon.setImageDrawable(SolralixBitmapDisplayer.getPlaceDrawable(R.drawable.icon));
			}
		}
	}
	
	private void setLockScreenBackground(){
		String filePath = LockScreenSp.getLockScreenBackground();
		// Random mode or an empty stored path uses the splash image when one is stored; otherwise
		// it uses the built-in phone drawable.
		if(LockScreenSp.useRondomScreen()||TextUtils.isEmpty(filePath)){
			if(TextUtils.isEmpty(SplashSp.getSplash())){
				lockScreenWapper.setImageResource(R.drawable.phone);
			}else{
				Picasso.with(SolraLixDragonApp.app).load(SplashSp.getSplash()).into(lockScreenWapper);
			}
		}else{
			// The stored file is decoded with screenheight as both size bounds; if decoding fails,
			// the code falls back to the same splash-or-drawable choice.
			Bitmap bmp = MediaUtils.getBitmapFromFile(new File(filePath), SolraLixDragonApp.screenheight, SolraLixDragonApp.screenheight);
			if(bmp!=null){
				lockScreenWapper.setImageBitmap(bmp);
			}else{
				if(TextUtils.isEmpty(SplashSp.getSplash())){
					lockScreenWapper.setImageResource(R.drawable.phone);
				}else{
					Picasso.with(SolraLixDragonApp.app).load(SplashSp.getSplash()).into(lockScreenWapper);
				}
			}
		}
	}
	
	/**
	 * Maps the stored style drawable to its index in hintDialogStyles; an unmatched value gives 0.
	 */
	private int getDialogStyleCheckedPosition(){
		int res = LockScreenSp.getIntroDialogStyle();
		int position = 0;
		switch (res) {
		case R.drawable.lock_screen_fb_style:
			position = 2;
			break;
		case R.drawable.lock_screen_qq_style:
			position = 1;
			break;
		case R.drawable.lock_screen_wechat:
			position = 0;
			break;
		}
		return position;
	}
	
	/**
	 * Returns the label for the stored style, or the first label when the stored value matches no
	 * case.
	 */
	private String getDialogStyleCheckedName(){
		String res = SolraLixDragonApp.app.getString(R.string.wechat);
		int resValue = LockScreenSp.getIntroDialogStyle();
		switch (resValue) {
		case R.drawable.lock_screen_fb_style:
			res = "Facebook";
			break;
		case R.drawable.lock_screen_qq_style:
			res = "QQ";
			break;
		case R.drawable.lock_screen_wechat:
			res = SolraLixDragonApp.app.getString(R.string.wechat);
			break;
		}
		return res;
	}
	
	/**
	 * Reverse of getDialogStyleCheckedPosition: any position other than 1 or 2 stores the first
	 * style. hintDialogView exists because this is reached only from the dialog opened in
	 * addSettingView.
	 */
	private void setDialogStyleChecked(int position){
		int res = R.drawable.lock_screen_wechat;
		switch (position) {
		case 0:
			res = R.drawable.lock_screen_wechat;
			break;
		case 1:
			res = R.drawable.lock_screen_qq_style;
			break;
		case 2:
			res = R.drawable.lock_screen_fb_style;
			break;
		}
		LockScreenSp.setIntroDialogStyle(res);
		hintDialogView.setText(getDialogStyleCheckedName());
	}
}
