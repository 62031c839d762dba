/*
 * Shows and edits one user's reminder switches for news, sound and vibration, stored through
 * RemindSqlManager. onCreate makes sure the user's row exists and loads it. initView then copies
 * the stored 1/0 flags into three checkboxes before clickView attaches the listeners, so the
 * initial setChecked calls write nothing back. Each later toggle puts its flag into the shared
 * rementityMap and calls updateRemindTable at once. The time and type rows reload the row from the
 * database and pass it, with the user id, to RemindTimeActivity or ClassifiedInfoActivity.
 */
package com.solralix.gd;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solralix.gd.Analytics.AnalyticBaseActivity;
import com.solralix.gd.db.RemindSqlManager;
import com.solralix.gd.entity.RemindEntity;
import com.solralix.gd.http.Constants;

import java.util.HashMap;

public class RemindSettingActivity extends AnalyticBaseActivity{
	
	/**
	 * Extra keys shared with the screens this one starts; RemindTimeActivity reads timeKey and
	 * userID back under these names.
	 */
	public static String timeKey = "remindTime";
	public static String typeKey = "remindType";
	public static String userID="UserID";
	private LinearLayout mRemind_invisibletitle;
	private RelativeLayout mCound, mShake, mTime_frame, mType;
	/**
	 * Pending column updates. The map is never cleared, so each updateRemindTable call resends
	 * every flag set earlier: toggling sound and then shake makes the second update carry both
	 * SOUND and VIBRACTOR.
	 */
	private HashMap<String, Object> rementityMap;
	private RemindSqlManager remManager;
	private CheckBox mGetnews_check, mCound_check, mShake_check;
	private RemindEntity remindEntity;
	/**
	 * Read once when the activity object is built, so SolraLixDragonApp.user must already be set
	 * before this screen is opened.
	 */
	private String UserID = SolraLixDragonApp.user.getId();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.remind_setting);
		remManager = RemindSqlManager.getInstance(SolraLixDragonApp.app);
		// Row setup uses SolraLixDragonApp.myuserid, while every read and update below uses UserID
		// from user.getId().
		remManager.initUser(SolraLixDragonApp.myuserid, Constants.PID);
		remindEntity = new RemindEntity();
		// The loaded entity only seeds the checkboxes; later toggles go straight to the database
		// and do not change this object.
		remindEntity = remManager.selectRemindTable(UserID, Constants.PID);
		rementityMap = new HashMap<String, Object>();
		
		// Order matters, because clickView uses the views that initView looks up.
		initView();
		clickView();
	}
	/**
	 * 初始化数据
	 */
	public void initView() {
		
		boolean mGetnews_check_isCheck= (remindEntity.getNews_check()==1);
		
		mGetnews_check = (CheckBox) findViewById(R.id.getnews_check);
		mGetnews_check.setChecked(mGetnews_check_isCheck);
		
		mCound_check = (CheckBox) findViewById(R.id.sound_check);
		mCound_check.setChecked(remindEntity.getSound() == 1);

		mShake_check = (CheckBox) findViewById(R.id.shake_check);
		mShake_check.setChecked(remindEntity.getVibractor() == 1);

		mCound = (RelativeLayout) findViewById(R.id.sound);
		mShake = (RelativeLayout) findViewById(R.id.shake);
		mTime_frame = (RelativeLayout) findViewById(R.id.time_frame);
		mType = (RelativeLayout) findViewById(R.id.type_relative);
		
		mRemind_invisibletitle=(LinearLayout) findViewById(R.id.remind_invisibletitle);
		// The sound and vibration rows and their heading show only while news reminders are on;
		// the checkbox listener applies the same rule on each toggle.
		if(!mGetnews_check.isChecked()){
			
			mCound.setVisibility(View.GONE);
			mShake.setVisibility(View.GONE);
			mRemind_invisibletitle.setVisibility(View.GONE);
		}
		else{
			
			mCound.setVisibility(View.VISIBLE);
			mShake.setVisibility(View.VISIBLE);
			mRemind_invisibletitle.setVisibility(View.VISIBLE);
		}
		
		
		
	}
	
	public void clickView() {

		
		mGetnews_check.setOnCheckedChangeListener(cheChangeListener);
		mCound_check.setOnCheckedChangeListener(cheChangeListener);
		mShake_check.setOnCheckedChangeListener(cheChangeListener);
		mTime_frame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 放入bundle
				RemindEntity entity = new RemindEntity();
				// Read fresh rather than reusing remindEntity, so the time screen gets any values
				// saved after this screen opened.
				entity = remManager.selectRemindTable(UserID,
						Constants.PID);
				Bundle bundle = new Bundle();
				bundle.putSerializable(timeKey, entity);
				
				Intent intent = new Intent(RemindSettingActivity.this,RemindTimeActivity.class);
				intent.putExtras(bundle);
				intent.putExtra(RemindSettingActivity.userID, UserID);
				startActivity(intent);
			}
		});
		mType.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 放入bundle
				RemindEntity changeEntity = new RemindEntity();
				changeEntity = remManager.selectRemindTable(UserID,
						Constants.PID);
				Bundle bundle = new Bundle();
				bundle.putSerializable(typeKey, changeEntity);
				Intent intent = new Intent(RemindSettingActivity.this,ClassifiedInfoActivity.class);
				intent.putExtras(bundle);
				// Unlike the time screen, the type screen gets the id as an int. parseInt throws
				// NumberFormatException unless UserID is a decimal number, so "42" becomes 42.
				intent.putExtra(RemindSettingActivity.userID,Integer.parseInt(UserID));
				startActivity(intent);
			}
		});
	}
	
	/**
	 * One listener serves all three checkboxes and branches on the view id; each branch saves at
	 * once, with 1 for checked and 0 for unchecked.
	 */
	private CompoundButton.OnCheckedChangeListener cheChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int soundState;
			int shakeState;
			switch (buttonView.getId()) {
			
			case R.id.getnews_check:
				
				if(isChecked)
				{
					rementityMap.put(RemindEntity.NEWS_CHECK, 1);
					remManager.updateRemindTable(rementityMap, UserID, Constants.PID);
					mCound.setVisibility(View.VISIBLE);
					mShake.setVisibility(View.VISIBLE);
					mRemind_invisibletitle.setVisibility(View.VISIBLE);
				}else
				{
					rementityMap.put(RemindEntity.NEWS_CHECK, 0);
					remManager.updateRemindTable(rementityMap, UserID, Constants.PID);
					mRemind_invisibletitle.setVisibility(View.GONE);
					mCound.setVisibility(View.GONE);
					mShake.setVisibility(View.GONE);
					
				}
				
				break;
			case R.id.shake_check:

				// Reads the box itself, which gives the same value as isChecked, since this branch
				// runs only for the shake box.
				shakeState=mShake_check.isChecked() ? 1 : 0;
				rementityMap.put(RemindEntity.VIBRACTOR, shakeState);
				remManager.updateRemindTable(rementityMap, UserID, Constants.PID);

				break;

			case R.id.sound_check:

				soundState=mCound_check.isChecked() ? 1 : 0;
				rementityMap.put(RemindEntity.SOUND, soundState);
				remManager.updateRemindTable(rementityMap, UserID, Constants.PID);


				break;

			default:
				break;
			}
		}
	};
}
