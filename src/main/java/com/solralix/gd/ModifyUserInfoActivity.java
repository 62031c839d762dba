/*
 * Shows a user profile from the ShowUserInfo passed in the "userinfo" extra and, when that
 * profile's id matches the current user's, lets the user change nickname, signature, gender,
 * birthday and avatar. Each text, gender or birthday change sends one UserInfoTask
 * MODIFY_USER_INFO request, and its callback refills the views through fillHeaderViews and sets
 * modify. An avatar change goes through the camera or album, hands the file to FileUploadService,
 * and waits for the "alluploaded" broadcast, where uploadReceiver sends the returned mid as a
 * modify request. On destroy, if anything changed, two local broadcasts are sent so listeners can
 * reload user data.
 */
package com.solralix.gd;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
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
import com.solralix.gd.utils.SolralixBitmapDisplayer;
import com.solralix.gd.utils.MediaUtils;
import com.solralix.gd.utils.TimeUtil;
import com.solralix.gd.utils.WidgetUtils;
import com.solralix.service.FileUploadService;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.Date;

public class ModifyUserInfoActivity extends AnalyticBaseActivity{
	private TextView userGender;
	private  ImageView  vipIcon;
	private EditText  nick;	
	private TextView constellation;
	private TextView  age, id, birthday;
	private TextView city; 
	private EditText sign;
	private String cityStr = "北京市";
	private ShowUserInfo userInfo;
	boolean modify = false;// 记录是否修改了个人信息
	/**
	 * Index into the two-item gender list, 0 for 男 and 1 for 女; the request sends index + 1, so 0
	 * becomes gender code 1 and 1 becomes code 2, the same codes fillHeaderViews maps back to
	 * text.
	 */
	private int genderSelect = 0;
	/**
	 * The ImageView last passed to showChooser; its tag is sent as the field name of the avatar
	 * modify request, and it receives the thumbnail for non-http images.
	 */
	private  ImageView  view; 
	private ImageView headface;
	/**
	 * Set just before an upload starts and cleared by the first broadcast carrying a non-empty
	 * file list, so later "alluploaded" broadcasts send no second modify request.
	 */
	private boolean avatarUploadPending;
	
	/**
	 * Handles the upload-finished broadcast registered in onCreate; it reads a serializable
	 * "files" list and uses only the first entry's mid.
	 */
	private BroadcastReceiver uploadReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ArrayList<XFile> fs= (ArrayList<XFile>) intent.getSerializableExtra("files");
			if (avatarUploadPending && fs != null && fs.size() > 0) {
				avatarUploadPending = false;
				String mids = fs.get(0).getMid();
				new UserInfoTask(UserInfoTask.MODIFY_USER_INFO, 
						new UserInfoTask.UserCallBack() {

					@Override
					public void getUser(ShowUserInfo userInfo){
						if (waiting != null && waiting.isShowing()){
							waiting.dismiss();
						}
						modify = true;
						// The branch depends on the picked file's path, not on the returned
						// userInfo: an http path reloads the current user's head image through
						// Picasso, any other path is drawn as a local thumbnail into view.
						String imgurl = xFile.getFullPath();
						if (imgurl.startsWith("http")) {
								Picasso.with(SolraLixDragonApp.app)
										.load(SolraLixDragonApp.user.getHeadimage())
										.placeholder(R.drawable.default_circle_user_img)
										.transform(new Transformation() {
											
											@Override
											public String key() {
												
												return "";
											}
											
											@Override
											public Bitmap transform(Bitmap source) {
												Bitmap bmp=SolralixBitmapDisplayer.getRoundedCornerBitmap(source);
												// The source is recycled only when rounding produced
												// a new bitmap, so the bitmap handed back to Picasso
												// is never one that was recycled.
												if(bmp!=source)
												source.recycle();
												return bmp;
											}
										}).into(headface);
						}
						else {
							Bitmap bitmap = MediaUtils.generateLocalImgThumbnail(imgurl);
							
							view.setImageBitmap(SolralixBitmapDisplayer.getRoundedCornerBitmap(bitmap));

						}
					}
				}).executeA((String) view.getTag(), mids, "-1");
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView adds content, or Android
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_userinfofragment);		
		// Registered before any upload can start and removed in onDestroy; from API 33 a runtime
		// receiver must declare its export state, and RECEIVER_NOT_EXPORTED keeps out broadcasts
		// from other apps.
		IntentFilter uploadFilter = new IntentFilter("com.solralix.xingji.alluploaded");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(uploadReceiver, uploadFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(uploadReceiver, uploadFilter);
		}
		 
		// The extra is dereferenced at once, so starting this activity without "userinfo" fails
		// here.
		userInfo = (ShowUserInfo)getIntent().getSerializableExtra("userinfo") ; 
		cityStr = userInfo.getLevel1();
		initView();
	}

	private void initView() {
		id = (TextView)findViewById(R.id.id);
		nick = (EditText)findViewById(R.id.nick);
		vipIcon = (ImageView)findViewById(R.id.vip_icon);
		city = (TextView)findViewById(R.id.city); 
		
		
		sign = (EditText)findViewById(R.id.user_sign);
		age = (TextView)findViewById(R.id.age);
		birthday = (TextView)findViewById(R.id.birthday);
		constellation = (TextView)findViewById(R.id.constellation);
		userGender  = (TextView)findViewById(R.id.user_gender);
		// Created here and shared by the context menu handlers and onActivityResult.
		cameraUtil = new CameraUtil();
		headface = (ImageView)findViewById(R.id.headface);
		
		fillHeaderViews(userInfo);
	}

	private void fillHeaderViews(final ShowUserInfo userInfo) {
		if (userInfo != null) {
			// The ID line shows the signed-in user's id from the app object, not the id of the
			// displayed profile.
			id.setText("ID:"+SolraLixDragonApp.user.getId());
			if(userInfo.getVip() == 1){
				vipIcon.setVisibility(View.VISIBLE);
			}else{
				vipIcon.setVisibility(View.GONE);
			}
			nick.setText(userInfo.getNickname());
			WidgetUtils.setEmojiText(nick, userInfo.getNickname());
			WidgetUtils.setEmojiText(sign, userInfo.getSign());
			if (userInfo.getGender() == 2 ){
				userGender.setText("女");
			}else if (userInfo.getGender() == 1){
				userGender.setText("男");
			}else{
				userGender.setText("未知");
			}
			birthday.setText(TimeUtil.getTime(new Date(userInfo.getBirthday()), "yyyy-MM-dd"));
			// Age is only the difference of calendar years; a birthday of 1990-12-31 shown in 2024
			// gives 34 even before that date has passed.
			int year = Integer.parseInt(TimeUtil.getYear( userInfo.getBirthday()));
			int currYear = Integer.parseInt(TimeUtil.getYear( System.currentTimeMillis()));
			age.setText(String.valueOf(currYear - year));
			constellation.setText(TimeUtil.getConstellation(userInfo.getBirthday()));
			city.setText(cityStr);

		} else {// 其無信息時
			nick.setText("");
			sign.setText("");
			headface.setImageResource(R.drawable.default_circle_user_img);
			Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
		}
		// 为控件添加事件
		if (userInfo != null && SolraLixDragonApp.user.getId().equals(userInfo.getId())){
			
			// Edit listeners are attached only for the current user's own profile; any other
			// profile, or a null one, stays read-only.
			sign.setOnClickListener(new UserViewClickListener(
					SolraLixDragonApp.app.getString(R.string.input_new_sign), "sign",ShowUserInfo.SIGN));
			nick.setOnClickListener(new UserViewClickListener(
					SolraLixDragonApp.app.getString(R.string.input_new_username), "nick",ShowUserInfo.NICK));
			headface.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View view) {
					showChooser(headface);
				}	
			});
			birthday.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					showBirthdayPicker(userInfo.getBirthday());
				}
			});
			// 选择性别
			userGender.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					// Reset from the stored gender on each open so a cancelled choice is not kept:
					// code 1 preselects index 0, any other code preselects index 1.
					genderSelect = userInfo.getGender() == 1 ? 0 : 1;
					new AlertDialog.Builder(ModifyUserInfoActivity.this)
							.setTitle(SolraLixDragonApp.app.getString(R.string.tag))
							.setSingleChoiceItems(new String[] {
									"男", "女"
							}, userInfo.getGender() == 1 ? 0 : 1,
									
									new DialogInterface.OnClickListener() {
										
										public void onClick(DialogInterface dialog, int which) {
											genderSelect = which;

										}
									}).setPositiveButton(SolraLixDragonApp.app.getString(R.string.ok),
									
									new DialogInterface.OnClickListener() {
										
										public void onClick(DialogInterface dialog, int which) {
											// Choosing 女 (index 1) sends "2" as the new gender;
											// the callback's fresh userInfo refills every view.
											new UserInfoTask(UserInfoTask.MODIFY_USER_INFO, 
													new UserInfoTask.UserCallBack() {

												@Override
												public void getUser(ShowUserInfo userInfo){
													fillHeaderViews(userInfo);
													modify = true;
												}
											}).executeA("gender", String.valueOf((genderSelect + 1)) ,
													String.valueOf(0));
										}
									}).setNegativeButton(SolraLixDragonApp.app.getString(R.string.cancel),
									
									null).create().show();
				}
			});
			
			
		}
		// Runs for any profile, and the avatar shown is always the signed-in user's head image,
		// loaded only when that URL is non-empty.
		if (!android.text.TextUtils.isEmpty(SolraLixDragonApp.user.getHeadimage()))
		Picasso.with(SolraLixDragonApp.app)
				.load(SolraLixDragonApp.user.getHeadimage())
				.placeholder(R.drawable.default_circle_user_img)
				.transform(new Transformation() {
					
					@Override
					public String key() {
						
						return "";
					}
					
					@Override
					public Bitmap transform(Bitmap source) {
						Bitmap bmp=SolralixBitmapDisplayer.getRoundedCornerBitmap(source);
						if(bmp!=source)
						source.recycle();
						return bmp;
					}
				}).into(headface);
	}

	
	/**
	 * The view is registered, its menu opened, and registration removed at once, so only a click,
	 * not a long press, brings the menu up.
	 */
	public void showChooser(ImageView view) {
		this.view = view;
		registerForContextMenu(this.view);
		openContextMenu(this.view);
		unregisterForContextMenu(view);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids 1 and 2 are the ones onContextItemSelected switches on.
		menu.add(0, 1, 0, R.string.take_photo);
		menu.add(0, 2, 0, R.string.my_album);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			cameraUtil.startShoot(ModifyUserInfoActivity.this, XFile.FILETYPE_IMAGE);
			// type is stored for onActivityResult, which runs later when the camera or album
			// returns and copies it into the new XFile.
			type = XFile.FILETYPE_IMAGE;
			break;
		case 2:
			cameraUtil.albumPic(ModifyUserInfoActivity.this, XFile.FILETYPE_IMAGE);
			type = XFile.FILETYPE_IMAGE;
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}
	//选择生日
	private void showBirthdayPicker( long date) {
		
		DatePickerDialog.OnDateSetListener onDateSetListener = 
				new DatePickerDialog.OnDateSetListener() {
					
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear is zero-based, so picking 5 March 2024 sends "2024-3-5", with no
				// zero padding.
				String birthdayStr = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
				new UserInfoTask(UserInfoTask.MODIFY_USER_INFO, 
						new UserInfoTask.UserCallBack() {

					@Override
					public void getUser(ShowUserInfo userInfo){
						fillHeaderViews(userInfo);
						modify = true;
					}
				}).executeA("birthday", birthdayStr, "-1");
			}
		 };
		 
		 
		 DatePickerDialog datePickerDialog;
		 String year = TimeUtil.getYear(date);
		 String month = TimeUtil.getMonth(date);
		String day = TimeUtil.getDay(date);
		 
		 // If any part of the stored date cannot be read, the picker opens at the fixed values
		 // 1970, 1, 1, passed directly as year, zero-based month and day.
		 if (year == null || month == null || day == null) {
			 datePickerDialog = new DatePickerDialog(this , onDateSetListener,
							1970,
							1,
							1);
				datePickerDialog.show();
		 } else {
			 datePickerDialog = new DatePickerDialog(this , onDateSetListener,
					 Integer.parseInt(year),
					 Integer.parseInt(month) -1 ,
					 Integer.parseInt(day));
			 datePickerDialog.show();
		 }
	}
	
	
	
	public void onDestroy() {
		super.onDestroy();
		// Balances the registration made in onCreate.
		this.unregisterReceiver(uploadReceiver);
		// 修改过用户信息时发送广播
		if (modify) {
			// Both intents go through LocalBroadcastManager, so only receivers registered with it
			// in this process get them.
			Intent intent = new Intent("com.solralix.update.action");
			LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);

			Intent updateIntent = new Intent("com.solralix.update.userinfo.action");
			LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(updateIntent);
		}
		
	}

	private Dialog waiting;
	CameraUtil cameraUtil;
	private int type;// 上传类型
	/**
	 * Holds the most recently picked file; the upload thread and the upload callback both read it
	 * after onActivityResult sets it.
	 */
	private XFile xFile;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
		// 拍照得到图片
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				xFile = new XFile();
				xFile.setType(type);
					// takePhotoOK runs before getLatestFile, which fills xFile with the captured
					// image.
					cameraUtil.takePhotoOK(ModifyUserInfoActivity.this);
					cameraUtil.getLatestFile(ModifyUserInfoActivity.this, xFile);
					Log.d("capture", "shoot one");
				
				// 开始上传
				avatarUploadPending = true;
				new Thread(new Runnable() {

					@Override
					public void run() {
						// fs is the entity-package ArrayList type, not the java.util one imported
						// above.
						com.solralix.gd.entity.ArrayList<XFile> fs = new com.solralix.gd.entity.ArrayList<XFile>();
						fs.add(xFile);
						Intent it = new Intent(ModifyUserInfoActivity.this, FileUploadService.class);
						it.putExtra("files", fs);
						startService(it);
					}

				}).start();
				// The waiting dialog stays up until the upload callback in uploadReceiver
				// dismisses it.
				waiting = DialogMag.buildDialog2(ModifyUserInfoActivity.this, getString(R.string.prompt),
						getString(R.string.waiting));
				waiting.show();
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(ModifyUserInfoActivity.this, getString(R.string.photo_cancel),
						Toast.LENGTH_LONG).show();
				if (xFile == null) {
					Log.d("capture", "xfile null");
				}
			} else
				Toast.makeText(SolraLixDragonApp.app, getString(R.string.photo_error),
						Toast.LENGTH_LONG).show();
		}
		// 从相册得到图片
		else if (requestCode == 200) {
				if (resultCode == RESULT_OK) {
					xFile = new XFile();
					xFile.setType(type);
					// data.getData() is the Uri of the image chosen in the album; getAlbumFile
					// fills xFile from it.
					cameraUtil.getAlbumFile(ModifyUserInfoActivity.this, data.getData(), xFile);
					avatarUploadPending = true;
					new Thread(new Runnable() {

						@Override
						public void run() {
							com.solralix.gd.entity.ArrayList<XFile> fs = new com.solralix.gd.entity.ArrayList<XFile>();
							fs.add(xFile);
							Intent it = new Intent(ModifyUserInfoActivity.this, FileUploadService.class);
							it.putExtra("files", fs);
							startService(it);
						}

					}).start();
					waiting = DialogMag.buildDialog2(ModifyUserInfoActivity.this, getString(R.string.prompt),
							getString(R.string.waiting));
					waiting.show();
				} else if (resultCode == RESULT_CANCELED) {
					Toast.makeText(SolraLixDragonApp.app, getString(R.string.album_cancel),
							Toast.LENGTH_LONG).show();
				} else
					Toast.makeText(SolraLixDragonApp.app, getString(R.string.album_error),
							Toast.LENGTH_LONG).show();
				
		} 
	}
	
	/**
	 * One instance per text field: requestParam names the field sent to the server and modifytype,
	 * ShowUserInfo.NICK or SIGN, picks the length limit and is sent as the third argument.
	 */
	class UserViewClickListener implements View.OnClickListener {
		String lblMsg, requestParam;
		int modifytype;

		UserViewClickListener(String lblMsg, String requestParam,int type) {
			this.lblMsg = lblMsg;
			this.requestParam = requestParam;
			this.modifytype = type;
		}
		public void onClick(View v) {
			View textEntryView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.modify_user_info, null);
			TextView nickView = (TextView) textEntryView.findViewById(R.id.userinfo_view);
			final EditText editNickView = (EditText) textEntryView.findViewById(R.id.userinfo_edit);
			editNickView.setTextColor(Color.BLACK);
			nickView.setText(lblMsg);
			new AlertDialog.Builder(ModifyUserInfoActivity.this)
					.setTitle(R.string.modify_userinfo)
					.setView(textEntryView).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				
						public void onClick(DialogInterface dialog, int whichButton) {
							// Blank or whitespace-only input shows a toast and sends nothing; the
							// dialog still closes, since AlertDialog buttons dismiss it.
							if (editNickView.getText().toString().trim().equals("")) {
								Toast.makeText(SolraLixDragonApp.app, R.string.empty_msg, Toast.LENGTH_SHORT).show();
								return;
							}
							if (editNickView.getText().toString().trim().equals("")) {
								Toast.makeText(SolraLixDragonApp.app, R.string.empty_msg, Toast.LENGTH_SHORT).show();
							} else {

								if(modifytype == ShowUserInfo.NICK){
									// Limits apply to the trimmed text: a nickname may have at
									// most 8 characters and anything else at most 20, so a
									// 9-character nickname is refused.
									if (editNickView.getText().toString().trim().length() > 8){
										Toast.makeText(SolraLixDragonApp.app, R.string.nickname_index_outof_bounds,
												Toast.LENGTH_SHORT).show();
										return;
									}
								}else{
									if (editNickView.getText().toString().trim().length() > 20){
										Toast.makeText(SolraLixDragonApp.app, R.string.sign_index_outof_bounds,
												Toast.LENGTH_SHORT).show();
										return;
									}
								}

								new UserInfoTask(UserInfoTask.MODIFY_USER_INFO, 
										new UserInfoTask.UserCallBack() {
											

									@Override
									public void getUser(ShowUserInfo userInfo){
										fillHeaderViews(userInfo);
										modify = true;
									}
								}).executeA(requestParam,
										ParseMsgUtil.convertToMsg(editNickView.getText().toString().trim(),
												SolraLixDragonApp.app), String.valueOf(modifytype));
							}
						}										    
				    }).setNegativeButton(R.string.cancel, null).create().show();
		}
	}
}
