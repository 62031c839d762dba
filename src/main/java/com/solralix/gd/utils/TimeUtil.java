/*
 * Converts times between millisecond timestamps, Date objects and display strings: clock-style
 * durations, relative time-ago labels, fixed-pattern dates, calendar fields, picker labels and
 * zodiac names. Most formatting goes through SimpleDateFormat in the default time zone. getDay,
 * getMonth, getYear, getHtmlDate and getVisitorTime cut fields out of those formatted strings by
 * character position, so they depend on the exact patterns used. The relative labels and weekday
 * names read string resources through SolraLixDragonApp.app, which must be set before those
 * methods run.
 */
package com.solralix.gd.utils;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	
	
	/**
	 * will convert mill to 00:00型
	 * @param mp
	 * @return
	 */
public static String MilliSecondToString(int mp){
		
		
		
		// Integer division drops leftover milliseconds, e.g. 125999 gives 125 s, minute 2, second
		// 5 and "02:05". Minutes are not capped, so 6000000 gives "100:00".
		int s = mp/1000;
		
		
		int minute = s/60;
		
		int second = s%60;
		
		String minuteText = "";
		String secondText = "";
		if(minute<10){
			
			minuteText = "0";
		}
		
		
	
		
		if(second<10){
			
			secondText = "0";
		}
		
		minuteText = minuteText+minute;
		secondText = secondText+second;
		
		return minuteText+":"+secondText;
		
	}


	/**
	 * 返回多久以前的描述
	 * 
	 * @param date
	 * @return
	 */
	public static String getBeforeTimeStr(Date date) {
		
		Date nowDate = new Date();
		
		// Whole seconds elapsed; a future date gives a negative value and falls through to the
		// last branch.
		long detSec = (nowDate.getTime() - date.getTime()) / 1000; // 相差M秒
		
		String timeStr = "";

		int month = 30 * 24 * 60 * 60;
		
		int day = 1 * 24 * 60 * 60;

		int hour = 1 * 60 * 60;

		int min = 1 * 60;

		// Thresholds are strict: exactly 86400 s still reports 24 hours, while 90000 s gives 1
		// day. A month counts as 30 days, and past that the date itself is shown in Chinese long
		// form.
		if (detSec > month) {// 当时间大于1月时，显示日期
			DateFormat dateFormat = DateFormat.getDateInstance(
					DateFormat.LONG, Locale.CHINESE);
			timeStr = dateFormat.format(date);
		} else if (detSec > day) {// 当时间大于1天时，显示多少天以前
			timeStr = (int) (detSec / day) + SolraLixDragonApp.app.getString(R.string.day_before);
		} else if (detSec > hour) {// 当时间大于1小时时，显示多少小时以前
			timeStr = (int) (detSec / hour) + SolraLixDragonApp.app.getString(R.string.hour_before);
		} else if (detSec > min) {// 当时间大于1分钟时，显示多少分钟以前
			timeStr = (int) (detSec / min) + SolraLixDragonApp.app.getString(R.string.minute_before);
		} else {
			// Anything up to 60 seconds, including exactly one minute, shows as 1 minute.
			timeStr =  "1"+SolraLixDragonApp.app.getString(R.string.minute_before);
		}

		return timeStr;
	}
	
	 public static String getDay(long time){
		 // timeStamp2Date yields yyyy/MM/dd, so the two characters after the last slash are the
		 // day, and getMonth takes the two after the first slash.
		 String _time=timeStamp2Date(time+"");
		return _time.substring(_time.lastIndexOf('/')+1, _time.lastIndexOf('/')+3);
	}
	 public static String getMonth(long time){
		 String _time=timeStamp2Date(time+"");
		return _time.substring(_time.indexOf('/')+1, _time.indexOf('/')+3);
	}
	 public static String getYear(long time){
		 String _time=timeStamp2Date(time+"");
		 if(_time==null||_time.equals(""))
			return "1970";
		 // The first four characters of yyyy/MM/dd are the year.
		 return _time.substring(0, 4);
	}
	/**
	 * 返回多久以前的描述
	 * 
	 * @param time
	 * @return
	 */
	public static String getBeforeTimeStr(long time) {
		
		Date nowDate = new Date();
		
		// Uses the same thresholds as the Date overload, but past a month it shows yyyy/MM/dd via
		// timeStamp2Date instead of the locale's long date.
		long detSec = (nowDate.getTime() - time) / 1000; // 相差M秒
		
		String timeStr = "";

		int month = 30 * 24 * 60 * 60;
		
		int day = 1 * 24 * 60 * 60;

		int hour = 1 * 60 * 60;

		int min = 1 * 60;

		if (detSec > month) {// 当时间大于1月时，显示日期
			timeStr = timeStamp2Date(String.valueOf(time));
		} else if (detSec > day) {// 当时间大于1天时，显示多少天以前
			timeStr = (int) (detSec / day) + SolraLixDragonApp.app.getString(R.string.day_before);
		} else if (detSec > hour) {// 当时间大于1小时时，显示多少小时以前
			timeStr = (int) (detSec / hour) + SolraLixDragonApp.app.getString(R.string.hour_before);
		} else if (detSec > min) {// 当时间大于1分钟时，显示多少分钟以前
			timeStr = (int) (detSec / min) + SolraLixDragonApp.app.getString(R.string.minute_before);
		} else {
			timeStr = "1"+ SolraLixDragonApp.app.getString(R.string.minute_before);
		}

		return timeStr;
	}
	
	public static String timeStamp2Date(String seconds) { 
	    // The value is used as milliseconds since the epoch, as Date(long) expects; a non-numeric
	    // string throws NumberFormatException.
	    Long timestamp = Long.parseLong(seconds);	    
	    return new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date(timestamp));
	}
	
	public static String time2Date(String seconds) { 
	    Long timestamp = Long.parseLong(seconds);	    
	    return new java.text.SimpleDateFormat("yy-MM-dd HH:mm").format(new java.util.Date(timestamp));
	}
	public static String time2DateFormat(String seconds) { 
	    Long timestamp = Long.parseLong(seconds);	    
	    return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(timestamp));
	}
	
	
	/**
	 * 取得格式化带有-的格式时间
	 * @return
	 */
	public static String getNowTime(){
		return getNowTime("yyyy-MM-dd_HH:mm:ss");
	}
	
	/**
	 * format style: yyyy-MM-dd_HH:mm:ss 
	 * @param format
	 * @return
	 */
	public static String getNowTime(String format){
		Date date = new Date();// 取时间
		SimpleDateFormat f = new SimpleDateFormat(format);
		return f.format(date);
	}
	
	public static String getTime(Date date, String format){
		SimpleDateFormat f = new SimpleDateFormat(format);
		return f.format(date);
	}
	
	public static String getTime(long time, String format){
		return getTime(new Date(time), format);
	}
	
	public static long stringToLong(String str, String format) throws ParseException{
		// A string that does not match format throws ParseException to the caller.
		return new SimpleDateFormat(format).parse(str).getTime();
	}
	
	/** the day of time at the given HH:mm:ss */
	public static long getAlarmDefalutTime(long time, String hms){
		try {
			// Formats the day with a trailing space, appends hms and parses the result again, e.g.
			// hms "07:30:00" gives that day at 07:30:00 local time. An unparsable hms returns time
			// unchanged.
			return stringToLong(getTime(time, "yyyy-MM-dd ")+hms, "yyyy-MM-dd HH:mm:ss");
		} catch (ParseException e) {
			return time;
		}
	}
	
	private static int getField(long time, int field){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c.get(field);
	}
	public static int getIntYear(long time){
		return getField(time, Calendar.YEAR);
	}
	/** 1-12 */
	public static int getIntMonth(long time){
		// Calendar.MONTH is 0-based, hence the +1.
		return getField(time, Calendar.MONTH)+1;
	}
	public static int getIntDay(long time){
		return getField(time, Calendar.DAY_OF_MONTH);
	}
	/** Monday 1 ... Sunday 7 */
	public static int getIntWeekDay(long time){
		// Calendar counts Sunday 1 to Saturday 7; (x+5)%7+1 maps Monday 2 to 1 and Sunday 1 to 7.
		return (getField(time, Calendar.DAY_OF_WEEK)+5)%7+1;
	}
	/** the name in R.array.alarm_week (Monday first) */
	public static String getWeekday(Date date){
		// The -1 turns the 1-7 weekday into an index, so the array needs seven entries with Monday
		// first.
		return SolraLixDragonApp.app.getResources().getStringArray(R.array.alarm_week)[getIntWeekDay(date.getTime())-1];
	}
	
	/** "01月".."12月" */
	public static String[] getMonthStringArray(){
		String[] months = new String[12];
		for (int i = 1; i <= 12; i++)
			months[i-1] = (i<10?"0":"")+i+"月";
		return months;
	}
	/** "01日".."31日" for the days of month (1-12) of year */
	public static String[] getDaysOfMonthStringArray(int year, int month){
		Calendar c = Calendar.getInstance();
		// Setting day 1 keeps the date from rolling into the next month when the current day is
		// past the target month's end. getActualMaximum then gives the month's length, e.g. 29 for
		// February of a leap year.
		c.set(year, month-1, 1);
		String[] days = new String[c.getActualMaximum(Calendar.DAY_OF_MONTH)];
		for (int i = 1; i <= days.length; i++)
			days[i-1] = (i<10?"0":"")+i+"日";
		return days;
	}
	
	/**
	 * format: yyyy-MM-dd
	 * @param day 用正负数进行加减运算
	 * @return
	 */
	public static String getDate(int day){
		Calendar c = Calendar.getInstance();
		// add rolls the month and year as needed, e.g. -1 on the first of a month gives the last
		// day of the previous month.
		c.add(Calendar.DATE, day);
		return getTime(c.getTime(),"yyyy-MM-dd");
	}
	
	/**
	 * format未yyyy-MM-dd_HH-mm-ss
	 * @return
	 */
	public static String getDownloadPicName(){
		Date date = new Date();// 取时间
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		return f.format(date);
	}
	
	public static void main(String[] args) {
		Calendar c = Calendar.getInstance(); 
		c.set(2012, 2, 12, 1, 1, 1);
		
	}
	
	/**
	 * Times on today's date show 今天; others get a month/day label from getHtmlDate.
	 */
	public static String getTimeStr(long time){
		String strDate = "";
		if(isToday(time))
			strDate= "今天";
		else 
			strDate=  getHtmlDate(time);;
		return strDate;
	}
	private static boolean isToday(long time){
		String str1 = getNowTime("yyyy-MM-dd");
		String str2 = getTime(new Date(time), "yyyy-MM-dd");
		// Compares calendar dates as formatted strings in the default time zone, so any two times
		// on the same local day match.
		if (str1.equals(str2))
			return true;
		else
			return false;	
	}
	
	public static String getHtmlDate(long time){
		String str1 = getNowTime("yyyy-MM-dd");
		String str2 = getTime(new Date(time), "yyyy-MM-dd");
		String year1 = str1.substring(0, 4);
		String year2 = str2.substring(0, 4);
		boolean isThisYear = year1.equals(year2);
		// Fixed positions in yyyy-MM-dd: 0-4 is the year, 5-7 the month, 8-10 the day. The year is
		// dropped when it matches the current one.
		String month = str2.substring(5, 7);
		String day = str2.substring(8,10);

		if (isThisYear)
			return month+"月"+day+"日";
		else
			return year2+"年"+month+"月"+day+"日";
	}
	
	
	/**
	 * 个人主页，同一天发的，只显示时分，否则显示日期和时分
	 * @return
	 */
	public static String getVisitorTime(long time){
		String str1 = getNowTime("yyyyMMdd HH:mm");
		String str2 = getTime(new Date(time), "yyyyMMdd HH:mm");
		String date1=str1.substring(0, 8);
		String date2=str2.substring(0, 8);
		if(date1.equals(date2)){
			// Index 9 skips the 8-digit date and the space, leaving HH:mm for times on today's
			// date; otherwise the full yyyyMMdd HH:mm string is returned.
			str2=str2.substring(9);
		}
		return str2;
	}
	
	/**
	 * 根据毫秒数value算出星座名称
	 */
	public static String getConstellation(long value){
		// Non-positive timestamps skip parsing and return 魔羯 directly.
		if(value<=0){
			return "魔羯";
		}
		String month=getMonth(value);
		String day=getDay(value);
		// getMonth and getDay return two-digit strings such as "03", which parseInt reads as 3.
		return getAstro(Integer.parseInt(month),Integer.parseInt(day));
	}
	   public static String getAstro(Integer month, Integer date){
		   String s="魔羯水瓶双鱼白羊金牛双子巨蟹狮子处女天秤天蝎射手魔羯";
		   Integer[] arr={20,19,21,21,21,22,23,23,23,23,22,22};
		   // s holds thirteen two-character names, and arr gives each month's cutoff day; before
		   // the cutoff, num steps back one name. E.g. month 1 day 10: 10<20, so num=0, the first
		   // name. Month 1 day 25 gives num=2, and month 12 day 25 gives num=24, the last name.
		   Integer num=month*2-(date<arr[month-1]?2:0);
		   return s.substring(num, num+2);
	  }
}
