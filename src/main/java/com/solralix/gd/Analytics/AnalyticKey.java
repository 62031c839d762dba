/*
 * Holds the event IDs that callers hand to Analytic.onAnalyticEvent as keyId, loosely grouped by
 * screen or action: registration and login, image detail and sharing, comments, tabs, VIP prompts,
 * purchases and the score page. The string value is what gets recorded, not the constant name, so
 * ACTION_BUY_EOMJI sends buy_emoji. Renaming a constant changes no data, but editing a value
 * records under a new ID. Values are case sensitive and mix styles, such as Image_like beside
 * detail_ding, so copy them exactly when matching events elsewhere.
 */
package com.solralix.gd.Analytics;

public class AnalyticKey {
	/**
	 * Each field is a compile-time String constant, so Java inlines it into the classes that use
	 * it; after changing a value, recompile every class that uses it.
	 */
	public static final String KEY_REG 				= 			"reg"; 						//普通注册
	public static final String KEY_SQUARE_CLICK		=			"square_click";				//广场界面点击图片
	public static final String KEY_IMAGE_LIKE	    =			"Image_like";    			//  图片详情页面点赞
	public static final String KEY_COMMENT_DING 	= 			"Comment_Ding";  			//  评论 点赞
	public static final String KEY_COMMENT_REPORT 	= 			"Comment_report";			//  评论 举报
	public static final String KEY_COMMENT_IMAGE	=			"Comment_image";			//  评论 显示图片
	public static final		String KEY_SHARE_WITH_QZONE="share_with_qzone";		//图片详情分享到Qzone
	public static final		String KEY_SHARE_WITH_QQWEIBO="share_with_qqweibo"; //图片详情分享到腾讯微博
	public static final		String KEY_SHARE_WITH_WEIBO="share_with_weibo";		//图片详情分享到新浪微博
	public static final		String KEY_SHARE_WITH_RENREN="share_with_renren";	//图片详情分享到人人网
	public static final		String KEY_SHARE_WITH_WEIXIN="share_with_weixin"; //图片详情分享到微信
	public static final		String KEY_SHARE_WITH_WEIXINPENGYOU="share_with_weixinpengyou";//图片详情分享到微信朋友圈
	public static final 	String KEY_DETAIL_COMMENT		="detail_comment";//图片详细评论
	public static final 	String KEY_DETAIL_DING		="detail_ding";           //图片点赞
	public static final 	String KEY_DETAIL_SHARE_DONE		="detail_share_done";//分享
	/**
	 * The Tab_ keys name tab labels; TAB_MUSIC is the only one whose value continues in lower
	 * case, as Tab_music.
	 */
	public static final		String TAB_NEWS					=		"Tab_News";                 //新闻tab标签
	public static final 	String TAB_VIDEO				=		"Tab_Video";
	public static final 	String TAB_PHOTO				=		"Tab_Photo";
	public static final 	String TAB_MUSIC				=		"Tab_music";
	public static final 	String TAB_PHOTOPK				=		"Tab_PhotoPK";
	public static final		String TAB_APPLYMASTER			=		"Tab_ApplyMaster";
	public static final		String TAB_FANS				=			"Tab_Fans";               //粉丝tab标签
	
	/**
	 * Login keys use the login_with_ prefix and sharing keys use the share_with_ prefix; more of
	 * both appear further down, so collect them by prefix rather than by position.
	 */
	public static final	String	LOGIN_QQ    	=			"login_with_qq";				//qq登录
	public static final	String	LOGIN_SINA    	=			"login_with_sina";				//新浪微博登录
	public static final	String	LOGIN_RENREN   =			"login_with_renren";			//人人登录
	public static final String  COMMENT_SEND   =          "Comment_send";              //发评论
	public static final String ACTION_SIGN           =       "checkin";                    //签到
	public static final String ACTION_SHARE_FACEBOOK = "share_with_facebook";             //图片详情分享到faceBook
	public static final String ACTION_SHARE_TWITTER  = "share_with_twitter";               //图片详情分享到twitter
	 public static final	String	LOGIN_FACEBOOK    	=			"login_with_facebook";				//facebook登录
	 public static final	String	LOGIN_TWITTER   =			"login_with_twitter";			//twitter登录
	 public  static final String ACTION_FLLOW         =       "action_fllow";               //点击关注
     public static final String ACTION_PRIVATEMESSAGE =       "action_privatemessage";     //点击私信   
     public static final String IMAGE_SAVE_TOLOCAL    =       "Image_Save_ToLocal";        //点击保存图片
     public static final String IMAGE_SCREEN_PREVIEW  =       "Image_Screen_Preview";      //展示图片
     public static final String IMAGE_VIEW_BIG        =       "Image_View_Big";            //查看大图
     /**
      * Each VIP_from_ key marks a different place that can raise the VIP prompt, so their counts
      * split prompt views by entry point.
      */
     public static final String ACTION_VIP_FROM_VISTORS      =       "VIP_from_vistors";   //从谁看过我的弹出VIP
     public static final String ACTION_VIP_FROM_VISITLIKE      =       "VIP_from_visitLike";//从访客赞里面弹出VIP
     public static final String ACTION_VIP_FROM_MUSICDOWNLOAD      =       "VIP_from_musicdownload";  //音乐下载弹出VIP
     public static final String ACTION_VIP_FROM_VIDEODOWNLOAD      =       "VIP_from_videodownload";  //视频下载的弹出VIP
     public static final String ACTION_VIP_FROM_IMAGEDOWNLOAD     =       "VIP_from_imagedownload";   //妹纸下载的弹出VIP
     public static final String ACTION_VIP_FROM_EOMJI     =       "VIP_from_Eomji";//表情弹出VIP
     public static final String ACTION_VIP_FROM_CREATEGROUP = "VIP_from_creategroup";//新建群组弹出vip
     public static final String ACTION_VIP_FROM_USERHOME  = "VIP_from_userhome";//用户主页弹出VIP
     public static final String VISITUSERHOMEPAGE   =        "VisitUserHomePage";                   //访问用户的主页
     public static final String ACTION_DETAILCONTENTAD = "detailContentAd";		//点击详情页面的广告
     public static final String FAVORITEIMAGE   = "FavoriteImage";  //收藏图片
     /**
      * Of the buy_ keys, AnalytickeyUtil.setBuyEventByType reaches emoji, music, photo, video and
      * group member; ACTION_BUY_VIP and ACTION_BUY_FLOWER are not mapped there.
      */
     public static final String  ACTION_BUY_VIP   =      "buy_vip";    //购买vip
     public static final String  ACTION_BUY_FLOWER   =      "buy_flower";  //购买flower鲜花
     public static final String  ACTION_BUY_MUSIC   =      "buy_music";   //购买音乐
     public static final String  ACTION_BUY_EOMJI   =      "buy_emoji";   //购买表情
     public static final String  ACTION_BUY_PHOTO   =      "buy_photo";   //购买图片
     public static final String  ACTION_BUY_VIDEO   =      "buy_video";  //购买视频
     public static final String  ACTION_BUY_GROUPMEMBER   =      "buy_groupmember"; //购买群成员
     public static final String  IMAGEPK          ="ImagePK";            //图片的pk页的点赞的值
     /**
      * The first three score-page keys tell how the page was opened; the rest record app downloads
      * from it, with one suffixed key per download provider beside the general unsuffixed one.
      */
     public static final String     ACTION_SCROEPAGE_FROM_NEWSAD  = "scroepage_from_newsAD";//新闻广告界面得分榜
     public static final String     ACTION_SCROEPAGE_FROM_BOTTOMMENU  = "scroepage_from_bottommenu";//底部菜单进入得分榜
     public static final String     ACTION_SCROEPAGE_FROM_LEFTMENU  = "scroepage_from_leftmenu";//左侧菜单进入得分榜
     public static final String     ACTION_SCROEPAGE_DOWNAPP  = "scroepage_downApp"; //积分页面下载应用
     public static final String     ACTION_SCROEPAGE_DOWNAPP_DUOMENG  = "scroepage_downApp_duomeng"; //积分页面多盟下载应用
     public static final String     ACTION_SCROEPAGE_DOWNAPP_YOUMI  = "scroepage_downApp_youmi"; //积分页面有米
     public static final String     ACTION_SCROEPAGE_DOWNAPP_LIMEI  = "scroepage_downApp_limei"; //积分页面力美
     public static final String     ACTION_SCROEPAGE_DOWNAPP_IXINGJI  = "scroepage_downApp_ixingji";//积分页面艾行绩
	
}
