/*
 * Holds one user's per-app notification preferences. These are on/off switches for new-message
 * alerts, sound and vibration, an all-day flag, a start and finish time, and the list of message
 * kinds to remind about. The String constants give a key name for each setting, and the int
 * constants number the message kinds 0 to 6. getInstance builds a fully populated default object
 * whose remind_type list holds those same numbers as strings.
 */
package com.solralix.gd.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class RemindEntity implements Serializable{
	/**
	 * Key names for each setting; REMIND_TYPE pairs with the remind_type list and REMINDALLDAY
	 * with remindAllDay.
	 */
	public static String DATABASE_TABLE = "remind_table";
	public static String USERID = "UserID";
	public static String APPID = "AppID";
	public static String NEWS_CHECK = "news_check";
	public static String SOUND = "sound";
	public static String VIBRACTOR = "vibractor";
	public static String START_TIME = "starttime";
	public static String FINISH_TIME = "finishtime";
	public static String REMIND_TYPE = "remind_type";
	public static String REMINDALLDAY = "remind_allday";
	
	/**
	 * Message-kind codes; getInstance stores them in remind_type as the strings "0" to "6".
	 */
	public static final int NEWS_ALL = 0;  //接收新消息通知
	public static final int PRIVATE_LETTRE=1;     // 消息(私信)
	public static final int ATTENTION = 2;       // 谁关注了我
	public static final int COMMENT = 3;         // 谁评论了我	
	public static final int NEWS = 4;  			// 动态
	public static final int GROUP_CHAT = 5;     //群聊
	public static final int SYSTEM = 6; //系统消息

	private String UserID; 
	private String AppId;
	private int news_check;
	private int sound;
	private int vibractor;
	private String starttime;
	private String finishtime;
	private int remindAllDay;
	/**
	 * Starts as an empty list and is never replaced, so setRemind_type adds into this same list.
	 */
	private ArrayList<String> remind_type = new ArrayList<String>();
	private static final long serialVersionUID = -3931213094822732871L;


	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public int getNews_check() {
		return news_check;
	}

	public void setRemindAllDay(int remindAllDay) {
		this.remindAllDay = remindAllDay;
	}

	public int getRemindAllDay() {
		return remindAllDay;
	}

	public void setNews_check(int news_check) {
		this.news_check = news_check;
	}

	public int getSound() {
		return sound;
	}

	public void setSound(int sound) {
		this.sound = sound;
	}

	public int getVibractor() {
		return vibractor;
	}

	public void setVibractor(int vibractor) {
		this.vibractor = vibractor;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getFinishtime() {
		return finishtime;
	}

	public void setFinishtime(String finishtime) {
		this.finishtime = finishtime;
	}


	public ArrayList<String> getRemind_type() {
		return remind_type;
	}

	/**
	 * Appends rather than replaces: calling it with ["1","2"] on a list already holding ["0"]
	 * leaves ["0","1","2"].
	 */
	public void setRemind_type(ArrayList<String> remind_type) {
		this.remind_type .addAll(remind_type);
	}

	@Override
	public String toString() {
		return "RemindEntity [UserID=" + UserID + ", AppID=" + AppId
				+ ", news_check=" + news_check + ", sound=" + sound
				+ ", vibractor=" + vibractor + ", starttime=" + starttime
				+ ", finishtime=" + finishtime + ", remindAllDay="
				+ remindAllDay + ", remind_type=" + remind_type + "]";
	}
	public String getAPPID() {
		return AppId;
	}

	public void setAPPID(String aPPID) {
		AppId = aPPID;
	}
	private static RemindEntity remindEntity;
	/**
	 * Each call creates a new object with every switch set to 1, hours from 8:00 to 23:00, and all
	 * seven kinds "0" through "6" enabled; the static field only keeps a reference to the most
	 * recent result.
	 */
	public static RemindEntity getInstance(String userID,String appid){
		remindEntity = new RemindEntity();
		remindEntity.setUserID(userID);
		remindEntity.setAPPID(appid);
		remindEntity.setNews_check(1);
		remindEntity.setSound(1);
		remindEntity.setVibractor(1);
		remindEntity.setRemindAllDay(1);
		remindEntity.setStarttime("8:00");
		remindEntity.setFinishtime("23:00");
		ArrayList<String> remindtypes = new ArrayList<String>();
		for(int i=0;i<=6;i++){
			remindtypes.add(i+"");
		}
		remindEntity.setRemind_type(remindtypes);
		return remindEntity;
	}

}
