package com.solralix.gd.db;

public class AppDbTable {
	public static final String ACCOUNTNUM_INFO_TABLE = "account_info_table";// 用户信息表
	public static final String SWITCH_USER_LOGIN_INFO_TABLE = "swtich_userlogininfo_table";// 切换登录的用户登录信息
	public static final String SPLASH_VERSION_TABLE = "splash_version_table";
	public static final String USER_TOPGROUP_TABLE = "top_group_table";// 顶置群组
	public static final String UNREAD_MSG_TABLE = "unread_msg_table";// 未读消息数

	public static final String ACTIVE_USER = "active_user";

	public static final String COLUMN_UID = "uid";
	public static final String COLUMN_PID = "appid";
	// splash 版本号
	public static final String COLUMN_SPLASH_VERSION = "splash_version";
	public static final String COLUMN_SPLASH_URL = "splash_url";
	public static final String COLUMN_SPLASH_IMAGE_ID = "splash_image_id";

	// accountnum_info table
	public static final String _ID = "_id";
	public static final String TOKEN = "token";
	public static final String NICK = "nick";
	public static final String HEADFACE = "headface";
	public static final String SCORE = "score";
	public static final String GENDER = "gender";

	public static final String RECODE = "rcode";
	public static final String TOP_TIME = "top_time";

	public static final String UNREAD_MSG_TYPE = "unread_msg_type";
	public static final String UNREAD_MSG_COUNT = "unread_count";
	public static final String UNREAD_LAST_COUNT = "last_totalcount";

	public static final String LOGIN_STATUS = "login_status";// 登陆状态
	public static final String LOGIN_TYPE = "login_type";// 登陆方式

	// create user_topGroup table sql
	public static final String CREATE_TOP_GROUP_TABLE = "CREATE TABLE "
			+ USER_TOPGROUP_TABLE + " (_id INTEGER PRIMARY KEY,"
			+ COLUMN_UID + " varchar(15) NOT NULL," + COLUMN_PID
			+ " integer UNIQUE ," + TOP_TIME + " INTEGER)";
	// create unread_msg table sql
	public static final String CREATE_UNREAD_MSG_TABLE = "CREATE TABLE "
			+ UNREAD_MSG_TABLE + " (_id INTEGER PRIMARY KEY,"
			+ COLUMN_UID + " varchar(15) NOT NULL," + COLUMN_PID
			+ " integer ," + UNREAD_MSG_TYPE + " SMALLINT,"
			+ UNREAD_MSG_COUNT + " SMALLINT," + UNREAD_LAST_COUNT + " INTEGER)";

	// unread type
	public static final int UNREAD_FANSCOUNT_TYPE = 1;
	public static final int UNREAD_VISITORSCOUNT_TYPE = 2;
	public static final int UNREAD_DISCOVERCOUNT_TYPE = 3; // 未读发现数目

	///////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static final String BACKPIC = "backpic";
	public static final String VIPLEVEL = "viplevel";
	public static final String XCOINRANK = "xcoinrank";
	public static final String XCOINREST = "xcoinrest";

	public static final String SIGN = "sign";
	public static final String VIP = "vip";
	public static final String LEVEL = "level";
	public static final String ADDRESS = "address";
	public static final String SINA_EXPIRE = "sinaexpire";
	public static final String RENRENEXPIRE = "renrenexpire";
	public static final String QQEXPIRE = "qqexpire";
	public static final String FBEXPIRE = "fbexpire";
	public static final String TWEXPIRE = "twexpire";
	public static final String REMARK1 = "remark1";
	public static final String REMARK2 = "remark2";

	// create accountnum_info table sql
	public static final String CREATE_USER_TABLE_INFO = "CREATE TABLE "
			+ ACCOUNTNUM_INFO_TABLE + " (_id INTEGER PRIMARY KEY,"
			+ COLUMN_UID + " varchar(15) NOT NULL UNIQUE,"
			+ TOKEN + " varchar(50) NOT NULL ," + NICK
			+ " varchar(50) NOT NULL ," + SIGN + " TEXT ," + HEADFACE
			+ " TEXT NOT NULL," + BACKPIC + " TEXT," + SCORE + " INTEGER NOT NULL,"
			+ GENDER + " SMALLINT NOT NULL," + VIP + " SMALLINT NOT NULL," + ADDRESS
			+ " varchar(30)," + LEVEL + " SMALLINT NOT NULL," + RECODE + " INTEGER NOT NULL,"
			+ VIPLEVEL + " INTEGER," + XCOINRANK + " INTEGER," // 钻石排行
			+ XCOINREST + " INTEGER," + LOGIN_STATUS
			+ " SMALLINT NOT NULL," + LOGIN_TYPE + " SMALLINT NOT NULL,"
			+ ACTIVE_USER + " SMALLINT NOT NULL," + SINA_EXPIRE + " INTEGER,"
			+ RENRENEXPIRE + " INTEGER," + QQEXPIRE + " INTEGER,"
			+ FBEXPIRE + " INTEGER," + TWEXPIRE + " INTEGER,"
			+ REMARK1 + " INTEGER ," + REMARK2 + " TEXT)";
}
