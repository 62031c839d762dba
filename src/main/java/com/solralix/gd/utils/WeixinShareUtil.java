/*
 * Builds WeChat share requests through the Tencent SDK and hands each one to the caller's IWXAPI
 * with sendReq. Each method fills a WXMediaMessage, picks a title and description, and wraps the
 * message in a SendMessageToWX.Req. Where a thumbnail is set, it is the caller's bitmap scaled by
 * small() or, when none is given, the app icon. The request scene is the caller's where value,
 * except in sendTextData. App-extension messages carry an extInfo string, the two circle methods
 * carry a web page URL built from an id and Constants.PID, and transaction ids come from the
 * current time in milliseconds.
 */
package com.solralix.gd.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.entity.StarPoint;
import com.solralix.gd.http.Constants;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.File;

public class WeixinShareUtil {
	
	private static String TAG = "wx";
	
	// 缩放为 150x150 的缩略图
	public static Bitmap small(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        
        int h = bitmap.getHeight();
		int w = bitmap.getWidth();
        // Width and height are scaled independently, so any input ends up 150x150 and a non-square
        // image is stretched; e.g. 300x600 gets factors 0.5 and 0.25.
        matrix.postScale(150/(float)w,150/(float)h);
        Log.d(TAG, "w" + w + "h" + h);
        return Bitmap.createBitmap(bitmap,0,0,w,h,matrix,true);
    }
	
	/**
	 * Sends an app-extension message with a fixed extInfo; mStarpoint may be null, and then, as
	 * when its title is null or empty, the description falls back to the fixed Chinese default.
	 */
	public static void shareAppData(Context mContext, IWXAPI mWxapi, StarPoint mStarpoint, Bitmap b, int where) {
		WXAppExtendObject appdata = new WXAppExtendObject();  
        appdata.extInfo = "solralix";  
        WXMediaMessage msg = new WXMediaMessage();
        
        Resources res = mContext.getResources();
        // 设置缩略图  
        
		if (b != null) {
			msg.setThumbImage(small(b));
		} else {
			msg.setThumbImage(BitmapFactory.decodeResource(res, R.drawable.icon));
		}
		msg.title = mContext.getString(R.string.app_name);
        if (mStarpoint != null) {
        	if (mStarpoint.getTitle() != null && mStarpoint.getTitle().length() > 0) {
        		msg.description = mStarpoint.getTitle();
        	} else {
				msg.description = "新闻分享";
			}
    	} else {
			msg.description = "新闻分享";
		}
        msg.mediaObject = appdata;
  

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The prefix is followed by the millisecond count, so two calls in the same millisecond
        // get the same id.
        req.transaction = "appdata"+System.currentTimeMillis();
        req.message = msg;
        req.scene = where; 
		mWxapi.sendReq(req);
	}
	
	/**
	 * A non-empty mDescription gives a fixed Chinese title with mDescription as description; a
	 * null or empty one gives the sharetxt2 string with every %@ replaced by the app name, and an
	 * empty description.
	 */
	public static void shareAppMusicData(Context mContext, IWXAPI mWxapi, String mDescription, Bitmap b, int where,String singid,int type) {
		WXAppExtendObject appdata = new WXAppExtendObject();  
        appdata.extInfo = "solralix";  
        WXMediaMessage msg = new WXMediaMessage();
        
        Resources res = mContext.getResources();
        // 设置缩略图  
        
		if (b != null) {
			msg.setThumbImage(small(b));
		} else {
			msg.setThumbImage(BitmapFactory.decodeResource(res, R.drawable.icon));
		}
        // 设置分享的文字  
		if (mDescription != null && !mDescription.equals("")) {
			msg.title = "分享一首精彩短歌,力挺一票";
			msg.description = mDescription;
		}else {
			msg.title = mContext.getString(R.string.sharetxt2).replace("%@",mContext.getString(R.string.app_name));
			msg.description = "";
		}
		// Replaces the fixed extInfo set above, e.g. type 3 and singid "42" give "3_42"; a null
		// singid yields "3_null".
		appdata.extInfo=type+"_"+singid;
        msg.mediaObject = appdata;  
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "appdata"+System.currentTimeMillis();
        req.message = msg;
        req.scene = where; 
		mWxapi.sendReq(req);
	}
	
	/**
	 * Shares a web page rather than an app message; starPoint is dereferenced for its id and
	 * title, so unlike in shareAppData it must not be null.
	 */
	public static void sendToCircle(Context mContext, IWXAPI mWxapi,StarPoint starPoint, Bitmap b, int where) {
		StringBuffer mWeburl = new StringBuffer();
		mWeburl.append("http://www.share-host.example/starline/sd/").append(starPoint.getId()).append("/").append(Constants.PID).append("/s.html");
		WXWebpageObject appdata = new WXWebpageObject(mWeburl.toString());
		
        WXMediaMessage msg = new WXMediaMessage();
        Resources res = mContext.getResources();
        // 设置缩略图  
		if (b != null) {
			msg.setThumbImage(small(b));
		} else {
			msg.setThumbImage(BitmapFactory.decodeResource(res, R.drawable.icon));
		}
        // 设置分享的文字  
        msg.title = SolraLixDragonApp.app.getString(R.string.app_name);
        if (starPoint.getTitle()!=null && starPoint.getTitle().length() > 0) {
        	msg.description = starPoint.getTitle();
        } else {
			msg.description = "新闻分享";
		}
        msg.mediaObject = appdata;  

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Timestamp only, with no prefix, unlike the app-message methods.
        req.transaction = ""+ System.currentTimeMillis();
        req.message = msg;
        req.scene = where; 
		mWxapi.sendReq(req);
	}
	
	/**
	 * mDescription only chooses between the fixed title and the sharetxt2 title; the description
	 * is empty in both branches.
	 */
	public static void sendMusicDataToCircle(Context mContext, IWXAPI mWxapi,String mDescription, Bitmap b, int where,String singerId) {
		StringBuffer pkUrl = new StringBuffer();
		pkUrl.append("http://www.share-host.example/snap/spk/").append(Constants.PID).append("/").append(singerId).append("/s.html");
		WXWebpageObject appdata = new WXWebpageObject(pkUrl.toString());
		
        WXMediaMessage msg = new WXMediaMessage();
        Resources res = mContext.getResources();
        // 设置缩略图  
		if (b != null) {
			msg.setThumbImage(small(b));
		} else {
			msg.setThumbImage(BitmapFactory.decodeResource(res, R.drawable.icon));
		}
        // 设置分享的文字  
		if (mDescription != null && !mDescription.equals("")) {
			msg.title = "分享一首精彩短歌,力挺一票";
			msg.description = "";
		}else {
			msg.title = mContext.getString(R.string.sharetxt2).replace("%@",mContext.getString(R.string.app_name));
			msg.description = "";
		}
        msg.mediaObject = appdata;  

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = ""+ System.currentTimeMillis();
        req.message = msg;
        req.scene = where; 
		mWxapi.sendReq(req);
	}
	
	/** an app message about the invite, with the invite picture (or the app icon) as thumbnail and the user's id to enter */
	public static void shareInviteToWeiXin(Context mContext, IWXAPI mWxapi, File file, int where) {
		WXAppExtendObject appdata = new WXAppExtendObject();
		appdata.extInfo = "solralix";
		WXMediaMessage msg = new WXMediaMessage();
		// decodeFile returns null when the file cannot be decoded, which also leads to the icon
		// thumbnail.
		Bitmap b = file == null ? null : BitmapFactory.decodeFile(file.getPath());
		msg.setThumbImage(b != null ? small(b) : BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon));
		msg.title = mContext.getString(R.string.app_name);
		msg.description = "ID:" + SolraLixDragonApp.myuserid;
		msg.mediaObject = appdata;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "invite" + System.currentTimeMillis();
		req.message = msg;
		req.scene = where;
		mWxapi.sendReq(req);
	}

	/**
	 * Sends plain text with no thumbnail or title; the same text is both the object body and the
	 * description.
	 */
	public static void sendTextData(IWXAPI mWxapi,String text) {
		// 初始化一个WXTextObject对象  
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;
		  
		// 用WXTextObject对象初始化一个WXMediaMessage对象  
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;
		  
		// 构造一个Req  
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "text"+System.currentTimeMillis();
		req.message = msg;
		// A fixed scene 1, not a caller value as in the other methods.
		req.scene = 1; 
		  
		// 调用api接口发送数据到微信  
		mWxapi.sendReq(req);
		Log.d(TAG, "send text data");
	}
}
