/*
 * Shows a user's profile (ID, VIP badge, nickname, signature, gender, birthday with derived age
 * and star sign, city and avatar) from a ShowUserInfo passed in the launching intent, and allows
 * edits only when that profile's ID matches the logged-in user's. Each edit updates the screen and
 * sends a MODIFY_USER_INFO UserInfoTask, and any successful callback sets modify, which onDestroy
 * turns into a local update broadcast. An avatar change runs in two stages: the camera or album
 * result goes to FileUploadService on a background thread, then the "alluploaded" broadcast sends
 * the profile update with the uploaded file's mid. avatarUploadPending links the two stages.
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
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.solralix.gd.http.task.UserInfoTask.UserCallBack;
import com.solralix.gd.utils.CameraUtil;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.SolralixBitmapDisplayer;
import com.solralix.gd.utils.MediaUtils;
import com.solralix.gd.utils.TimeUtil;
import com.solralix.gd.utils.WidgetUtils;
import com.solralix.service.FileUploadService;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class PersonalInformationActivity extends AnalyticBaseActivity {
	private  ShowUserInfo userInfo;
	private  TextView id;
	private  EditText nick;
	private  EditText sign;
	private  TextView userGender;
	private  TextView birthday;
	private  TextView constellation;
	private  TextView age;
	private  TextView city;
	/**
	 * Built once at class load from the app's strings. Index 0 is male and index 1 is female;
	 * adding one gives the server gender code, so index 1 becomes code 2.
	 */
	private  static String[] gender = new String[]{SolraLixDragonApp.app.getString(R.string.male), SolraLixDragonApp.app.getString(R.string.female)};
	private  ImageView vipIcon;
	private  ImageView signFlag;
	private  ImageView birthFlag;
	private  ImageView genderFlag;
	/**
	 * Holds an index into gender, not the server code; the gender request sends genderSelect + 1.
	 */
	private int genderSelect = 0;
	/**
	 * Replaced in onCreate by the profile's level1 value before anything is displayed.
	 */
	private String cityStr = "Unkown";
	private XFile xFile;
	CameraUtil cameraUtil;
	/**
	 * The ImageView last passed to showChooser. The upload receiver draws the new thumbnail into
	 * it and sends its tag as the field name of the update request.
	 */
	private ImageView view;
	/**
	 * Recorded when a chooser item is picked, then copied onto the new XFile in onActivityResult.
	 */
	private int type;
	private Dialog waiting;
	/**
	 * Set only when this activity starts an upload and cleared by the first matching "alluploaded"
	 * broadcast, so later or unrelated upload broadcasts are ignored.
	 */
	private boolean avatarUploadPending;
	/**
	 * Birthday in milliseconds. It feeds the birthday, age and constellation views and sets the
	 * picker's starting date.
	 */
	private long tmpBirthday;
	private ImageView headface;
	private ImageView editName;
	private ImageView editImage;
	/**
	 * Set by every successful modify callback and read once in onDestroy to decide whether to
	 * broadcast an update.
	 */
	boolean modify = false;
	private boolean mainApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_setting_basic);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.solralix.xingji.alluploaded");
		// From API 33 a runtime receiver for non-system broadcasts must state whether it is
		// exported. RECEIVER_NOT_EXPORTED limits it to this app's own broadcasts, and older
		// versions use the overload without flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(uploadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(uploadReceiver, filter);
		}

		// The main_app flag shows the title bar and is also passed to every UserInfoTask and to
		// the update broadcast.
		mainApp = getIntent().getBooleanExtra("main_app", false);
		if (mainApp) {
			findViewById(R.id.main_title).setVisibility(View.VISIBLE);
		}
		// The launching intent is expected to carry a ShowUserInfo under "userinfo". Its level1
		// value is read into cityStr before initView so that fillHeaderViews can display it.
		userInfo = (ShowUserInfo) getIntent().getSerializableExtra("userinfo");
		cityStr = userInfo.getLevel1();
		initView();
	}

	private void initView() {
		id = (TextView) findViewById(R.id.id);
		nick = (EditText) findViewById(R.id.nick);
		vipIcon = (ImageView) findViewById(R.id.vip_icon);
		city = (TextView) findViewById(R.id.city);
		sign = (EditText) findViewById(R.id.user_sign);
		age = (TextView) findViewById(R.id.age);
		birthday = (TextView) findViewById(R.id.birthday);
		constellation = (TextView) findViewById(R.id.constellation);
		userGender = (TextView) findViewById(R.id.user_gender);
		signFlag = (ImageView) findViewById(R.id.user_sign_detailflag);
		birthFlag = (ImageView) findViewById(R.id.user_gender_detailflag);
		genderFlag = (ImageView) findViewById(R.id.user_birthday_detailflag);
		editName = (ImageView) findViewById(R.id.name_edit);
		editImage = (ImageView) findViewById(R.id.image_edit);
		cameraUtil = new CameraUtil();
		headface = (ImageView) findViewById(R.id.headface);
		// Edit icons are hidden when the shown profile is not the logged-in user's, compared by
		// ID.
		if (!userInfo.getId().equals(SolraLixDragonApp.user.getId())) {
			editName.setVisibility(View.GONE);
			editImage.setVisibility(View.GONE);
		}
		//signFlag == signEdit    birthFlag == genderEdit   genderFlag == birthdayEdit
		if (userInfo.getId().equals(SolraLixDragonApp.user.getId())) {

			signFlag.setVisibility(View.VISIBLE);
			birthFlag.setVisibility(View.VISIBLE);
			genderFlag.setVisibility(View.VISIBLE);

		}else {
			signFlag.setVisibility(View.GONE);
			birthFlag.setVisibility(View.GONE);
			genderFlag.setVisibility(View.GONE);
		}
		fillHeaderViews(userInfo);

	}
	/**
	 * Renders tmpBirthday into three views. Age is the difference of calendar years only: a birth
	 * year Y and a current year Y+24 give 24 even before this year's birthday.
	 */
	private void constellation(){
		birthday.setText(TimeUtil.getTime(new Date(tmpBirthday),"yyyy-MM-dd"));
		int year = Integer.parseInt(TimeUtil.getYear(tmpBirthday));
		int currYear = Integer.parseInt(TimeUtil.getYear(System.currentTimeMillis()));
		age.setText(String.valueOf(currYear-year));
		constellation.setText(TimeUtil.getConstellation(tmpBirthday));
	}
	/**
	 * Fills every header view from the profile and attaches edit listeners only for the user's own
	 * profile. The avatar is loaded for all profiles.
	 */
	private void fillHeaderViews(final ShowUserInfo userInfo){
		if(userInfo!=null){
			id.setText("ID:"+userInfo.getId());
			if(userInfo.getVip()==1){
				vipIcon.setVisibility(View.VISIBLE);
			}else{
				vipIcon.setVisibility(View.GONE);
			}
			nick.setText(userInfo.getNickname());
			WidgetUtils.setEmojiText(nick, userInfo.getNickname());
			WidgetUtils.setEmojiText(sign, userInfo.getSign());
			// index into the gender array, matching the dialog's checked item
			genderSelect = userInfo.getGender() == 1 ? 0 : 1;
			// Gender codes: 2 is female, 1 is male, and any other value shows as unknown.
			if (userInfo.getGender() == 2) {
				userGender.setText(R.string.female);
			}else if(userInfo.getGender() == 1){
				userGender.setText(R.string.male);
			}else{
				userGender.setText(R.string.unkown);
			}
			tmpBirthday = userInfo.getBirthday();
			constellation();
			city.setText(cityStr);
		}else{
			nick.setText("");
			sign.setText("");
			headface.setImageResource(R.drawable.default_circle_user_img);
			Toast.makeText(SolraLixDragonApp.app,SolraLixDragonApp.app.getString(R.string.no_network),Toast.LENGTH_SHORT).show();
		}
		// The edit listeners below are attached only when the profile's ID equals the logged-in
		// user's.
		if(SolraLixDragonApp.user.getId().equals(userInfo.getId())){
			sign.setOnClickListener(new UserViewClickListener(SolraLixDragonApp.app.getString(R.string.input_new_sign),"sign", ShowUserInfo.SIGN));
			nick.setOnClickListener(new UserViewClickListener(SolraLixDragonApp.app.getString(R.string.input_new_username), "nick", ShowUserInfo.NICK));
			headface.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					showChooser(headface);
				}
			});
			birthday.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showBirthdayPicker(tmpBirthday);
				}
			});
			userGender.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The pre-checked item is index 0 for code 1 and index 1 for any other code.
					new AlertDialog.Builder(PersonalInformationActivity.this).setTitle(SolraLixDragonApp.app.getString(R.string.gender)).setSingleChoiceItems(gender, userInfo.getGender() == 1?0:1, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Picking an item updates both the index and the profile's gender code
							// at once, before OK is pressed.
							genderSelect = which;
							if(which == 0){
								userInfo.setGender(1);
							}else{
								userInfo.setGender(2);
							}
						}
					}).setPositiveButton(SolraLixDragonApp.app.getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							userGender.setText(gender[genderSelect]);
							// Requests take the field name, value and type. For gender the value
							// is genderSelect + 1, so female at index 1 sends "2" with type "0".
							new UserInfoTask(UserInfoTask.MODIFY_USER_INFO, new UserCallBack() {
								
								@Override
								public void getUser(ShowUserInfo userInfo) {
									modify = true;
								}
							},mainApp).executeA(new String[]{"gender", String.valueOf(genderSelect + 1), String.valueOf(0)});	
						}
					}).setNegativeButton(SolraLixDragonApp.app.getString(R.string.cancel), null).create().show();
				}
			});
		}

		// The avatar is loaded only when the logged-in user has registered (hasRegist non-zero).
		// Picasso passes each bitmap through the rounding transform, which recycles the source
		// when a new bitmap was produced.
		if(SolraLixDragonApp.user.getHasRegist()!=0){
			Picasso.with(SolraLixDragonApp.app).load(userInfo.getHeadimage()).placeholder(R.drawable.default_circle_user_img).transform(new Transformation() {
				@Override
				public Bitmap transform(Bitmap arg0) {
					Bitmap bmp = SolralixBitmapDisplayer.getRoundedCornerBitmap(arg0);
					if(bmp!=arg0){
						arg0.recycle();
					}
					return bmp;
				}
				@Override
				public String key() {
					return "";
				}
			}).into(headface);
		}else{
			headface.setImageResource(R.drawable.default_circle_user_img);
		}
	}
	/**
	 * Registers the view only for the time it takes to open its context menu, so a long-press will
	 * not open the menu afterwards. The stored view is used later by the upload receiver.
	 */
	public void showChooser(ImageView view){
		this.view = view;
		this.registerForContextMenu(view);   
		openContextMenu(this.view);   
		this.unregisterForContextMenu(view);
	}
	@Override 
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) { 
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids 1 and 2 are the values onContextItemSelected switches on.
		menu.add(0,1,0,R.string.take_photo);
		menu.add(0,2,0,R.string.my_album); 
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// CameraUtil starts the capture. Its result returns through onActivityResult, which
			// handles request codes 100 and 200.
			cameraUtil.startShoot(this, XFile.FILETYPE_IMAGE);

			type = XFile.FILETYPE_IMAGE;
			break;
		case 2:
			cameraUtil.albumPic(this, XFile.FILETYPE_IMAGE);

			type = XFile.FILETYPE_IMAGE;
			break;
		}
		return super.onContextItemSelected(item);
	}
	/**
	 * Each finish returns the current nickname text under "name" in a bundle extra with result
	 * code 123, so the caller can refresh its display.
	 */
	@Override
	public void finish() {
		String  name = nick.getText().toString();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		intent.putExtra("bundle", bundle);
		setResult(123, intent); 
		super.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in onCreate.
		unregisterReceiver(uploadReceiver);
		// Other screens are told about changes once, when the activity is destroyed, and only if
		// at least one edit succeeded.
		if (modify) {
			Intent updateIntent = new Intent("com.solralix.update.userinfo.action");
			updateIntent.putExtra("main_app", mainApp);
			LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(updateIntent);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){	
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==100)
		{
			if (resultCode == RESULT_OK) {
				xFile = new XFile();
				xFile.setType(type);
				// takePhotoOK runs before getLatestFile, which then fills xFile with the captured
				// image.
				cameraUtil.takePhotoOK(this);
				cameraUtil.getLatestFile(this, xFile);
				Log.d("capture", "shoot one");
				// Set before the upload starts so the receiver accepts the completion broadcast.
				avatarUploadPending = true;
				// The service is started from a worker thread, and the one-file list travels in
				// the "files" extra.
				new Thread(new Runnable() {

					@Override
					public void run() {
						ArrayList<XFile>fs = new ArrayList<XFile>();
						fs.add(xFile);
						Intent it = new Intent(PersonalInformationActivity.this,FileUploadService.class);
						it.putExtra("files", fs);
						startService(it);
					}
				}).start();
				// The waiting dialog stays up until the profile-update callback in the receiver
				// dismisses it.
				waiting = DialogMag.buildDialog2(this, getString(R.string.prompt), getString(R.string.waiting));
				waiting.show();
			}
			else if (resultCode == RESULT_CANCELED)
			{
				Toast.makeText(this, getString(R.string.photo_cancel), Toast.LENGTH_LONG).show();
				if (xFile == null) {
					Log.d("capture", "xfile null");
				}
			}
			else {
				Toast.makeText(SolraLixDragonApp.app, getString(R.string.photo_error), Toast.LENGTH_LONG).show();	
			}	
		}else if(requestCode==200){
			if (resultCode == RESULT_OK) {
				xFile = new XFile();
				xFile.setType(type);
				// The album result gives the picked image's URI in data, which CameraUtil resolves
				// into xFile.
				cameraUtil.getAlbumFile(this, data.getData(), xFile);
				avatarUploadPending = true;
				new Thread(new Runnable() {

					@Override
					public void run() {
						ArrayList<XFile>fs = new ArrayList<XFile>();
						fs.add(xFile);
						Intent it = new Intent(PersonalInformationActivity.this,FileUploadService.class);
						it.putExtra("files", fs);
						startService(it);
					}
				}).start();
				waiting = DialogMag.buildDialog2(this, getString(R.string.prompt), getString(R.string.waiting));
				waiting.show();
			}
			else if (resultCode == RESULT_CANCELED)
			{
				Toast.makeText(SolraLixDragonApp.app,getString(R.string.album_cancel), Toast.LENGTH_LONG).show();
			}
			else {
				Toast.makeText(SolraLixDragonApp.app, getString(R.string.album_error), Toast.LENGTH_LONG).show();	
			}
		}
	}
	/**
	 * Second stage of the avatar change: after FileUploadService reports that all files are
	 * uploaded, this sends the uploaded file's mid as the new avatar value.
	 */
	private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			@SuppressWarnings("unchecked")
			ArrayList<XFile>fs = (ArrayList<XFile>) intent.getSerializableExtra("files");
			// Ignored unless this activity started an upload and the list has at least one file.
			// Only the first file's mid is used.
			if(!avatarUploadPending||fs==null||fs.size()<=0){
				return;
			}
			avatarUploadPending = false;
			String mids = fs.get(0).getMid();
			UserInfoTask task = new UserInfoTask(UserInfoTask.MODIFY_USER_INFO, new UserCallBack() {
				@Override
				public void getUser(ShowUserInfo userInfo) {
					if(waiting!=null&&waiting.isShowing()){
						waiting.dismiss();
					}
					modify = true;
					// An http path is shown by reloading the logged-in user's headimage through
					// Picasso. Any other path is treated as a local file and shown as a rounded
					// thumbnail.
					String imgurl = xFile.getFullPath();
					if (imgurl.startsWith("http")) {
						Picasso.with(SolraLixDragonApp.app).load(SolraLixDragonApp.user.getHeadimage()).placeholder(R.drawable.default_circle_user_img).transform(new Transformation() {
							@Override
							public Bitmap transform(Bitmap arg0) {
								Bitmap bmp = SolralixBitmapDisplayer.getRoundedCornerBitmap(arg0);
								if(bmp!=arg0){
									arg0.recycle();
								}
								return bmp;
							}
							@Override
							public String key() {
								return "";
							}
						}).into(headface);
					}else {
						Bitmap bitmap = MediaUtils.generateLocalImgThumbnail(imgurl);
						// Writes into the view stored by showChooser, and the request below reads
						// the same view's tag. Only an upload started here is handled, so a chooser
						// was opened before.
						view.setImageBitmap(SolralixBitmapDisplayer.getRoundedCornerBitmap(bitmap));
					}
					// Copies the avatar URL from the server response to the logged-in user object.
					SolraLixDragonApp.user.setHeadimage(userInfo.getHeadimage());

				}
			},mainApp);
			// Parameters are the chooser view's tag as the field name, the uploaded mid as the
			// value, and "-1" as the type.
			task.executeA(new String[]{(String)view.getTag(),mids,"-1"});
		}
	};
	/**
	 * Shared by the nickname and signature fields. requestParam names the field in the request and
	 * modifytype selects the length limit and the view to update.
	 */
	class UserViewClickListener implements OnClickListener{
		String lblMsg;
		String requestParam;
		int modifytype;
		UserViewClickListener(String lblMsg, String requestParam, int type){
			this.lblMsg = lblMsg;
			this.requestParam = requestParam;
			modifytype = type;
		}
		@Override
		public void onClick(View v) {
			LayoutInflater factory = LayoutInflater.from(SolraLixDragonApp.app);
			final View textEntryView = factory.inflate(R.layout.modify_user_info, null);
			TextView nickView = (TextView) textEntryView.findViewById(R.id.userinfo_view);
			final EditText editNickView = (EditText) textEntryView.findViewById(R.id.userinfo_edit);
			editNickView.setTextColor(Color.BLACK);
			nickView.setText(lblMsg);
			new AlertDialog.Builder(PersonalInformationActivity.this).setTitle(R.string.modify_userinfo).setView(textEntryView).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Input that is empty after trimming is rejected with a toast, and nothing is
					// sent.
					if (editNickView.getText().toString().trim().equals("")) {
						Toast.makeText(SolraLixDragonApp.app, R.string.empty_msg, Toast.LENGTH_SHORT).show();
					}else {
						if (editNickView.getText().toString().trim().equals("")) {
							Toast.makeText(SolraLixDragonApp.app, R.string.empty_msg, Toast.LENGTH_SHORT).show();
						} else {
							// Trimmed length limits are 8 characters for a nickname and 20 for
							// anything else, so a 9-character nickname is rejected. The dialog
							// still closes and nothing is sent.
							if(modifytype == ShowUserInfo.NICK){
								if (editNickView.getText().toString().trim().length() > 8) {
									Toast.makeText(SolraLixDragonApp.app, R.string.nickname_index_outof_bounds, Toast.LENGTH_SHORT).show();
									return;
								}
							}else{
								if (editNickView.getText().toString().trim().length() > 20) {
									Toast.makeText(SolraLixDragonApp.app, R.string.sign_index_outof_bounds, Toast.LENGTH_SHORT).show();
									return;
								}
							}
							// The screen shows the untrimmed text, while the request sends the
							// trimmed text converted by ParseMsgUtil.convertToMsg.
							if(modifytype == ShowUserInfo.NICK){
								nick.setText(editNickView.getText().toString());;
							}else if(modifytype == ShowUserInfo.SIGN){
								sign.setText(editNickView.getText().toString());
							}
							new UserInfoTask(UserInfoTask.MODIFY_USER_INFO, new UserCallBack() {

								@Override
								public void getUser(ShowUserInfo userInfo) {
									modify = true;
								}
							},mainApp).executeA(new String[]{requestParam, ParseMsgUtil.convertToMsg(editNickView.getText().toString().trim(), SolraLixDragonApp.app), String.valueOf(modifytype)});	
						}
					}
				}
			}).setNegativeButton(R.string.cancel, null).create().show();		
		}
	}
	//初始化生日选择
	private void showBirthdayPicker(long date){
		// Handles a chosen date by sending it to the server and then updating the local birthday
		// views.
		DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
			/**
			 * params：view：该事件关联的组件
			 * params：year：当前选中的年
			 * params：monthOfYear：当前选中的月
			 * params：dayOfMonth：当前选中的日
			 */
			public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
				int currYear = Integer.parseInt(TimeUtil.getYear(System.currentTimeMillis()));
				// Only a year after the current one is rejected, so a later day in the current
				// year is accepted.
				if(year>currYear){
					Toast.makeText(SolraLixDragonApp.app, R.string.modify_birthday_hint,Toast.LENGTH_SHORT).show();
				}else{
					// monthOfYear is zero-based, so one is added, and no zero padding is applied:
					// year 1990, index 2, day 5 gives "1990-3-5".
					String birthdayStr = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
					new UserInfoTask(UserInfoTask.MODIFY_USER_INFO, new UserCallBack() {
						@Override
						public void getUser(ShowUserInfo userInfo) {
							modify = true;
						}
					},mainApp).executeA(new String[]{"birthday", birthdayStr,"-1"});				
					// The request has already been sent at this point. If parsing fails, only the
					// local views are left unchanged.
					try {
						tmpBirthday = TimeUtil.stringToLong(birthdayStr+" 00:00:00", "yyyy-MM-dd HH:mm:ss");
						constellation();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		};
		// TimeUtil splits the stored millis into text parts. If any part is null, the picker
		// starts at year 1970, month index 1, day 1.
		String year = TimeUtil.getYear(date);
		String month = TimeUtil.getMonth(date);
		String day = TimeUtil.getDay(date);
		if(year==null||month==null||day==null){
			DatePickerDialog datePickerDialog = new DatePickerDialog(this, onDateSetListener, 1970,1,1);
			datePickerDialog.show();
		}else{
			// One is subtracted from the month because DatePickerDialog takes a zero-based month.
			DatePickerDialog datePickerDialog = new DatePickerDialog(this, onDateSetListener, Integer.parseInt(year),Integer.parseInt(month)-1,Integer.parseInt(day));
			datePickerDialog.show();
		}
	}
}
