/*
 * Central configuration for the app. It holds server endpoint URLs, most of them built by
 * appending a path to BASE_URL, along with numeric codes for content tags, sites, live-stream
 * states and messages, input length limits and storage directory names. It also keeps mutable
 * static fields for ids, keys and proxy settings. All members other than the constructor are
 * static, so the class works as a global namespace even though it extends View. Only two methods
 * do any work: fromFormatedTime turns colon-separated times into seconds, and getProxy fills the
 * three shared proxy fields from the active network.
 */
package com.solralix.gd.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.solralix.gd.SolraLixDragonApp;

/**
 * Extending View adds only the constructor. No drawing or view state is defined here, and every
 * other member is static, so callers use Constants.X without an instance.
 */
public class Constants extends View{
	/**
	 * cid and imei are non-final and empty when the class loads. This class never writes them, so
	 * reads return an empty string until they are assigned.
	 */
	public static String cid="";
	public static String imei="";
	/**
	 * Matches the two-argument signature that Android's layout inflater calls when it builds a
	 * view from XML. It only forwards to View.
	 */
	public Constants(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Each endpoint written as BASE_URL plus a literal path is a compile-time constant, so Java
	 * inlines the joined string into every class that uses it. Changing this host therefore means
	 * recompiling those classes. Endpoints that spell out their own host, such as PUBLISHNEWS,
	 * SHARE or the MILA rank URLs, do not follow it.
	 */
	public static final String BASE_URL="http://api.service.example/";
	/**
	 * Codes are only distinct within their own group. For example, CTYPE_COMMENT and TAG_VOTE are
	 * both 11, so a value's meaning depends on which group of constants it is compared against.
	 */
	public static final int CTYPE_COMMENT=11;							//评论
	public static final int CTYPE_PHOTO_BIG=30;							//大头像
	public static final int CTYPE_MUSIC=149;								//音乐
	public static final int CTYPE_TIMELINE=58;								
	/**图片后台域名*/
	public static final String ISHEPICDOMAIN = "http://p.media.example/";
	/**视频后台域名*/
	public static final String ISHEVIDEODOMAIN = "http://v.media.example/";
	/**音频地址前缀*/
	public static String audioPreUrl="";
	/**
	 * Like audioPreUrl, these prefixes, names, ids and keys are mutable and start as empty
	 * strings. Nothing in this class fills them.
	 */
	public static String picPreUrl="";
	public static String PACKAGENAME="";
	public static String NAME="";
	public static String PID="";
	public static String SID="";
	public static String WEIBOKEY="";
	public static String WEIBOCONSUMER="";
	/**
	 * Non-final despite having a default, so any assignment replaces it for every later reader.
	 */
	public static String WEIBOURL="http://www.service.example";
	public static String DOMOB_PUBLISHID="";
	public static String YOUMI_PUBLISHID="";
	public static String YOUMI_KEY="";
	public static String LIMEI_PUBLISHID="";
	/**
	 * Mutable default package name; later assignments affect all readers.
	 */
	public static String MILA_PACKAGENAME="com.solralix.snake";
	
	/**
	 * String.hashCode is fixed by the Java language specification, so this name comes out the same
	 * on every run and every device. That keeps a file saved under it findable later. PORTRAITFILE
	 * holds the same base name unhashed.
	 */
	public static final String PORTRAITFILEHASH=Math.abs("portrait.png".hashCode())+".ish";
	public static final String PORTRAITFILE="portrait.png";
	public static  String WEIXINKEY="YOUR_WEIXIN_APP_ID";
	public static final int TYPE_WX=1; //微信、微信朋友圈
	public static final int WX_SHARE_TYPE_TIMELINE=250;
	public static final int WX_SHARE_TYPE_SONGDETAIL=251;
	public static final int WX_SHARE_TYPE_SONGPK=252;
	/**秀点充值地址*/
	public static final String MGIFTS="http://www.service.example/iorder/mgifts.html?";
	/**秀点充值地址*/
	public static final String MBILLS="http://www.service.example/iorder/mbills.html?";
	/**支付宝充值地址*/
	public static final String ALIPAY_RECHARGE = "http://www.service.example/ixpay/alipayrecharge.html?";
	
	/**快捷支付充值地址*/
	public static final String ALIPAY_CLIENT_RECHARGE = "http://www.service.example/ixpay/shotcutalipayrecharge.html?";
	/**支付方式选择页面*/
	public static final String PAY_SELECT_PAGE = "http://www.service.example/ixpay/selectpay.html?";
	/**易宝储蓄卡*/
	public static final String YEE_PAY_RECHARE = "http://www.service.example/ixpay/yeepayrecharge.html?";
	/**管理员使用说明地址*/
	public static final String ADMINISTRATOR_GUIDE = "http://www.service.example/about/bevitas.html";
	/**大师使用说明地址*/
	public static final String MASTER_GUIDE = "http://www.service.example/about/guidevitas.html";
	/**表情说明地址*/
	public static final String URL_EMOJI_PLAY = "http://www.service.example/about/martist.html";
	
	/**
	 * Shared proxy state, written only by getProxy in this class. Until getProxy runs, readers see
	 * a null host, port 0 and no proxy.
	 */
	public static  String mProxyHost =null;
	public static int mProxyPort =0;
	public static boolean mHasProxy =false;

	/**
	 * Consumer key, secret and app id start empty and are non-final, so they carry no usable value
	 * until assigned.
	 */
	public static  String CONSUMER_KEY ="";
	public static  String CONSUMER_SECRET ="";
	public static  String FACEBOOK_APPID ="";
	/**
	 * Non-final even though it names a preference set; reassigning it changes where later reads
	 * and writes of the token keys go.
	 */
	public static  String PREFERENCE_NAME = "twitter_oauth";
	public static final String PREF_KEY_SECRET = "oauth_token_secret";
	/**
	 * PREF_KEY_TOKEN and IEXTRA_OAUTH_TOKEN are the same string but separate constants, so
	 * renaming one leaves the other unchanged.
	 */
	public static final String PREF_KEY_TOKEN = "oauth_token";
	public static final String IEXTRA_AUTH_URL = "auth_url";
	public static final String IEXTRA_OAUTH_TOKEN = "oauth_token";
	public static final String IEXTRA_OAUTH_VERIFIER = "oauth_verifier";
	public static final String CALLBACK_URL = "oauth://m.service.example";
	public static final String SPKEY_BIND = "bind";
	public static final String SPKEY_UPLOADDOWNLOAD_SETTING = "updown";
	/**
	 * Logged-in and not-logged flag values. 0 means not logged, which is also the default of an
	 * unset int.
	 */
	public static final int SPVAL_LOGGED = 1;
	public static final int SPVAL_NOTLOG = 0;
	/**
	 * Reads SolraLixDragonApp.myuserid on every call rather than caching it, so the returned name
	 * follows the current user. A user id of 42 gives "setting42". Storing the result instead of
	 * calling again would keep pointing at the earlier user's name.
	 */
	public static String getSettingSPName(){
		return "setting"+SolraLixDragonApp.myuserid;
	}

	/**
	 * The three upload/download policy values are 0, 1 and 2. Because 0 means always, an unset int
	 * value behaves as the least restrictive choice.
	 */
	public static final int UPLOADDOWNLOAD_ALWAYS = 0;
	public static final int UPLOADDOWNLOAD_WIFI_ONLY = 1;
	public static final int UPLOADDOWNLOAD_WIFI_3G = 2;
	
	public static final String BIND_USERTITLE = "示例 ";
	public static final String BIND_NUMBER="12114";

	public static final String TAG="";

	/**
	 * The tag codes are not contiguous: 12, 15 and 17 to 19 are absent. Code that maps them should
	 * use a switch or map rather than assume a dense index range. Both TAG_MUSIC (4) and
	 * TAG_SNAPMUSIC (21) are music tags but are different values.
	 */
	public static final int TAG_DEFAULT = 0;		//默认
	public static final int TAG_NEWS = 1;			//新闻
	public static final int TAG_PICTURE = 2;		//图片
	public static final int TAG_VIDEO = 3;			//视频
	public static final int TAG_MUSIC = 4;			//音乐
	public static final int TAG_STORE = 5;			//周边
	public static final int TAG_MV = 6;				//电影
	public static final int TAG_STROKE = 7;			//笔记
	public static final int TAG_WEIBO = 8;			//微博
	public static final int TAG_FANTANG = 9;		//饭堂
	public static final int TAG_TANGZHU = 10;
	public static final int TAG_VOTE = 11;
	public static final int TAG_TIEBA = 13;			//贴吧
	public static final int TAG_FANSTOP = 14;
	public static final int TAG_PK = 16;
	public static final int TAG_GROUP=20;			//饭团
	public static final int TAG_SNAPMUSIC=21;		//音乐
	
	/**
	 * Nothing in this class checks TAG_LEN_MAX or the limits below it. Each caller has to compare
	 * input lengths against them itself.
	 */
	public static final int TAG_LEN_MAX=6;
	/**
	 * Text labels for some tag codes. TAG_COMPOSE has no matching numeric TAG_ code.
	 */
	public static final String TAG_NEWS_STR="新闻";
	public static final String TAG_TANGZHU_STR="堂主";
	public static final String TAG_FANGTANG_STR="饭堂";

	public static final String TAG_COMPOSE="合影";
	public static final String TAG_FANGTUAN_STR="饭团";
	/**
	 * Maximum character counts for title, comment, nickname and content. NICK_LEN_MIN of 1 means
	 * an empty nickname is below the minimum.
	 */
	public static final int TITLE_LEN_MAX=20;
	public static final int COMMENT_LEN_MAX=50;
	public static final int NICK_LEN_MIN=1;
	public static final int NICK_LEN_MAX=10;
	public static final int CONTENT_LEN_MAX=150;
	
	
	/**
	 * Each directory name is a single path segment with no slash, so callers must join them with a
	 * separator when building a full path.
	 */
	public static final String EXTERNALFILEPATH="ixingji";
	public static final String EXTERNALCACHEPATH="cache";
	public static final String EXTERNALPICPATH="pictemp";
	public static final String EXTERNALMEDIAPATH="media";
	public static final String EXTERNALRESPATH="res";
	public static final String COMPOSEDIR="compose";
	public static final String EXTERNAL_DOWNLOAD_PIC_PATH="ishDownload";
	public static final String EXTERNAL_DOWNLOAD_MEDIA="ish_media";

	public static final int IMAGETHUMBSIZE=0;
	
	public static final String IMAGE_CACHE_DIR = "thumbs";
	public static final String JSON_PARSE_LOG_TAG = "json_parse_log";

	/**
	 * SITE_SDO is -1 and the others run from 2 to 6. Neither 0 nor 1 is used, so a
	 * default-initialized int never matches a site.
	 */
	public static final int SITE_SDO = -1;
	public static final int SITE_SINA = 2;
	public static final int SITE_RENREN = 3;
	public static final int SITE_QQ = 4;
	public static final int SITE_ISH = 5;
	public static final int SITE_KAIXIN = 6;

	/**软件cdn自动更新数据*/
	public final static String DOWNLOAD_HTML_URL="http://cache.service.example/zip";
	
	/**软件cdn自动更新样式*/
	public final static String DOWNLOAD_HTML_STYLE_URL = "http://cache.service.example/v/100.zip";
	/**
	 * These rank URLs spell out their host instead of using BASE_URL. SINGER and SONGS use a
	 * different host from DETAIL and FANS.
	 */
	public static final String MILA_DETAIL_RANK = "http://api.service.example/svc/contest/detail.json";
	public static final String MILA_SINGER_RANK = "http://api5.service.example/svc/contest/weekrank.json";
	public static final String MILA_SONGS_RANK = "http://api5.service.example/svc/contest/monthrank.json";
	public static final String MILA_FANS_RANK = "http://api.service.example/svc/contest/fansingrank.json";
	
	/**
	 * From here the endpoints are mostly BASE_URL plus a service path ending in .json.
	 */
	public static final String ADD_ATTENTION=BASE_URL+"svc/iapp/addattention.json";
	public static final String ALL_MYFOLLOW_FTUAN=BASE_URL+"svc/iapp/allmyfollow.json";
	public static final String APP_ADMIN_MEMBERS_URL=BASE_URL+"svc/iapp/adminmembers.json";
	public static final String APP_SWITCH_URL=BASE_URL+"svc/iapp/switch.json";
	/**
	 * APP_URL, MANAGE_URL and SIGN_WEB_URL are mutable and start empty, so they hold no address
	 * until assigned.
	 */
	public static String APP_URL="";
	public static final String CHECK_UPDATE_APPS=BASE_URL+"svc/iapp/checkupdate.json";
	public static final String FOCUS_COUNTS=BASE_URL+"svc/isearch/focuscounts.json";
	public static final String GIFT_LIST_URL=BASE_URL+"svc/igift/list.json";
	public static final String GIFT_REVEIVED_LIST_URL=BASE_URL+"svc/igift/received.json";
	public static final String GIFT_SENDERS_URL=BASE_URL+"svc/igift/senders.json";
	public static final String GIFT_SEND_COUNT_URL=BASE_URL+"svc/igift/sendcount.json";
	public static final String GIFT_SEND_URL=BASE_URL+"svc/igift/send.json";
	public static final String HOT_RICES=BASE_URL+"svc/isearch/hotrices.json";
	public static final String INVITE_RANK_URL=BASE_URL+"svc/invite/rank.json";
	public static final String INVITE_URL=BASE_URL+"svc/invite/input.json";
	public static final String MAIN_APP_GETSPLASH=BASE_URL+"svc/mainapp/init.json";
	public static String MANAGE_URL="";
	public static final String MYFOLLOW_FTUAN=BASE_URL+"svc/iapp/myfollow.json";
	/**
	 * Ends with a slash, so a segment appended to it needs no leading slash.
	 */
	public static final String NEWS_SHARE_URL="http://www.service.example/starline/sd/";
	public static final String PUSH_NEWS=BASE_URL+"svc/imanager/pushnews.json";
	public static final String SEARCH_FTUAN=BASE_URL+"svc/isearch/ftuan.json";
	public static final String SEARCH_GROUP_URL=BASE_URL+"svc/isearch/group.json";
	public static String SIGN_WEB_URL="";
	public static final String STAR_TRIP_URL=BASE_URL+"svc/starline/startrips.json";
	public static final String URLSEARCH=BASE_URL+"svc/isearch/classify.json";
	public static final String VOTE_DETAIL_URL=BASE_URL+"svc/ivote/detail.json";
	public static final String VOTE_LIST_URL=BASE_URL+"svc/ivote/list.json";
	public static final String VOTE_URL=BASE_URL+"svc/ivote/vote.json";
	/**
	 * The key fields dynamicUmengKey, qqKey and umengKey are non-final and empty at class load.
	 */
	public static String dynamicUmengKey="";
	public static String qqKey="";
	public static String umengKey="";
	public static final String GETDAYS=BASE_URL+"svc/starline/getdayps.json";
	public static final String GETNEWS=BASE_URL+"svc/star/getunreadcount1.json";
	/** 信件接口 */
	public static final String GETNEWS_LETTER=BASE_URL+"svc/ipletter/getnews.json";
	/** 已读队列请求 */
	public static final String NEWSREADED=BASE_URL+"svc/starline/read.json";
	public static final String GETPAGES=BASE_URL+"svc/star/init-square.json";
	public static final String UPDATESP=BASE_URL+"svc/imanager/starline/updatesp.json";
	
	public static final String GETSTARLINE = BASE_URL + "svc/starline/getstarps.json";
	public static final String LIKE = BASE_URL + "svc/star/upstar.json";
	public static final String CREATEIMSI=BASE_URL+"svc/imsi-init.json";
	public static final String GETSTARINFO=BASE_URL+"svc/star/init-star.json";
	
	/** 媒体文件开启上传接口 */
	public static final String PREPAREUPLOAD=BASE_URL+"apiv2/allinone.json";
	/** 媒体文件继续上传接口 */
	public static final String CONTINUEUPLOAD="/v2/getupload.json";
	
	public static final String GETPICS=BASE_URL+"svc/starline/getpics.json";
	/**
	 * Login endpoints are built from BASE_URL, except that some below already carry query
	 * parameters.
	 */
	public static final String LOGINURL=BASE_URL+"apiv2/mobilelogin.json";

	/** sinalogin */
	public static final String SINALOGIN=BASE_URL+"svc/third/sinalogin.json?expire=31536000&sessionType=castoken&ClientCharset=UTF-8";

	public static final String FACELOGIN=BASE_URL+"svc/vpn/third/facebookmlogin.json";

	public static final String TWITTERLOGIN=BASE_URL+"svc/vpn/third/twittermlogin.json";

	/**
	 * QQLOGIN and RENRENLOGIN, like SINALOGIN, already contain a query string. Extra parameters
	 * must be joined with "&", because appending "?" would produce a malformed query.
	 */
	public static final String QQLOGIN=BASE_URL+"svc/third/qqmobilelogin.json?expire=31536000&sessionType=castoken&ClientCharset=UTF-8";
	
	public static final String RENRENLOGIN=BASE_URL+"svc/third/renrenxjlogin.json?expire=31536000&sessionType=castoken&ClientCharset=UTF-8";

	public static final String GETSPLASH=BASE_URL+"svc/star/init.json";
	public static final String GETCOMMENT=BASE_URL+"comment/gets.json";
	public static final String GETHOTCOMMENT=BASE_URL+"comment/gethot.json";
	public static final String COMMENTME=BASE_URL+"icomment/commentme.json";
	/** TAB SQUARE*/
	public static final String GETSQUARE=BASE_URL+"svc/star/init-square2.json";
	/** 系统消息*/
	public static final String GETNOTIFY=BASE_URL+"imessage/get.json";
	/** 我的消息*/
	public static final String GETNOTICE=BASE_URL+"imessage/my.json";
	/** 系统消息*/
	public static final String GETNEWPUSH=BASE_URL+"imessage/gets.json";
	/** 已读消息*/
	public static final String MSGREAD=BASE_URL+"imessage/read.json";
	/** 用户信息（新）*/
	public static final String USERINFO=BASE_URL+"svc/userinfo/info.json";
	/** 用户行为足迹接口*/
	public static final String VISITOR=BASE_URL+"svc/userinfo/visitor.json";
	
	/** 已收藏*/
	public static final String MYCOLLECT=BASE_URL+"svc/collect/my.json";
	public static final String OTHER_COLLECT=BASE_URL+"svc/starline/othercollect.json";
	public static final String LIKEACT=BASE_URL+"svc/collect/like.json";
	public static final String UNLIKE=BASE_URL+"svc/collect/unlike.json";
	/** 手机号注册*/
	public static final String REG=BASE_URL+"user/beautyreg.json";
	public static final String GETFANSP=BASE_URL+"svc/starline/getfansp.json";
	/** 热门iftuan*/
	public static final String GETHOTFTUANS=BASE_URL+"svc/iftuan/gethotftuans.json";
	/** 我的iftuan*/
	public static final String MYFTUANS=BASE_URL+"svc/iftuan/getmyftuans.json";
	/** 申请加入*/
	public static final String APPLY=BASE_URL+"svc/iftuan/apply.json";
	public static final String GROUP_BASIC_DATA=BASE_URL+"svc/iftuan/getftuan.json";
	public static final String GROUP_TOP=BASE_URL+"svc/iftuan/topftuan.json";
	/** 获取至尊粉丝接口*/
	public static final String FANSTOP=BASE_URL+"svc/ifollow/followtops.json";
	public static final String SEND=BASE_URL+"svc/ipletter/send.json";
	public static final String GETRIGHTS = BASE_URL+"svc/userinfo/getauthority.json";
	
	/**私信联系人最新消息*/
	public static final String GETRECENTS = BASE_URL+"svc/ipletter/getrecents.json";
	
	public static final String GETNEWFMESSAGES = BASE_URL+"svc/iftuan/getnewfmessages.json";
	
	/** 私信指定用户消息*/
	public static final String NOTE_GETS=BASE_URL+"svc/ipletter/gets.json";
	public static final String DELALL=BASE_URL+"svc/ipletter/delall.json";
	public static final String GETPKERS = BASE_URL+"svc/pk/getpkers.json";
	public static final String SUBMITPK = BASE_URL+"svc/ipk/submitpk.json";
	public static final String PICTUREPK = BASE_URL+"svc/pk/gettops.json";
	/** 充值界面接口*/
	public static final String GET_PAYORDER_INFO_URL=BASE_URL+"svc/ixpay/addorder.json";
	public static final String GETFTMEMBERS=BASE_URL+"svc/iftuan/getftmembers.json";
	public static final String ACCEPTAPPLY=BASE_URL+"svc/iftuan/acceptapply.json";
	/** 执行操作接口*/
	public static final String DOACTION=BASE_URL+"svc/star/doaction.json";
	public static final String DOWNLOAD_MEDIA=BASE_URL+"svc/ixpay/buydown.json";
	public static final String ACCEPTINVITED=BASE_URL+"svc/iftuan/acceptinvite.json";
	public static final String DENYINVITED=BASE_URL+"svc/iftuan/refuseinvite.json";
	public static final String DENYAPPLY=BASE_URL+"svc/iftuan/refuseapply.json";
	/**
	 * Unlike the neighbouring endpoints, this path has no .json suffix, so URL-building code must
	 * not assume one.
	 */
	public static final String AROUNDS = BASE_URL+"svc/itracks/arounds";
	public static final String FREADER = BASE_URL+"svc/starline/getfreader.json";
	
	public static final String ALLFREADER = BASE_URL+"svc/starline/getallfreader.json";
	public static final String GETUSERLINE = BASE_URL+"svc/starline/getuserps.json";
	/**首页发表feed*/
	public static final String PUBLISHNEWS = "http://api.media.example/svc/istarline/pubsavesp.json";
	/**首页发表feed*/
	public static final String PUBLISH = BASE_URL+"svc/istarline/savesp.json";
	
	/**删除评论*/
	public static final String DELCOMMENT = BASE_URL+"icomment/delcomment.json";
	public static final String UPDATETITLE = BASE_URL+"svc/imanager/starline/updatetitle.json";
	/**
	 * Writes out the same host as BASE_URL literally, so it will not follow a change to BASE_URL.
	 */
	public static final String SHARE = "http://api.service.example/svc/addpubshare.json";
	public static final String ADDSINAFOLLOW = BASE_URL+"svc/third/addsinafollow.json";
	/**修改个人信息*/
	public static final String MODIFYUSERINFO = BASE_URL+"svc/userinfo/set.json";
	
	/**微信分享*/
	public static final String ADDXJSHARE = BASE_URL+"svc/addxjshare.json";
	/** 删除图片API*/
	public static final String DELSPS = BASE_URL+"svc/imanager/starline/delsps.json";
	public static final String PASSSPS = BASE_URL+"svc/imanager/starline/passsps.json";
	public static final String BESTOP = BASE_URL+"svc/imanager/starline/bestop.json";
	public static final String GETMSPS = BASE_URL+"svc/imanager/starline/getmsps.json";
	public static final String INSPECT = BASE_URL+"svc/imanager/starline/inspect.json";
	public static final String TASKMAN_DELCOMMENT = BASE_URL+"svc/imanager/starline/delcomment.json";
	/** 获取首页列表*/
	public static final String GETTIMELINE = BASE_URL+"svc/starline/getslmlist.json";
	public static final String DELS = BASE_URL+"svc/ipletter/dels.json";
	/** 举报（图片）*/
	public static final String REPORT = BASE_URL+"svc/ireport/report.json";
	public static final String GETARCHIVE = BASE_URL+"svc/starline/getarchive.json";
	public static final String GETBEST = BASE_URL+"svc/starline/getbest.json";
	public static final String GETVOTES = BASE_URL+"svc/vote/gets.json";
	public static final String SEARCH_FANS = BASE_URL+"svc/iuser/search.json";
	public static final String GETSOPS = BASE_URL+"svc/starline/getsops.json";
	public static final String GETSPD = BASE_URL+"svc/starline/getspd.json";
	public static final String GETTOP = BASE_URL+"svc/starline/gettop.json";
	/**关注*/
	public static final String FOLLOW = BASE_URL+"svc/ifollow/save.json";
	/**取消关注*/
	public static final String CANCLE_FOLLOW = BASE_URL+"svc/ifollow/remove.json";
	/**我关注的人*/
	public static final String MYFOLLOW_LIST = BASE_URL+"svc/ifollow/getmyfollows.json";
	/**关注我的人*/
	public static final String FOLLOWME_LIST = BASE_URL+"svc/ifollow/getfollowmes.json";
	public static final String ADDCOMMENT = BASE_URL+"icomment/addcomments.json";
	/***赞*/
	public static final String UPCOMMENT = BASE_URL+"icomment/up.json";
	public static final String UPDATEINFO = BASE_URL+"packagemanager/versionupdateinfo.json";
	/**
	 * Starts with "?", so it is a query string to append to an endpoint, not a complete URL.
	 */
	public static final String UPDATE = "?method=update&os=android&brand=weiguan&sdkversion=2.2";
	public static final String CREATE_GROUP = BASE_URL+"svc/iftuan/addftuan.json";
	/***邀请*/
	public static final String INVITE = BASE_URL+"svc/iftuan/invite.json";
	public static final String SENDTUANMSG = BASE_URL+"svc/iftuan/sendmessage.json";
	public static final String SIGN = BASE_URL+"svc/itruelove/love.json";
	/***获取推送消息*/
	public static final String GETPUSHMSG = BASE_URL+"svc/star/getpushnews.json";
	/***获取会话记录*/
	public static final String GETMESSAGES = BASE_URL+"svc/iftuan/getmessages.json";
	/***设置推送*/
	public static final String PUSHMESSAGE = BASE_URL+"svc/iftuan/setpushmsg.json";
	/***删除消息列表中的数据*/
	public static final String DELMESSAGE = BASE_URL+"svc/iftuan/delmessages.json";
	/***获取可邀请的成员列表*/
	public static final String GETFANSTOINVITE = BASE_URL+"svc/iftuan/getfanstoinvite.json";
	/***移出成员*/
	public static final String REMOVEFTMEMBER = BASE_URL+"svc/iftuan/removeftmember.json";
	/***退出饭统*/
	public static final String QUITFTUAN = BASE_URL+"svc/iftuan/quitftuan.json";
	/***删除饭统*/
	
	public static final String DELFTUAN = BASE_URL+"svc/iftuan/delftuan.json";
	/***修改饭统*/
	public static final String MODIFY_GROUP = BASE_URL+"svc/iftuan/updateftuan.json";
	public static final String SignRank = BASE_URL+"svc/itruelove/rank.json";
	
	/**首页Feed*/
	public static final String MUSIC_NEWSINGS = BASE_URL+"svc/snap/newsings2.json";
	/**一个pk*/
	public static final String MUSIC_GETONE_SNAPSING = BASE_URL+"svc/snap/getpk.json";
	/**发表PK*/
	public static final String MUSIC_SHAREPK = BASE_URL+"svc/snap/sharepk.json";
	/**获取排行榜*/
	public static final String MUSIC_RANKLIST = BASE_URL+"svc/snap/ranklist.json";
	/**明星推荐*/
	public static final String MUSIC_RECOMMENTED_LIST = BASE_URL+"svc/snap/recommenders.json";
	/**明星推荐详情*/
	public static final String MUSIC_ALL_RECOMMENDTED_LIST = BASE_URL+"svc/snap/allrecommenders.json";
	public static final String MUSIC_RECOMMEND_SONG = BASE_URL+"svc/isnap/recommend.json";
	public static final String MUSIC_GET_RECOMMEND_SONGS = BASE_URL+"svc/snap/getuserrcmds.json";
	/**通知关注的人有更新*/
	public static final String MUSIC_FOLLOW_SINGS = BASE_URL+"svc/isnap/myfsings.json";
	/**弹幕列表*/
	public static final String MUSIC_GETBARRAGES = BASE_URL+"svc/snap/getbarrages.json";
	public static final String MUSIC_GETRECOMMEND_USER = BASE_URL+"svc/isnap/getrecommender.json";
	/**PK 投票*/
	public static final String MUSIC_VOTE = BASE_URL+"svc/isnap/vote.json";
	
	public static final String MUSIC_PKLIST = BASE_URL+"svc/snap/pklist.json";
	
	public static final String INSTALL_APP = BASE_URL+"svc/istarline/install.json";
	
	public static final String START_MILA = BASE_URL+"svc/istarline/mila.json";
	
	/**
	 * Ends with "/", so it is a prefix for a further path segment rather than a complete endpoint.
	 */
	public static final String MUSIC_DB = BASE_URL+"svc/snap/allsongs/";
	
	
	//评论拥有的赞列表
	public static final String MUSICC_GET_VOTERS = BASE_URL+"svc/snap/getvoters.json"; 

	/**
	 * Uses its own CDN host with a trailing slash, independent of BASE_URL.
	 */
	public static final String MUSIC_ONEMUSIC_IMAGE = "http://p1.cdn.example/getmedia/am/";
	/**=============================================ALBUM相关==============================*/
	public static final String MUSIC_SINGDETAILINFO = BASE_URL+"svc/snap/singdetail.json";
	/**获取专辑信息*/
	public static final String MUSIC_ALBUMS_INFO = BASE_URL+"svc/album/get.json";
	public static final String MUSIC_DELETE_IMAGE = BASE_URL+"svc/ialbum/del.json";
	/**增加一个图片*/
	public static final String MUSIC_ADDMUSIC_IMAGE = BASE_URL+"svc/ialbum/add.json";
	public static final String MUSIC_SET_USER_HEADFACE = BASE_URL+"svc/ialbum/sethead.json";
	public static final String MUSIC_SET_SONG_HEADFACE = BASE_URL+"svc/ialbum/setsinghead.json";
	
	/**=======================================我的PK=========================*/
	public static final String MUSIC_MYWALL = BASE_URL+"svc/isnap/my.json";
	/**=======================================其他人的PK=========================*/
	public static final String MUSIC_OTHERWALL = BASE_URL+"svc/snap/other.json";

		
	/*###########################钻石榜################################*/
	/**富翁榜*/
	public static final String GETRICHERSLIST = BASE_URL+"svc/user/richers.json";
	
	
	/*###########################More_App_Url################################*/
	public static final String MORE_APP_URL = BASE_URL+"svc/starline/apprecommend.json";
	
	public static final String GETGIFTUSERLIST = BASE_URL+"svc/iaimoji/getrelated.json";
	
	


	public static final String LOCKAPPIMG = BASE_URL+"svc/imanager/editor/lockappimg.json";
	public static final String SAVEAPPIMG = BASE_URL+"svc/imanager/editor/saveappimg.json";
	
	public static final String GET_HAS_SCORES=BASE_URL+"svc/istarline/gotscores.json";
	
	public static final String GOTAPPSCORES=BASE_URL+"svc/istarline/gotappsocres.json";
	
	public static final String REMOVEPOINT=BASE_URL+"svc/istarline/removepoint.json";
	
	public static final String OFFERWALL_ADD=BASE_URL+"svc/istarline/imap.json";
	
	public static final String FEEDBACKSP=BASE_URL+"svc/istarline/feedbacksp.json";
	
	public static final String HAS_DOWNLOAD_LIST=BASE_URL+"svc/ixpay/downlist.json";
	
	public static final String FEEDBACK=BASE_URL+"ifeedback/add.json";
	
	public static final String MiLaDownloadUrl = "http://m.game.example/m.html?apple=0";
	
	public static final String GET_ADLIST_URL = BASE_URL+"svc/idiscovery/gets.json";
	
	public static final String ALLOW_PUBLISH_URL = BASE_URL+"svc/imanager/starline/enableduser.json";
	
	public static final String FORBID_PUBLISH_URL = BASE_URL+"svc/imanager/starline/disableduser.json";
	
	
	public static final String EMOJI_DETAIL = BASE_URL+"svc/iaimoji/getbuy.json";
	
	/**
	 * 表情套餐
	 */
	public static final String GETEMOJIDETAIL = BASE_URL+"svc/iaimoji/getdetail.json";
	
	/**
	 * 表情包
	 */
	public static final String GETEMOJIPCK = BASE_URL+"svc/iaimoji/gets.json";
	
	public static final String GETEMOJIPCKDETAIL = BASE_URL+"svc/iaimoji/getlist.json";
	
	/**
	 * VIP购买接口
	 */
	public static final String BUY_VIP = BASE_URL+"svc/ixpay/buyvip.json";
	
	public static final String GETVIPPRICELIST = BASE_URL+"svc/ixpay/vips.json";
	
	public static final String KTV_HOTSONGLIST = BASE_URL + "svc/snap/hotsings.json";
	
	public static final String KTV_NEWSINGPKLIST = BASE_URL + "svc/snap/newsings.json";
	
	public static final String KTV_HOTSTARLIST = BASE_URL + "svc/snap/hotsingers.json";
	
	public static final String KTV_HOTRECOMMENDLIST = BASE_URL+"svc/snap/recommendsings.json";
	
	public static final String KTV_NEWRECOMMENDERS = BASE_URL+"svc/isnap/newrecommenders.json";
	
	/**
	 * Same URL as MUSIC_RECOMMENTED_LIST. The two are separate constants, so changing one does not
	 * change the other.
	 */
	public static final String KTV_RECOMMENDERS = BASE_URL+"svc/snap/recommenders.json";
	
	public static final String KTV_GETSONG = BASE_URL+"svc/isnap/getsong.json";
	
	public static final String KTV_DOTHANKS = BASE_URL+"svc/isnap/thanks.json";
	
	public static final String KTV_PUBLISH = BASE_URL+"svc/isnap/publish.json";
	
	/**
	 * Same URL as MUSIC_ALL_RECOMMENDTED_LIST.
	 */
	public static final String KTV_ALLRECOMMENDERS = BASE_URL + "svc/snap/allrecommenders.json";
	
	/**
	 * Same URL as KTV_DOTHANKS.
	 */
	public static final String KTV_THANKS = BASE_URL + "svc/isnap/thanks.json";
	
	
	
	/**购买表情*/
	public static final String BUY_EMOJI = BASE_URL+"svc/ixpay/buyaimoji.json";
	/**投稿*/
	public static final String ADMIN_PUBLISHNEWS = "http://api.media.example/svc/imanager/starline/savesp.json";
	
	public static final String GETTASK = BASE_URL+"svc/imanager/starline/gettasks.json";
	
	public static final String GETVITASES = BASE_URL+"svc/istarline/getvitases.json";
	
	public static final String EXTEND_GROUP_URL = BASE_URL+"svc/ixpay/buyextftuan.json";
	
	/**
	 * 200 matches the HTTP OK status. 999 lies outside the standard HTTP status range of 100 to
	 * 599, so it cannot be confused with a real server status.
	 */
	public static final int REQUESTOK = 200;
	public static final int NETWORKERROR = 999;
	
	/**
	 * Status codes are spaced 0, 10 and 20, so a comparison must use these exact values rather
	 * than ranges.
	 */
	public static final int STAR_POINT_AUDIT_STATUS = 0;
	
	public static final int STAR_POINT_PUBLISH_STATUS = 10;
	
	
	public static final int STAR_POINT_DELETE_STATUS = 20;

	/**
	 * Type codes 0 and 2; 1 is not defined here.
	 */
	public static final int STAR_POINT_TYPE_ROOT = 0;
	
	public static final int STAR_POINT_TYPE_USER = 2;
	
	
	//以下是直播间相关的变量
	public static final int LIVE_CACHE_CHECK_PERIOD = 1000;
	
	/**
	 * Four live states from 0 to 3. LIVE_STATE_OVER is 0, so an unset int reads as over.
	 */
	public static final int LIVE_STATE_OVER = 0;
	
	public static final int LIVE_STATE_LIVING = 1;
	
	public static final int LIVE_STATE_DEVICE_STOPPED = 2;
	
	public static final int LIVE_STATE_PAUSE = 3;
	
	/**
	 * Message codes take distinct values between 3 and 13. A new one needs an unused value so that
	 * a switch on the code can still tell them apart.
	 */
	public static final int MESSAGE_APPLY_VIDEO_NULL = 11;
	
	/** 用于标记是否变化过缓存文件  */
	public static final int MESSAGE_CHECK_CACHE = 3;
	
	/** 服务器连接成功 */
	public static final int MESSAGE_CONNECTED = 7;
	
	/** 写数据完成 */
	public static final int MESSAGE_DATA_WRITE_DONE = 5;
	
	/** 服务端连接断开 */
	public static final int MESSAGE_DISCONNECTED = 8;

	/** 没有网络 */
	public static final int MESSAGE_NONE_NETWORK = 13;
	
	/** 获取服务器信息 */
	public static final int MESSAGE_SERVER_INFO_GOT = 9;
	
	/** 不能连接服务器时显示消息 */
	public static final int MESSAGE_SHOW_COULD_NOT_CONECT_MSG = 6;
	
	/** 上传中断 */
	public static final int MESSAGE_UPLOAD_INTERRUPT = 12;
	
	/** 片源服务器不存在 */
	public static final int MESSAGE_UPLOAD_SERVER_NULL = 10;
	
	public static final String UPDATEDT=BASE_URL+"info/updateuserdevice.json";
	
	/**上传地理位置接口*/
	public static final String UPDATELOCATION=BASE_URL+"svc/itracks/signin.json";
	
	/**将 "mm:ss" 或 "hh:mm:ss" 形式的时间转换为秒数*/
	public static int fromFormatedTime(String time){
		// Starting at 0 means a null input returns 0 without parsing.
		int duration=0;
		if(time!=null){
			// "03:15" splits into ["03", "15"], while a value with no colon such as "45" gives a
			// single part. An empty string yields one empty part, and Integer.parseInt then throws
			// NumberFormatException. So does any non-numeric part.
			String[] ts=time.split(":");
			for(String str:ts){
				// Each step shifts the running total one base-60 place left. For "01:02:03":
				// 0*60+1=1, 1*60+2=62, 62*60+3=3723 seconds. "03:15" gives 195. The arithmetic is
				// plain int with no range check.
				duration=duration*60+Integer.parseInt(str);
			}
		}
		return duration;
	}
	
	/**根据当前网络读取代理设置，WIFI 下不使用代理*/
	public static void getProxy(Context mCtx){
		// "connectivity" is the value of Context.CONNECTIVITY_SERVICE, so this fetches the system
		// ConnectivityManager.
		ConnectivityManager ConnMgr=(ConnectivityManager) mCtx.getSystemService("connectivity");
		// Returns null when no network is active.
		NetworkInfo info=ConnMgr.getActiveNetworkInfo();
		// With no active network nothing is written, so the three proxy fields keep whatever
		// values they held before.
		if(info!=null){
			// On Wi-Fi, the host and port for this context are stored, but mHasProxy is forced to
			// false. Callers that check only mHasProxy will connect directly.
			if(info.getType()==ConnectivityManager.TYPE_WIFI){
				mProxyHost=Proxy.getHost(mCtx);
				mProxyPort=Proxy.getPort(mCtx);
				mHasProxy=false;
			}else{
				// On any non-Wi-Fi network, the system default proxy host and port are used.
				mProxyHost=Proxy.getDefaultHost();
				mProxyPort=Proxy.getDefaultPort();
				if(!TextUtils.isEmpty(mProxyHost)&&mProxyPort!=0){
					mHasProxy=true;
				}else{
					mHasProxy=false;
				}
			}
		}
	}
	
}
