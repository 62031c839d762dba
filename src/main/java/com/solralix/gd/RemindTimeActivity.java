/*
 * Edits the reminder time window for the user passed in by RemindSettingActivity: the stored row
 * arrives as a serialized RemindEntity under timeKey and the id as a string extra. initView fills
 * the start and finish texts and chooses between the all-day layout and the interval layout, and
 * changeTime writes picked times into those texts. Changes collect in updateMap and reach the
 * database only when the save view is tapped. That either writes the all-day flag or checks and
 * writes the interval.
 */
package com.solralix.gd;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.solralix.gd.Analytics.AnalyticBaseActivity;
import com.solralix.gd.db.RemindSqlManager;
import com.solralix.gd.entity.RemindEntity;
import com.solralix.gd.http.Constants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class RemindTimeActivity extends AnalyticBaseActivity{

	/**
	 * Captured once in initView, so every time picker opens at the clock time when the screen was
	 * created, not at the time shown in the text.
	 */
	private Calendar calendar;
	private RelativeLayout mStart_time,mFinish_time,mTimeinterval;
	private TextView mSavetime,mRemind_allday_explain,mRemindallday_shortLine,mRemindallday_longLine;
	private TextView mChange_start_time_text,mChange_finish_time_text;
	private CheckBox mRemind_allday_check;
	private String UserID;
	private RemindSqlManager remManager;
	/**
	 * Collects the columns to write on save; it is never cleared, so repeated saves resend earlier
	 * entries.
	 */
	private HashMap<String, Object> updateMap;
	private RemindEntity rementity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.time_frame);
		remManager = RemindSqlManager.getInstance(SolraLixDragonApp.app);
		Intent intent = getIntent();
		// The starting intent must carry a RemindEntity under timeKey, because initView reads its
		// fields directly.
		rementity = (RemindEntity) intent.getSerializableExtra(RemindSettingActivity.timeKey);
		UserID=getIntent().getStringExtra(RemindSettingActivity.userID);
		
		initView();
		clickView();
	}
	
	
	/**
	 * 初始化数据
	 */
	public void initView(){
		mRemind_allday_check=(CheckBox) findViewById(R.id.remind_allday_check);
		mRemind_allday_explain=(TextView) findViewById(R.id.remind_allday_explain);
		mStart_time=(RelativeLayout) findViewById(R.id.start_time);
		mFinish_time=(RelativeLayout) findViewById(R.id.finish_time);
		mChange_start_time_text=(TextView) findViewById(R.id.change_start_time_text);
		mChange_finish_time_text=(TextView) findViewById(R.id.change_finish_time_text);
		mSavetime=(TextView) findViewById(R.id.time_save);
		updateMap = new HashMap<String, Object>();
		calendar=Calendar.getInstance();
		
		// The stored start and finish values are shown unchanged; the save branch later parses
		// whatever these texts hold as HH:mm.
		mChange_start_time_text.setText(""+rementity.getStarttime());
		mChange_finish_time_text.setText(""+rementity.getFinishtime());
		
		boolean allday_check;
		allday_check=(rementity.getRemindAllDay()==1)?true:false;
		// Set before clickView attaches the listener, so loading the stored flag does not put
		// REMINDALLDAY into updateMap.
		mRemind_allday_check.setChecked(allday_check);
		
		mRemindallday_shortLine = (TextView) findViewById(R.id.remindallday_shortLine);
		mRemindallday_longLine = (TextView) findViewById(R.id.remindallday_longLine);
		
		mTimeinterval = (RelativeLayout) findViewById(R.id.timeinterval);
		
		// All-day mode hides the start/finish interval and shows the explanation with the long
		// divider; otherwise the short divider and the interval show. The checkbox listener
		// applies the same split on each toggle.
		if(allday_check)
		{
			mRemind_allday_explain.setVisibility(View.VISIBLE);
			mRemindallday_shortLine.setVisibility(View.GONE);
			mRemindallday_longLine.setVisibility(View.VISIBLE);
			mTimeinterval.setVisibility(View.GONE);
		}
		else
		{
			mRemindallday_shortLine.setVisibility(View.VISIBLE);
			mRemindallday_longLine.setVisibility(View.GONE);
			mTimeinterval.setVisibility(View.VISIBLE);
			mRemind_allday_explain.setVisibility(View.GONE);
		}
	}
	/**
	 * 点击事件
	 */
	public void clickView(){
		mChange_start_time_text.setOnClickListener(clickListener);
		mChange_finish_time_text.setOnClickListener(clickListener);
		mStart_time.setOnClickListener(clickListener);
		mFinish_time.setOnClickListener(clickListener);
		mSavetime.setOnClickListener(clickListener);
		mRemind_allday_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					updateMap.put(RemindEntity.REMINDALLDAY, 1);
					mRemind_allday_explain.setVisibility(View.VISIBLE);
					mRemindallday_shortLine.setVisibility(View.GONE);
					mRemindallday_longLine.setVisibility(View.VISIBLE);
					
					mTimeinterval.setVisibility(View.GONE);
				}else{
					
					updateMap.put(RemindEntity.REMINDALLDAY, 0);
					mRemind_allday_explain.setVisibility(View.GONE);
					mTimeinterval.setVisibility(View.VISIBLE);
					mRemindallday_shortLine.setVisibility(View.VISIBLE);
					mRemindallday_longLine.setVisibility(View.GONE);
				}
				
			}
		});
		
	}
	
	private View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.change_start_time_text:
			case R.id.start_time:
				changeTime(mChange_start_time_text);
				break;
			case R.id.change_finish_time_text:
			case R.id.finish_time:
				changeTime(mChange_finish_time_text);
				break;
			case R.id.time_save:
				if(mRemind_allday_check.isChecked()){
					
					// In all-day mode a write happens only when updateMap holds an entry, meaning
					// the box was toggled or an earlier save left entries; the success toast shows
					// either way. This branch passes the app id from the received entity, while
					// the interval branch passes Constants.PID.
					if(updateMap.size()>0)
					remManager.updateRemindTable(updateMap, UserID, rementity.getAPPID());
					Toast.makeText(SolraLixDragonApp.app, R.string.setting_remind_savesuccess, Toast.LENGTH_SHORT).show();
					
				}else{
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
					Date time1=new Date();
					Date time2=new Date();
					try {
						time1 = sdf.parse(mChange_start_time_text.getText().toString());
						time2 = sdf.parse(mChange_finish_time_text.getText().toString());
					    // A start strictly after the finish is refused with an alert and nothing
					    // is saved, as with 22:00 to 7:30; equal times pass. Both times are parsed
					    // onto the same day, so a window across midnight is refused.
					    if(time1.after(time2)){
					    	showAlert();
					    }
					    else{
					    	updateMap.put(RemindEntity.START_TIME, mChange_start_time_text.getText().toString());
							updateMap.put(RemindEntity.FINISH_TIME, mChange_finish_time_text.getText().toString());
							// Saving an interval also clears the all-day flag along with writing
							// the new times.
							updateMap.put(RemindEntity.REMINDALLDAY, 0);
							remManager.updateRemindTable(updateMap, UserID, Constants.PID);
							Toast.makeText(SolraLixDragonApp.app, R.string.setting_remind_savesuccess, Toast.LENGTH_SHORT).show();
					    }
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 修改时间
	 */
	public void changeTime(final TextView time_text){
		// The last argument, true, puts the picker in 24-hour mode, matching the HH:mm parse on
		// save.
		TimePickerDialog timeDialog=new TimePickerDialog(RemindTimeActivity.this, new TimePickerDialog.OnTimeSetListener() {
			
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Only the minutes are zero-padded: 8 and 5 give "8:05", while 14 and 30 give
				// "14:30".
				if(minute<10)
				{
					time_text.setText(hourOfDay+":0"+minute);
				}
				else
				{
					time_text.setText(hourOfDay+":"+minute);
				}
			}
		}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
		timeDialog.setTitle(R.string.setting_remind_settingtime);
		timeDialog.show();
	}
	/**
	 * 提示
	 */
	public void showAlert(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.setting_remind_savefail);
		alertDialog.setMessage(R.string.setting_remind_savetishi);
		// A null listener means the button only dismisses the dialog.
		alertDialog.setPositiveButton(R.string.setting_remind_knows, null);
		alertDialog.show();
	}
}
