/*
 * Lets the user create or edit one alarm, preview it, or delete it, then stores it through AppDB
 * and schedules or cancels it through AlarmUtils. The caller passes the AlarmEntity plus "editor"
 * and "main_app" flags in the intent; onCreate reads them and fills the lookup tables, and
 * onPostCreate finds the views and hands off to setValues, which fills the form and wires every
 * listener. Form state lives in the text views and in a few fields (singleTagPos, ringName,
 * ringPath, delayIndex), and on save addAlarm copies it back into the entity. getDate turns the
 * repeat type, date text and hour/minute text into the next firing time in milliseconds.
 */
package com.solralix.gd;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore.Audio.Media;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.solralix.gd.Analytics.AnalyticBaseActivity;
import com.solralix.gd.db.AppDB;
import com.solralix.gd.entity.AlarmEntity;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.MediaEntity;
import com.solralix.gd.entity.RPicture;
import com.solralix.gd.entity.RingItem;
import com.solralix.gd.entity.StarPoint;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.AlarmUtils;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.TimeUtil;
import com.solralix.local.AlarmSp;
import com.solralix.local.SplashSp;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for adding or editing a single alarm; the same entity object is changed in place by
 * preview and by save.
 */
public class AlarmAddActivity extends AnalyticBaseActivity{

	ViewGroup rootView;
	TextView hour,min,date,alarmType,ringView,preview,save;
	EditText alarmTitle;
	ViewGroup delayLayout;
	ImageView alarmDelete;
	ImageView titleBanner;
	ImageView filterView;
	Drawable drawable;
	AlarmEntity alarmEntity;
	/**
	 * True when an existing alarm is being edited: the delete button is shown and saving updates
	 * the stored row instead of inserting a new one.
	 */
	boolean editor;
	boolean mainApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// setValues reads this entity without a null check, so every caller must put an
		// AlarmEntity under "alarm_entity".
		alarmEntity=(AlarmEntity) getIntent().getSerializableExtra("alarm_entity");
		editor=getIntent().getBooleanExtra("editor", false);
		mainApp=getIntent().getBooleanExtra("main_app", false);
		// The wheel arrays and the delay table are filled before the layout is set, so they are
		// ready when the pickers are first opened.
		initWeekArray();
		initDayOfMonthArray();
		initMonthArray();
		initRingArray();
		
		// Keys are delay option indexes and values are milliseconds, e.g. index 2 gives 10 * 60 *
		// 1000 = 600000 ms; keys -1 and 0 both mean no delay.
		delayMaps.put(-1, 0l);
		delayMaps.put(0, 0l);
		delayMaps.put(1, 5 * 60 * 1000l);
		delayMaps.put(2, 10 * 60 * 1000l);
		delayMaps.put(3, 30 * 60 * 1000l);
		delayMaps.put(4, 60 * 60 * 1000l);

		setContentView(R.layout.add_alarmevent_fragment);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Views are looked up here instead of in onCreate, because setContentView has already run
		// and setValues needs every view.
		rootView=(ViewGroup) findViewById(R.id.root_layout);
		titleBanner=(ImageView) findViewById(R.id.title_banner);
		// The banner and the overlay drawn on it both take a third of the screen height, so the
		// overlay covers the banner exactly.
		titleBanner.getLayoutParams().height=SolraLixDragonApp.screenheight/3;
		filterView=(ImageView) findViewById(R.id.filter_view);
		filterView.getLayoutParams().height=SolraLixDragonApp.screenheight/3;
		alarmDelete=(ImageView) findViewById(R.id.alarm_delete);
		if (mainApp) {
		 getResources().getColor(R.color.navi_bg);
		 filterView.setBackgroundColor(0xf030333c);
		}
		hour=(TextView) findViewById(R.id.add_alarm_hour);
		min=(TextView) findViewById(R.id.add_alarm_min);
		alarmTitle=(EditText) findViewById(R.id.alarm_title);
		date=(TextView) findViewById(R.id.alarm_date);
		alarmType=(TextView) findViewById(R.id.alarm_type);
		ringView=(TextView) findViewById(R.id.alarm_ring);
		preview=(TextView) findViewById(R.id.alarm_preview);
		save=(TextView) findViewById(R.id.alarm_save);
		delayLayout=(ViewGroup) findViewById(R.id.alarm_delay_layout);
		setValues();

	}
	/**
	 * Gives the stored alarm time as "yyyy-MM-dd HH:mm", or the current time when the entity has
	 * no date yet (date 0).
	 */
	private String getDateStr(){
		long datelong=alarmEntity.getDate();
		if (datelong==0) {
			datelong=System.currentTimeMillis();
		}
		return TimeUtil.getTime(datelong, "yyyy-MM-dd HH:mm");
	}
	/**
	 * Copies the entity into the form and attaches all click handlers; it must run after the views
	 * are looked up.
	 */
	private void setValues() {
		setTitleBanner();
		alarmTitle.setText(alarmEntity.getTitle());
		
		String dateStr=getDateStr();
		// In "yyyy-MM-dd HH:mm" the hour is at characters 11-12 and the minute starts at 14, so
		// "07:45" at the end gives "07" and "45".
		hour.setText(dateStr.substring(11, 13));
		min.setText(dateStr.substring(14));
		// singleTagPos is the repeat type that is in effect, and tmpSingTagPos holds a choice in
		// the type dialog that has not been confirmed yet; both start from the stored type.
		singleTagPos=alarmEntity.getAlarmType();
		tmpSingTagPos=alarmEntity.getAlarmType();
		ringName=alarmEntity.getRingName();
		ringPath=alarmEntity.getRingPath();
		
		// The first 10 characters are the "yyyy-MM-dd" part, which one-off and daily-style types
		// show directly.
		setAlarmType(singleTagPos,dateStr.substring(0, 10),alarmEntity.getDateDetail());
		
		hour.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTimePicker(hour.getText().toString(), min.getText().toString());
			}
		});
		min.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTimePicker(hour.getText().toString(), min.getText().toString());
			}
		});
		alarmType.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSingleTagsItems();
			}
		});
		ringView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addRingView();
			}
		});
		// When no file exists at the stored ring path, the label falls back to "Default" and the
		// path is cleared, so the saved alarm uses the default ring.
		File ringFile=new File(ringPath);
		if (!ringFile.exists()) {
			ringView.setText("Default");
			ringPath="";
		}else {
			ringView.setText(ringName);
		}
		setDelayLayoutViews();
		
		if (editor) {
			alarmDelete.setVisibility(View.VISIBLE);
		}else {
			alarmDelete.setVisibility(View.GONE);
		}
		alarmDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogMag.build2ButtonDialog(AlarmAddActivity.this, SolraLixDragonApp.app.getString(R.string.prompt), SolraLixDragonApp.app.getString(R.string.delete_hint), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Removes the stored row and cancels the scheduled system alarm by the
						// same action key, so the alarm neither stays in the list nor fires later.
						AppDB.getInstance().deleteAlarmByAction(alarmEntity.getAlarmAction());
						AlarmUtils.cancleAlarm(SolraLixDragonApp.app, alarmEntity.getAlarmAction());
						finish();
					}
				}).show();
			}
		});
		
		preview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Preview copies only the title, ring and delay into the entity; repeat type and
				// date are written only by addAlarm, so the preview uses the entity's stored time.
				String title=alarmTitle.getText().toString();
				if (TextUtils.isEmpty(title)) {
					// An empty title is replaced by the localized alarm word in 【】 brackets, the
					// same rule addAlarm uses.
					alarmEntity.setTitle("【"+SolraLixDragonApp.app.getString(R.string.alarm)+"】");
				}else {
					alarmEntity.setTitle(title);
				}
				alarmEntity.setRingName(ringName);
				alarmEntity.setRingPath(ringPath);
				alarmEntity.setDelay(delayMaps.get(delayIndex));
				Intent intent=new Intent(AlarmAddActivity.this, AlarmActivity.class);
				intent.putExtra("alarm_entity", alarmEntity);
				intent.putExtra("preview", true);
				startActivity(intent);
			}
		});
		
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// While the hint flag is set, a full-screen hint view is laid over the form, and
				// the alarm is saved only after one of its two buttons is tapped.
				if (AlarmSp.getHint()) {
					final View view=LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.alarm_hint, null);
					rootView.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
					view.findViewById(R.id.not_hint_again).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// "Don't show again" clears the flag before saving, so later saves
							// skip the hint.
							AlarmSp.setHint(false);
							view.setVisibility(View.GONE);
							addAlarm();
						}
					});
					view.findViewById(R.id.close_pop).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							view.setVisibility(View.GONE);
							addAlarm();
						}
					});
				}else {
					addAlarm();
				}
			}
		});
	}
	private String[] ringArray;
	private WheelView ringWheelView;
	private View ringOkView,ringLayout;
	ArrayList<RingItem> rings=new ArrayList<RingItem>();
	String ringName="Default";
	String ringPath="";
	/**
	 * Shows the repeat type's name and fills the date field for that type: one-off shows a
	 * pickable date; daily, workday and rest-day show a greyed, non-clickable date; weekly,
	 * monthly and yearly show dateDetail or a value built from today. type must be a valid index
	 * into the alarm_type array.
	 */
	private void setAlarmType(final int type,String dateStr,String dateDetail) {
		String[] items=SolraLixDragonApp.app.getResources().getStringArray(R.array.alarm_type);
		alarmType.setText(items[type]);
		switch (type) {
		case AlarmEntity.ALARM_NOT_REPEAT:
			date.setText(dateStr);
			date.setClickable(true);
			date.setTextColor(Color.BLACK);
			break;
		case AlarmEntity.ALARM_EVERY_DAY:
		case AlarmEntity.ALARM_WORK_DAY:
		case AlarmEntity.ALARM_REST_DAY:
			date.setText(dateStr);
			date.setClickable(false);
			date.setTextColor(Color.GRAY);
			break;
		case AlarmEntity.ALARM_EVERY_WEEK:
			if (!TextUtils.isEmpty(dateDetail)) {
				date.setText(dateDetail);
			}else {
				// With no stored weekday, today's weekday is shown as the default choice.
				date.setText(TimeUtil.getWeekday(new Date(System.currentTimeMillis())));
			}
			date.setClickable(true);
			date.setTextColor(Color.BLACK);
			break;
		case AlarmEntity.ALARM_EVERY_MONTH:
			date.setClickable(true);
			date.setTextColor(Color.BLACK);
			if (!TextUtils.isEmpty(dateDetail)) {
				date.setText(dateDetail);
			}else {
				date.setText(TimeUtil.getDay(System.currentTimeMillis()));
			}
			break;
		case AlarmEntity.ALARM_EVERY_YEAR:
			date.setClickable(true);
			date.setTextColor(Color.BLACK);
			if (!TextUtils.isEmpty(dateDetail)) {
				date.setText(dateDetail);
			}else {
				// The yearly text is month, "-", day; getDate later reads characters 0-1 as the
				// month and 3-4 as the day.
				date.setText(TimeUtil.getMonth(System.currentTimeMillis())+"-"+TimeUtil.getDay(System.currentTimeMillis()));
			}
			break;
		default:
			date.setText(dateStr.substring(0, 10));
			date.setClickable(true);
			date.setTextColor(Color.BLACK);
			date.setText(dateStr.substring(0, 10));
			break;
		}
		
		// The listener is set again on every call; setDateDetail reads singleTagPos when tapped,
		// so it always follows the latest type.
		date.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setDateDetail();
			}
		});
	}
	/**
	 * Opens the picker that fits the current repeat type; daily, workday and rest-day have no
	 * picker.
	 */
	private void setDateDetail(){
		switch (singleTagPos) {
		case AlarmEntity.ALARM_NOT_REPEAT:
			String tmpStr=date.getText().toString();
			// Expects "yyyy-MM-dd" in the date field: year at 0-3, month at 5-6, day at 8-9.
			showDatePicker(tmpStr.substring(0, 4), tmpStr.substring(5, 7), tmpStr.substring(8, 10));
			break;
		case AlarmEntity.ALARM_EVERY_WEEK:
			addWeekView();
			break;
		case AlarmEntity.ALARM_EVERY_MONTH:
			addDateView(false);
			break;
		case AlarmEntity.ALARM_EVERY_YEAR:
			addDateView(true);
			break;
		default:
			break;
		}
	}
	private String[] monthArray;
	private String[] weekArray;
	private View weekLayout,dateLayout,weekOkView,dateOkView;
	private WheelView weekView,dayWheelView,monthWheelView;
	private String[] dayOfMonthArray;
	/**
	 * The week wheel is inflated and added to rootView only once; later calls show it again.
	 * Tapping OK writes the chosen weekArray entry into the date field, and tapping the backdrop
	 * hides it without a change.
	 */
	private void addWeekView() {
		if (weekLayout==null) {
			weekLayout=LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.week_select_layout, null);
			weekView=(WheelView) weekLayout.findViewById(R.id.week_view);
			weekOkView=weekLayout.findViewById(R.id.week_ok);
			weekOkView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					date.setText(weekArray[weekView.getCurrentItem()]);
					weekLayout.setVisibility(View.GONE);
				}
			});
			ArrayWheelAdapter<String> weekAdapter=new ArrayWheelAdapter<String>(this, weekArray);
			weekAdapter.setTextSize(18);
			weekView.setViewAdapter(weekAdapter);
			rootView.addView(weekLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		weekLayout.setVisibility(View.VISIBLE);
		weekLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				weekLayout.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * Shared wheel overlay for monthly (day only) and yearly (month and day) choices; it is
	 * inflated and added once.
	 */
	private void addDateView(final boolean showMonth) {
		if (dateLayout==null) {
			dateLayout=LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.date_select_layout, null);
			dayWheelView=(WheelView) dateLayout.findViewById(R.id.day);
			monthWheelView=(WheelView) dateLayout.findViewById(R.id.month);
			dateOkView=dateLayout.findViewById(R.id.day_ok);
			ArrayWheelAdapter<String> adapter=new ArrayWheelAdapter<String>(this, dayOfMonthArray);
			adapter.setTextSize(18);
			dayWheelView.setViewAdapter(adapter);
			
			ArrayWheelAdapter<String> monthAdapter=new ArrayWheelAdapter<String>(this, monthArray);
			monthAdapter.setTextSize(18);
			monthWheelView.setViewAdapter(monthAdapter);
	
			rootView.addView(dateLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		// The OK handler is set on every call because showMonth can change between calls, so it
		// must follow the current mode.
		dateOkView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (showMonth) {
					// Takes the first two characters of the chosen month and day entries, giving
					// the "MM-dd" text that getDate parses for yearly alarms; the monthly case
					// keeps only the two-character day.
					String value=monthArray[monthWheelView.getCurrentItem()].substring(0, 2)+"-"+dayOfMonthArray[dayWheelView.getCurrentItem()].substring(0, 2);
					date.setText(value);
				}else {
					date.setText(dayOfMonthArray[dayWheelView.getCurrentItem()].substring(0, 2));
				}
				dateLayout.setVisibility(View.GONE);
			}
		});
		if (showMonth) {
			monthWheelView.setVisibility(View.VISIBLE);
		}else {
			monthWheelView.setVisibility(View.GONE);
		}
		dateLayout.setVisibility(View.VISIBLE);
		dateLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dateLayout.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * Ring picker overlay built from ringArray; it does nothing when no ring list has been built.
	 */
	private void addRingView() {
		if (ringArray==null) {
			return;
		}
		if (ringLayout==null) {
			ringLayout=LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.alarm_ring_select_layout, null);
			ringWheelView=(WheelView) ringLayout.findViewById(R.id.ring_view);
			ringOkView=ringLayout.findViewById(R.id.ring_ok);
			ringOkView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// ringArray is filled from rings in the same order, so the wheel index selects
					// the matching RingItem; the path changes only when that index is inside
					// rings.
					ringName=ringArray[ringWheelView.getCurrentItem()];
					if (rings.size()>0&&rings.size()>ringWheelView.getCurrentItem()) {
						ringPath=rings.get(ringWheelView.getCurrentItem()).getUrl();
					}
					ringView.setText(ringName);
					ringLayout.setVisibility(View.GONE);
				}
			});
			ArrayWheelAdapter<String> ringAdapter=new ArrayWheelAdapter<String>(this, ringArray);
			ringAdapter.setTextSize(18);
			ringWheelView.setViewAdapter(ringAdapter);
			rootView.addView(ringLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		ringLayout.setVisibility(View.VISIBLE);
		ringLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ringLayout.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * Copies the form into the entity, checks it, stores it, then schedules it. A one-off alarm in
	 * the past shows an error and returns early, so nothing is stored and the screen stays open.
	 */
	private void addAlarm(){
		String title=alarmTitle.getText().toString();
		if (TextUtils.isEmpty(title)) {
			alarmEntity.setTitle("【"+SolraLixDragonApp.app.getString(R.string.alarm)+"】");
		}else {
			alarmEntity.setTitle(title);
		}
		// delayIndex is always a key set in onCreate, so the map lookup gives the delay in
		// milliseconds.
		alarmEntity.setDelay(delayMaps.get(delayIndex));
		alarmEntity.setAlarmType(singleTagPos);
		alarmEntity.setDateDetail(getDateDetailStr());
		alarmEntity.setDate(getDate());
		alarmEntity.setSwitcher(alarmEntity.getSwitcher());
		alarmEntity.setRingName(ringName);
		alarmEntity.setRingPath(ringPath);
		
		if (alarmEntity.getAlarmType()==AlarmEntity.ALARM_NOT_REPEAT) {
			//单次闹钟不能设在过去的时间
			if (alarmEntity.getDate()<System.currentTimeMillis()) {
				Toast.makeText(SolraLixDragonApp.app, R.string.alarm_error_hint, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// Editing updates the row found by the alarm's action key; otherwise a new row is
		// inserted.
		if (editor) {
			AppDB.getInstance().updateAlarmByAction(alarmEntity, alarmEntity.getAlarmAction());
		}else {
			AppDB.getInstance().addAlarm(alarmEntity);
		}
		//设置闹钟
		if (alarmEntity.getSwitcher()!=0) {
			// The old system alarm with the same action is cancelled first, so one that was
			// already scheduled is replaced rather than duplicated; nothing is scheduled when the
			// switcher is 0.
			AlarmUtils.cancleAlarm(SolraLixDragonApp.app, alarmEntity.getAlarmAction());
			AlarmUtils.setAlarm(SolraLixDragonApp.app, alarmEntity);
			Toast.makeText(SolraLixDragonApp.app, R.string.alarm_set_success, Toast.LENGTH_SHORT).show();
		}
		finish();
	}
	/**
	 * Only weekly, monthly and yearly alarms store the date field text as detail; the other types
	 * store an empty string.
	 */
	private String getDateDetailStr(){
		return singleTagPos==AlarmEntity.ALARM_EVERY_WEEK||singleTagPos==AlarmEntity.ALARM_EVERY_MONTH||singleTagPos==AlarmEntity.ALARM_EVERY_YEAR?date.getText().toString():"";
	}
	/**
	 * 计算下次响铃的时间
	 * */
	private long getDate(){
		// Each case produces a "yyyy-MM-dd" day string, then the hour and minute text and ":00"
		// seconds are added and parsed back to milliseconds.
		StringBuffer sb=new StringBuffer();
		String dateStr="";
		long stringToLong=0;
		switch (singleTagPos) {
		case AlarmEntity.ALARM_EVERY_DAY:
			Calendar everydayC=Calendar.getInstance();
			// Today at the chosen time; if that moment has already passed, it moves to tomorrow.
			everydayC.set(everydayC.get(Calendar.YEAR), everydayC.get(Calendar.MONTH), everydayC.get(Calendar.DAY_OF_MONTH), Integer.parseInt(hour.getText().toString()), Integer.parseInt(min.getText().toString()));
			if (System.currentTimeMillis()>everydayC.getTimeInMillis()) {
				everydayC.add(Calendar.DAY_OF_MONTH, 1);
			}
			dateStr=TimeUtil.getTime(everydayC.getTimeInMillis(), "yyyy-MM-dd");
			break;
		case AlarmEntity.ALARM_WORK_DAY:
			// Workday and rest-day dates come from AlarmUtils using the chosen hour and minute;
			// only the day part of its result is used.
			dateStr=TimeUtil.getTime(AlarmUtils.getWorkDay(Integer.parseInt(hour.getText().toString()),Integer.parseInt(min.getText().toString())), "yyyy-MM-dd");
			break;
		case AlarmEntity.ALARM_REST_DAY:
			dateStr=TimeUtil.getTime(AlarmUtils.getRestDay(Integer.parseInt(hour.getText().toString()),Integer.parseInt(min.getText().toString())), "yyyy-MM-dd");
			break;
		case AlarmEntity.ALARM_EVERY_WEEK:
			int cweek=TimeUtil.getIntWeekDay(System.currentTimeMillis());
			int aweek=1;
			String weekStr=date.getText().toString();
			// aweek is the 1-based position of the date text in weekArray, and stays 1 when
			// nothing matches.
			for(int i=0;i<weekArray.length;i++){
				if (weekStr.equals(weekArray[i])) {
					aweek=i+1;
				}
			}
			Calendar c1=Calendar.getInstance();
			// Days are counted forward to the chosen weekday, e.g. cweek 5 and aweek 2 add 7 - (5
			// - 2) = 4 days; on the same weekday, a time earlier than now moves a full week ahead.
			if (cweek>aweek) {
				c1.add(Calendar.DAY_OF_WEEK, 7-(cweek-aweek));
			}else if(cweek==aweek){
				int ahour=c1.get(Calendar.HOUR_OF_DAY);
				int amin=c1.get(Calendar.MINUTE);
				if (Integer.parseInt(hour.getText().toString())<ahour) {
					c1.add(Calendar.DAY_OF_WEEK, 7);
				}else if(Integer.parseInt(hour.getText().toString())==ahour){
					if (Integer.parseInt(min.getText().toString())<amin) {
						c1.add(Calendar.DAY_OF_WEEK, 7);
					}
				}
			}else {
				c1.add(Calendar.DAY_OF_WEEK, aweek-cweek);
			}
			dateStr=TimeUtil.getTime(c1.getTimeInMillis(), "yyyy-MM-dd");
			break;
		case AlarmEntity.ALARM_EVERY_MONTH:
			// Monthly date text is the day number; if that day and time this month are already
			// past, it moves to next month.
			int aDay=Integer.parseInt(date.getText().toString());
			Calendar c2=Calendar.getInstance();
			c2.set(c2.get(Calendar.YEAR), c2.get(Calendar.MONTH), aDay, Integer.parseInt(hour.getText().toString()), Integer.parseInt(min.getText().toString()));
			
			if (System.currentTimeMillis()>c2.getTimeInMillis()) {
				c2.add(Calendar.MONTH, 1);
			}
			dateStr=TimeUtil.getTime(c2.getTimeInMillis(), "yyyy-MM-dd");
			break;
		case AlarmEntity.ALARM_EVERY_YEAR:
			int aMonth=Integer.parseInt(date.getText().toString().substring(0, 2));
			int aDayOfMonth=Integer.parseInt(date.getText().toString().substring(3, 5));
			Calendar c3=Calendar.getInstance();
			// Calendar months start at 0, so a month text of "03" becomes 2; a passed date moves
			// to next year.
			c3.set(c3.get(Calendar.YEAR), aMonth-1, aDayOfMonth, Integer.parseInt(hour.getText().toString()), Integer.parseInt(min.getText().toString()));
			if (System.currentTimeMillis()>c3.getTimeInMillis()) {
				c3.add(Calendar.YEAR, 1);
			}
			dateStr=TimeUtil.getTime(c3.getTimeInMillis(), "yyyy-MM-dd");
			break;
		default:
			// One-off alarms use the date field text as given, which showDatePicker keeps as
			// "yyyy-MM-dd".
			dateStr=date.getText().toString();
			break;
		}
		sb.append(dateStr).append(" ").append(hour.getText().toString()).append(":").append(min.getText()).append(":").append("00");
		
		try {
			 stringToLong = TimeUtil.stringToLong(sb.toString(), "yyyy-MM-dd HH:mm:ss");
		} catch (ParseException e) {
			// If the built string cannot be parsed, the current time is used instead; for a
			// one-off alarm that time has passed by the check in addAlarm.
			stringToLong=System.currentTimeMillis();
			e.printStackTrace();
		}
		return stringToLong;
	}
	/**
	 * delay
	 * -1/0 off 1 5min 2 10min 3 30min 4 60min
	 * */
	HashMap<Integer, Long>delayMaps=new HashMap<Integer, Long>();
	/**
	 * Index of the chosen delay button; it is also the key used in delayMaps.
	 */
	public int delayIndex=0;
	/**
	 * Child i of delayLayout is the button for delay option i. The stored delay is matched back to
	 * an index, and a value that matches none leaves delayIndex as it was.
	 */
	private void setDelayLayoutViews() {
		long delay=alarmEntity.getDelay();
		for(int i=0;i<delayLayout.getChildCount();i++){
			final int index=i;
			TextView textView=(TextView) delayLayout.getChildAt(i);
			textView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setDelayLayoutItems(index);
					delayIndex=index;
				}
			});
		}
		if (delay==5*60*1000) {
			delayIndex=1;
		}else if (delay==10*60*1000) {
			delayIndex=2;
		}else if (delay==30*60*1000) {
			delayIndex=3;
		}else if (delay==60*60*1000) {
			delayIndex=4;
		}else if (delay==0) {
			delayIndex=0;
		}
		setDelayLayoutItems(delayIndex);
	}
	/**
	 * 0 off 1 5min 2 10min 3 30min 4 60min
	 * */
	private void setDelayLayoutItems(int index) {
	
		// Highlights the chosen button and greys the rest; a negative index changes nothing.
		if (index>=0) {
			for(int i=0;i<delayLayout.getChildCount();i++){
				TextView textView=(TextView) delayLayout.getChildAt(i);
				if (index==i) {
					textView.setBackgroundResource(R.drawable.alarm_delay_drawable_focus);
					textView.setTextColor(Color.WHITE);
					
				}else {
					textView.setBackgroundResource(R.drawable.alarm_delay_drawable_normal);
					textView.setTextColor(0xffaaaaaa);
				}
			}
		}
		
	}
	/**
	 * 标题背景图
	 * */
	private void setTitleBanner() {
		// Loads the banner from the image source stored by SplashSp, showing the placeholder until
		// it arrives.
		Picasso.with(SolraLixDragonApp.app).load(SplashSp.getSplash())
		.placeholder(R.drawable.phone).into(titleBanner);
	}
	private void showDatePicker(String year,String month,String day){
		DatePickerDialog.OnDateSetListener onDateSetListener=new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Month from the picker is 0-based, so 1 is added, and both parts are padded to
				// two digits to keep the "yyyy-MM-dd" layout that setDateDetail and getDate read
				// by position.
				String tmpMonth = String.valueOf(monthOfYear + 1);
				if (monthOfYear + 1 < 10) {
					tmpMonth = "0" + tmpMonth;
				}
				String tmpDay = String.valueOf(dayOfMonth);
				if (dayOfMonth < 10) {
					tmpDay = "0" + tmpDay;
				}
				date.setText(year + "-" + tmpMonth + "-" + tmpDay);
			}
		};
		if (year!=null&&month!=null&&day!=null) {
			DatePickerDialog datePickerDialog = new DatePickerDialog(this, 
					onDateSetListener,
					Integer.parseInt(year), 
					Integer.parseInt(month)-1, 
					Integer.parseInt(day));
			datePickerDialog.show();
		}else {
			DatePickerDialog datePickerDialog = new DatePickerDialog(this, 
					onDateSetListener,
					1970, 
					1, 
					1);
			datePickerDialog.show();
		}
		
	}
	/**
	 * 24-hour picker seeded from the current fields; the result is written back padded, e.g. 7:05
	 * becomes "07" and "05".
	 */
	private void showTimePicker(String hour,String minute){
		 TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				AlarmAddActivity.this.hour.setText(hourOfDay<10?"0"+hourOfDay:String.valueOf(hourOfDay));
				AlarmAddActivity.this.min.setText(minute<10?"0"+minute:String.valueOf(minute));
			}
		}, Integer.parseInt(hour), Integer.parseInt(minute), true);
		timePickerDialog.show();
	}
	private int singleTagPos;
	private int tmpSingTagPos;
	/**
	 * The radio choice only sets tmpSingTagPos; OK applies it and redraws the date with empty
	 * detail, so weekly, monthly and yearly start from today's values, while Cancel keeps the old
	 * type.
	 */
	private void showSingleTagsItems() {

		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(SolraLixDragonApp.app.getString(R.string.tag))
				.setSingleChoiceItems(SolraLixDragonApp.app.getResources().getStringArray(R.array.alarm_type), singleTagPos,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								tmpSingTagPos=which;
							}
						}).setPositiveButton(SolraLixDragonApp.app.getString(R.string.ok), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								singleTagPos=tmpSingTagPos;
								setAlarmType(singleTagPos, getDateStr().substring(0,10), "");
							}
						}).setNegativeButton(SolraLixDragonApp.app.getString(R.string.cancel), null).create();
		alertDialog.show();
	}
	private void initWeekArray() {
		if (weekArray==null) {
			weekArray=SolraLixDragonApp.app.getResources().getStringArray(R.array.alarm_week);
		}
	}
	private void initDayOfMonthArray() {
		if (dayOfMonthArray==null) {
			// The calendar is set to the first of January of the current year before TimeUtil
			// builds the day labels, so the list does not depend on today's month.
			Calendar fullMonth=Calendar.getInstance();
			fullMonth.set(Calendar.DAY_OF_MONTH, 1);
			fullMonth.set(Calendar.MONTH, Calendar.JANUARY);
			dayOfMonthArray=TimeUtil.getDaysOfMonthStringArray(TimeUtil.getIntYear(fullMonth.getTimeInMillis()), TimeUtil.getIntMonth(fullMonth.getTimeInMillis()));
		}
	}
	private void initMonthArray() {
		if (monthArray==null) {
			monthArray=TimeUtil.getMonthStringArray();
		}
	}
	/**
	 * Loads rings from the server: the request's "slms" items become StarPoints, and each one
	 * whose first media detail has a "400-100" entry whose URL ends in ".mp3" becomes a RingItem
	 * after a "Default" entry with an empty URL.
	 */
	class GetRingTask extends AsyncTask<Void, Void, List<RingItem>>{

		@Override
		protected List<RingItem> doInBackground(Void... params) {
			HashMap<String, String> paras=new HashMap<String, String>();
			String url=Constants.GETSTARLINE;
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token",SolraLixDragonApp.token);
			paras.put("mmtfs", "300-250,400-100");
			paras.put("sid",Constants.SID);
			paras.put("spid", "0");
			paras.put("size", "30");
			paras.put("tag", "歌曲");
			url=ServerStub.buildURL(paras, url);
			List<StarPoint> starPoints=new java.util.ArrayList<StarPoint>();
			// A null reply or a missing "attachment" or "slms" leaves starPoints empty, so the
			// result holds only the Default entry.
			JSONObject json=ServerStub.JSONRequest(url,true,false);
			if (json!=null) {
				json=json.optJSONObject("attachment");
			}
			if (json!=null) {
				 JSONArray jsonArray=json.optJSONArray("slms");
				 if (jsonArray != null) {
						int len = jsonArray.length();
						for (int i = 0; i < len; i++) {
							JSONObject oneObject = jsonArray.optJSONObject(i);
							StarPoint one = new StarPoint();
							one.fillThis(oneObject);
							starPoints.add(one);
						}
					}
			}
			List<RingItem> rings=new ArrayList<RingItem>();
			RingItem rItem=new RingItem();
			rItem.setName("Default");
			rItem.setUrl("");
			rings.add(rItem);
			for(StarPoint sp:starPoints){
				if (sp.getMusics().size()>0) {
					MediaEntity file=sp.getMusics().get(0);
					List<XFile> ms=file.getMediaDetails();
					if (ms.size()>0) {
						XFile music=ms.get(0);
						HashMap<String, RPicture> map=music.getMediaInfoHashMap();
						if (map.containsKey("400-100")) {
							RPicture p=map.get("400-100");
							String murl=p.getUrl();
							if (murl.endsWith(".mp3")) {
								RingItem item=new RingItem();
								item.setName(sp.getTitle());
								item.setUrl(murl);
								rings.add(item);
							}
						}
					}
				}
			}
			return rings;
		}
		@Override
		protected void onPostExecute(List<RingItem> result) {
			super.onPostExecute(result);
			// Rebuilds ringArray and rings together on the UI thread, keeping both in the same
			// order for addRingView's index lookup.
			ringArray=new String[result.size()];
			int i=0;
			for(RingItem item:result){
				ringArray[i]=item.getName();
				i++;
			}
			rings.clear();
			rings.addAll(result);

		}
	}
	/**
	 * Fills rings from the device's audio files and builds the wheel labels in the same order.
	 */
	private void initRingArray() {
		rings.clear();
			rings.addAll(getRingList());
			ringArray=new String[rings.size()];
			int i=0;
			for(RingItem item:rings){
				ringArray[i]=item.getName();
				i++;
			}
	}
	/**
	 * Lists local .mp3 audio from the external MediaStore, ordered by title key, after a "Default"
	 * entry with an empty path; the path from the DATA column is stored as the ring URL.
	 */
	private ArrayList<RingItem> getRingList(){
		RingItem item=new RingItem();
		item.setName("Default");
		item.setUrl("");
		ArrayList<RingItem> ringlist=new ArrayList<RingItem>();
		ringlist.add(item);
        ContentResolver cr = SolraLixDragonApp.app.getContentResolver();  
        Cursor cursor = cr.query(Media.EXTERNAL_CONTENT_URI, null, null,null, Media.TITLE_KEY);
		//        将游标移动向下一条记录
        while (cursor !=null&&cursor.moveToNext()) {
			//	当前记录的歌曲名称
       	String musicname = cursor.getString(cursor.getColumnIndex(Media.TITLE));
	    //	当前记录的歌曲路径
       	String url = cursor.getString(cursor.getColumnIndex(Media.DATA));
        int isMusic = cursor.getInt(cursor.getColumnIndex(Media.IS_MUSIC));
      	long muiscId = cursor.getLong(cursor.getColumnIndex(Media._ID));
      	if (url.endsWith(".mp3")) {
      		RingItem mp3Info = new RingItem();
      		mp3Info.setUrl(url);
      		mp3Info.setName(musicname);
      		ringlist.add(mp3Info);
		}
		}
        // A null cursor skips the loop and the close, leaving only the Default entry.
        if (cursor != null) {
        	cursor.close();
        }
        
        return ringlist;
	}
	
}
