/*
 * Posts incoming notices as system notifications and opens app screens for them. pushNotifation
 * fills a custom layout with the notice text and time, and its tap intent carries the notice to
 * QuitActivity along with a fromnotify flag. Each goto method first starts BoardActivity with
 * CLEAR_TOP. Except for gotoBoard, it then starts its target from the same activity, so the target
 * opens above the board, and gotoTuanMemberNotify stacks a third screen on top of that. Every goto
 * method ends by cancelling all notifications this app has posted.
 */
package com.solralix.gd.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.solralix.gd.BoardActivity;
import com.solralix.gd.ContentActivity;
import com.solralix.gd.GroupNotifyActivity;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.MessageActivity;
import com.solralix.gd.QuitActivity;
import com.solralix.gd.R;
import com.solralix.gd.RecommendActivity;
import com.solralix.gd.StubActivity;
import com.solralix.gd.TuanChatActivity;
import com.solralix.gd.entity.Notice;
import com.solralix.gd.entity.StarPoint;
import com.solralix.gd.fragments.HomepageFragment;
import com.solralix.gd.http.Constants;

public class NotifyTool {

	public static void pushNotifation(Notice notice){

		// The three-argument constructor sets the small icon, an empty ticker text and the current
		// time as the event time.
		Notification notification = new Notification(R.drawable.icon,"",System.currentTimeMillis());
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// DEFAULT_ALL turns on the default sound, vibration and lights together.
		notification.defaults = Notification.DEFAULT_ALL;
		NotificationManager nm = (NotificationManager) SolraLixDragonApp.app.getSystemService(Context.NOTIFICATION_SERVICE);
		RemoteViews contentView = new RemoteViews(SolraLixDragonApp.app.getPackageName(), R.layout.news_notice);

		Intent intent = new Intent();

		intent.setClass(SolraLixDragonApp.app, QuitActivity.class);
		// NEW_TASK is required because the launch comes from the application context rather than
		// an activity. CLEAR_TOP drops any screens above an existing QuitActivity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("fromnotify", true);
		intent.putExtra("notice", notice);

		// The request code is the current time cast to int, so each PendingIntent differs and a
		// later notice does not reuse an earlier intent with its old notice extra.
		PendingIntent pIntent = PendingIntent.getActivity(SolraLixDragonApp.app,  (int)System.currentTimeMillis(), intent, 0);
		contentView.setTextViewText(R.id.text,notice.getContent());
		contentView.setTextViewText(R.id.time, TimeUtil.getBeforeTimeStr(notice.getTime()));

		notification.contentView = contentView;
		notification.contentIntent = pIntent;
		// The notice's hash code is the notification id, so a notice whose hash equals an earlier
		// one replaces that notification instead of adding another.
		nm.notify(notice.hashCode(), notification);
	}

	public static void showNotify(){
	}

	/**
	 * Opens MessageActivity with wich 0 above the board; the two starts run back to back, so the
	 * message screen ends up on top.
	 */
	public static void gotoMessage(Activity activity){
		// The application context only names the class here; the intent is started through the
		// passed activity, so no NEW_TASK flag is needed.
		Intent intent = new Intent(SolraLixDragonApp.app,BoardActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);

		Intent se = new Intent(SolraLixDragonApp.app,MessageActivity.class);
		se.putExtra("wich", 0);
		se.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(se);

		NotificationManager nm = (NotificationManager) SolraLixDragonApp.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// cancelAll clears every notification of this app, not only the one that led here.
		nm.cancelAll();
	}
	/**
	 * Opens RecommendActivity on a gift page whose URL carries the current user id, token and app
	 * id as query parameters.
	 */
	public static void gotoGift(Activity activity){
		Intent intent = new Intent(SolraLixDragonApp.app,BoardActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);

		Intent gift = new Intent(SolraLixDragonApp.app,RecommendActivity.class);
		StringBuffer url = new StringBuffer();
		url.append("http://www.app-host.example/iorder/mgifts.html?").append("uid=").append(SolraLixDragonApp.myuserid)
		.append("&token=").append(SolraLixDragonApp.token).append("&appid=").append(Constants.PID);
		gift.putExtra("url", url.toString());
		// The title travels as a string resource id (an int), not as text, so the receiving screen
		// must read an int.
		gift.putExtra("title", R.string.gift_box);
		gift.putExtra("updata", true);
		activity.startActivity(gift);

		NotificationManager nm = (NotificationManager) SolraLixDragonApp.app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}
	/**
	 * Stacks three screens: the board, then MessageActivity with wich 0, then GroupNotifyActivity
	 * holding the notice.
	 */
	public static void gotoTuanMemberNotify(Activity activity,Notice n){
		Intent intent = new Intent(SolraLixDragonApp.app,BoardActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);

		Intent se = new Intent(SolraLixDragonApp.app,MessageActivity.class);
		se.putExtra("wich", 0);
		se.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(se);

		Intent group_notify = new Intent(SolraLixDragonApp.app,GroupNotifyActivity.class);
		group_notify.putExtra("notice", n);
		group_notify.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(group_notify);

		NotificationManager nm = (NotificationManager) SolraLixDragonApp.app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}
	/**
	 * n.getTuanNotify() must not be null; its ftuan value is the only data handed to
	 * TuanChatActivity.
	 */
	public static void gotoTuanChat(Activity activity,Notice n){
		Intent intent = new Intent(SolraLixDragonApp.app,BoardActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);

		Intent se = new Intent(SolraLixDragonApp.app,TuanChatActivity.class);
		se.putExtra("ftuan", n.getTuanNotify().getFtuan());
		se.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(se);

		NotificationManager nm = (NotificationManager) SolraLixDragonApp.app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}
	/**
	 * Same as gotoMessage but with wich set to 1.
	 */
	public static void gotoChat(Activity activity){
		Intent intent = new Intent(SolraLixDragonApp.app,BoardActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);

		Intent se = new Intent(SolraLixDragonApp.app,MessageActivity.class);
		se.putExtra("wich", 1);
		se.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(se);

		NotificationManager nm = (NotificationManager) SolraLixDragonApp.app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}
	/**
	 * Same as gotoMessage but with wich set to 2.
	 */
	public static void gotoTask(Activity activity){
		Intent intent = new Intent(SolraLixDragonApp.app,BoardActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);

		Intent se = new Intent(SolraLixDragonApp.app,MessageActivity.class);
		se.putExtra("wich", 2);
		se.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(se);

		NotificationManager nm = (NotificationManager) SolraLixDragonApp.app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}
	/**
	 * Shows HomepageFragment inside StubActivity; the user id travels as guid inside a nested
	 * Bundle, and n.getUser() must not be null.
	 */
	public static void gotoUserHome(Activity activity,Notice n){
		Intent intent = new Intent(SolraLixDragonApp.app,BoardActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);

		Intent i = new Intent(activity, StubActivity.class);
		Bundle b = new Bundle();
		b.putString("guid", n.getUser().getId());
		i.putExtra("bundle", b);
		i.putExtra("fragmentclass", HomepageFragment.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(i);

		NotificationManager nm = (NotificationManager) SolraLixDragonApp.app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}
	/**
	 * The star point is handed to ContentActivity under the key slm.
	 */
	public static void gotoContent(Activity activity,StarPoint starpoint){
		Intent intent = new Intent(SolraLixDragonApp.app,BoardActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);

		Intent i = new Intent(SolraLixDragonApp.app, ContentActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("slm", starpoint);
		activity.startActivity(i);

		NotificationManager nm = (NotificationManager) SolraLixDragonApp.app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}
	/**
	 * Only returns to the board and clears notifications, with no screen above it.
	 */
	public static void gotoBoard(Activity activity){
		Intent intent = new Intent(SolraLixDragonApp.app,BoardActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);

		NotificationManager nm = (NotificationManager) SolraLixDragonApp.app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}
}
