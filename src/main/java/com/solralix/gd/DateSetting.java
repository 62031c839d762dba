/*
 * Lets the user pick a date and a 24-hour time, starting at the current moment, and returns them
 * to the calling activity. onCreate reads the clock into the static fields, seeds both pickers
 * from them and wires the two buttons. The confirm button copies the picker values into the
 * m-prefixed fields and into intent extras whose keys match those field names, then finishes with
 * result code 20.
 */
package com.solralix.gd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

public class DateSetting extends Activity{

	static int year;
	static int	month;
	static int	day;
	static int hour;
	static int minute;
	int mYear;
	int	mDay;
	int	mMonth;
	int mHour;
	int mMinute;
	int second;
	DatePicker datePicker;
	TimePicker timePicker;
	Calendar c = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_setting);
		// Calendar.MONTH is zero-based, so month holds 0 for January, which is the form
		// DatePicker.init expects.
		c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		datePicker = (DatePicker) this.findViewById(R.id.date);
		timePicker =(TimePicker) this.findViewById(R.id.time);
		//这个监听器只要DatePicker里面点滚轮日期就会自动改变
		datePicker.init(year, month, day,new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
			}
		});
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		
		ok = (Button) this.findViewById(R.id.dbtok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mYear = datePicker.getYear();
				mDay = datePicker.getDayOfMonth();
				// DatePicker also reports a zero-based month, so adding one sends 1 to 12; a
				// picked March arrives as 3.
				mMonth = datePicker.getMonth()+1;
				mHour=timePicker.getCurrentHour();
				mMinute=timePicker.getCurrentMinute();
				Intent intent=new Intent();
				intent.putExtra("mYear", mYear);
				intent.putExtra("mDay", mDay);
				intent.putExtra("mMonth", mMonth);
				intent.putExtra("mHour", mHour);
				intent.putExtra("mMinute", mMinute);
				// The caller must check for result code 20 and read the extras by these exact key
				// strings.
				DateSetting.this.setResult(20, intent);
				DateSetting.this.finish();//关闭窗口并且刷新数据
			}
		});
		cancel = (Button) this.findViewById(R.id.dbtcal);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult leaves the caller with RESULT_CANCELED, which sets a
				// cancel apart from code 20.
				DateSetting.this.finish();
			}
		});
	}

	Button ok;
	Button cancel;
}
