package com.solralix.gd;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.db.AppDB;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.SolralixBitmapDisplayer;
import com.solralix.gd.utils.OfflineUtil;
import com.solralix.gd.utils.WeixinShareUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class MainSettingActivity extends BaseSettingActivity {
	
	private TextView textClear,textReputation,textLogout,textMassage,textInvite;
	private View textAbout;
	private View view;
	private ImageView imageView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设定当前界面只支持 竖屏模式
		setContentView(R.layout.main_setting);
		
		// Registered before init and paired with unregisterReceiver in onDestroy. receiver is a
		// field initialised with the instance, so it is non-null here.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter("update.main.action"));
		init();
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter admits only this action, so the endsWith test passes for every intent
			// delivered through it.
			if(intent.getAction().endsWith("update.main.action")){
				// A zero registration flag means there is no signed-in user, so the default round
				// placeholder is shown instead of loading a remote image.
				if (SolraLixDragonApp.user.getHasRegist()!=0) {
					Picasso.with(MainSettingActivity.this).load(SolraLixDragonApp.user.getHeadimage()).transform(new 
							Transformation() {
						@Override
						public Bitmap transform(Bitmap source) {
							// The rounded copy is returned and the source is recycled straight
							// after, as Picasso expects when a transformation returns a new
							// bitmap. This depends on getRoundedCornerBitmap returning a separate
							// bitmap.
							Bitmap bitmap = SolralixBitmapDisplayer.getRoundedCornerBitmap(source);
							if (null != source) {
								source.recycle();
							}
							return bitmap;
						}
						@Override
						public String key() {

							// Picasso folds this key into its cache key. All three avatar
							// transformations here share it, so changing the transform needs a new
							// key, or old cached results are reused.
							return "circle bitmap";
						}
					}).into(imageView);
				}else {
					imageView.setImageResource(R.drawable.default_circle_user_img);
				}
			}
			
		}
	};
	
	SolraLixDragonApp.RegTaskListener listener = new SolraLixDragonApp.RegTaskListener() {
		
		@Override
		public void onReg() {
			// Reapplies the logout-row click handler whenever onReg is called.
			updateLoginStatus();
		}
	};
	
	private void init(){
		textClear=(TextView) findViewById(R.id.main_setting_clearcache);
		textAbout=findViewById(R.id.main_setting_about);
		textReputation=(TextView) findViewById(R.id.main_setting_goodreputation);
		textLogout=(TextView) findViewById(R.id.logout);
		textMassage=(TextView) findViewById(R.id.main_setting_massage);
		textInvite=(TextView) findViewById(R.id.main_setting_invite);
		imageView=(ImageView) findViewById(R.id.main_setting_headimage);
		view=findViewById(R.id.main_setting_personset);
		mNewversion_remind_text=(TextView) findViewById(R.id.newversion_remind_text);
		mNewversion_remind_img=(TextView) findViewById(R.id.newversion_remind_img);
		// listen handles every row wired here except logout, because its switch has no case for
		// it. The logout row's working handler comes from updateLoginStatus.
		view.setOnClickListener(listen);
		textMassage.setOnClickListener(listen);
		textInvite.setOnClickListener(listen);
		textClear.setOnClickListener(listen);
		textAbout.setOnClickListener(listen);
		textReputation.setOnClickListener(listen);
		textLogout.setOnClickListener(listen);
		// Unlike onResume and the receiver, this has no else branch. An unregistered user keeps
		// the layout's image until onResume sets the placeholder.
		if (SolraLixDragonApp.user.getHasRegist()!=0) {
			Picasso.with(this).load(SolraLixDragonApp.user.getHeadimage()).transform(new Transformation() {
				@Override
				public Bitmap transform(Bitmap source) {
					Bitmap bitmap = SolralixBitmapDisplayer.getRoundedCornerBitmap(source);
					if (null != source) {
						source.recycle();
					}
					return bitmap;
				}
				@Override
				public String key() {

					return "circle bitmap";
				}
			}).into(imageView);
		}
		
	}
	
	private View.OnClickListener listen=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_setting_personset:
				// Both branches build the same intent, with the global user and main_app set to
				// true. For an unregistered user, opening the screen is left to the callback
				// passed to LoginHelper.loginMain.
				if (SolraLixDragonApp.user.getHasRegist()==0) {
					//没有登录
					LoginHelper.loginMain(MainSettingActivity.this, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(MainSettingActivity.this,PersonalInformationActivity.class);
							intent.putExtra("userinfo", SolraLixDragonApp.user);
							intent.putExtra("main_app", true);
							startActivity(intent);
						}
					});
				}else {
					Intent intent=new Intent(MainSettingActivity.this,PersonalInformationActivity.class);
					intent.putExtra("userinfo", SolraLixDragonApp.user);
					intent.putExtra("main_app", true);
					startActivity(intent);
				}
				break;
			case R.id.main_setting_clearcache:
				DialogMag.build2ButtonDialog(MainSettingActivity.this, getString(R.string.prompt), 
						getString(R.string.clearcache), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cache clearing runs on a fresh background thread so the dialog
								// callback returns at once. No result or completion message is
								// reported.
								new Thread(new Runnable() {
									
									@Override
									public void run() {

										OfflineUtil.clearCache();
									}
								}).start();
								
							}
						}).show();
				break;
			case R.id.main_setting_invite:
				// Registering, opening and unregistering in one step shows the share menu on click
				// but keeps a long-press from opening it.
				registerForContextMenu(v);
				openContextMenu(v);
				unregisterForContextMenu(v);
				break;
			case R.id.main_setting_goodreputation:
				showCommentDialog(SolraLixDragonApp.app.getPackageName());
			break;
			case R.id.main_setting_about:
				Intent it=new Intent(MainSettingActivity.this, AboutActivity.class);
				it.putExtra("isMain",true);
				startActivity(it);
				break;
			}
		}
	};
	
	
	private void showCommentDialog(String packageName) {

		try {
			// Tries a store app first through the market scheme. If no activity handles that, it
			// falls back to the web store page, and if that also fails it shows a toast.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException anfe) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://play.google.com/store/apps/details?id="
								+ packageName)));
			} catch (Exception e) {
				Toast.makeText(SolraLixDragonApp.app, "打开应该市场失败",
						Toast.LENGTH_SHORT).show();
			}
		}

	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids Menu.FIRST and Menu.FIRST + 1 are the values onContextItemSelected switches on,
		// so changing one needs the same change there.
		menu.add(Menu.FIRST, Menu.FIRST, 0, R.string.sharetoweixin);
		menu.add(Menu.FIRST, Menu.FIRST + 1, 0, R.string.sharetoweixinquan);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST:
			WeixinShareUtil.shareAppData(this,SolraLixDragonApp.api, null, null, 0);
			break;
		case Menu.FIRST + 1:
			// The share text's "%@" placeholder is filled with the app name before sending.
			WeixinShareUtil.sendTextData(SolraLixDragonApp.api, getString(R.string.sharetxt2).replace("%@",getString(R.string.app_name)));
		}

		// Both branches end up returning the superclass result rather than true.
		return super.onContextItemSelected(item);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}
	
	@Override
	protected void onResume() {
		// Runs on every return to the screen, so the logout handler and the avatar reflect login
		// changes made in other activities.
		updateLoginStatus();
		if (SolraLixDragonApp.user.getHasRegist()!=0) {
			Picasso.with(this).load(SolraLixDragonApp.user.getHeadimage()).transform(new Transformation() {
				@Override
				public Bitmap transform(Bitmap source) {
					Bitmap bitmap = SolralixBitmapDisplayer.getRoundedCornerBitmap(source);
					if (null != source) {
						source.recycle();
					}
					return bitmap;
				}
				@Override
				public String key() {

					return "circle bitmap";
				}
			}).into(imageView);
		}else {
			imageView.setImageResource(R.drawable.default_circle_user_img);
		}
		super.onResume();
	}
	
	private void updateLoginStatus(){
		TextView login_logout = (TextView) findViewById(R.id.logout);
		// Without braces, the fortest check governs only the setOnClickListener call. When fortest
		// is true, the row keeps the listen handler from init.
		if(!SolraLixDragonApp.fortest)
			login_logout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// A false result opens FirstActivity. A true result opens account management
					// with CLEAR_TOP, so if an instance is already in the task, the activities
					// above it are closed.
					if(!AppDB.getInstance().checkLoginStatusUser(1)){
						Intent intent = new Intent(MainSettingActivity.this, FirstActivity.class);
						intent.putExtra("main_app", true);
						startActivity(intent);

					}else{
						Intent intent = new Intent(MainSettingActivity.this, AccountNumManage.class);
						intent.putExtra("main_app", true);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}
			});


	}
}
