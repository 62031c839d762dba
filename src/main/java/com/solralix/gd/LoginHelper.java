/*
 * Gates an action behind login: each entry point either calls the given listener at once with a
 * null view, or starts a login screen (FirstActivity, or a platform login through SNSView) and
 * parks the listener in static fields for later. The fields are shared by all calls, so a new
 * gated call overwrites whatever was parked before. runPending reads and clears pendingListener,
 * so a parked click runs at most once.
 */
package com.solralix.gd;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.solralix.widget.SNSView;

/**
 * 登陆助手
 */
public class LoginHelper {
	
	/**
	 * 上一次点击监听
	 */
	public static View.OnClickListener pendingListener;
	public static boolean isDownMotion;
	
	/**
	 * 上一次出错监听
	 */
	public static View.OnClickListener pendingErrorListener;
	
	public static View.OnTouchListener pendingTouchListener;

	/** Runs the action kept for after a platform login, once. */
	public static void runPending() {
		// Clearing the field before calling means that a listener which itself parks a new
		// listener keeps that new one.
		View.OnClickListener pending = pendingListener;
		pendingListener = null;
		if (pending != null)
			pending.onClick(null);
	}
	
	/**
	 * 未绑定对应的第三方账号时，通过该平台登录
	 * @param from
	 * @param snsid
	 * @param clickListener
	 */
	public static void login(Activity from, int snsid, View.OnClickListener clickListener) {
		// Platform codes 0, 1, 2 and 5 are checked against the user's bound flags, and 2 and 5
		// both test isHasQQ; any other snsid runs the listener at once.
		if (
				!SolraLixDragonApp.user.isHasSina() && snsid==0
				|| !SolraLixDragonApp.user.isHasRenren() && snsid==1
				|| !SolraLixDragonApp.user.isHasQQ() && snsid==2 
				|| !SolraLixDragonApp.user.isHasQQ() && snsid==5) {
			SolraLixDragonApp.bind=false;
			pendingListener = clickListener;
			SNSView.SNSLogin(snsid, from);
		}else {
			clickListener.onClick(null);
		}
	}
	
	public static void login(Activity from, View.OnClickListener clickListener) {
		// A null argument cannot bind to boolean, so this calls the error-listener overload, which
		// clears any parked error listener when the user is unregistered.
		login(from, clickListener, null);
	}
	
	/** login(from, clickListener) for the main app: its login page is opened as the main app's */
	public static void loginMain(Activity from, View.OnClickListener clickListener) {
		// Unlike login, an unregistered user gets the login page with main_app set to true.
		if (SolraLixDragonApp.user.getHasRegist()==0)
			addAccount(from, true, clickListener);
		else
			clickListener.onClick(null);
	}
	
	/** opens the login page to sign in one more account; clickListener, if any, runs after the login */
	public static void addAccount(Activity from, boolean mainApp, View.OnClickListener clickListener) {
		from.startActivity(new Intent(from, FirstActivity.class).putExtra("main_app", mainApp));
		pendingErrorListener = null;
		// A null clickListener clears the parked click, so runPending then does nothing.
		pendingListener = clickListener;
	}
	
	public static void login(Activity from, View.OnClickListener clickListener, boolean isDownMotion){
		if (SolraLixDragonApp.user.getHasRegist()==0 ) {	//非正式账号
			Intent intent = new Intent(from, FirstActivity.class);
			from.startActivity(intent);
			pendingListener = clickListener;
			// The flag is only stored on this path; a registered user leaves it as it was.
			LoginHelper.isDownMotion = isDownMotion;
		}else {
			clickListener.onClick(null);
		}
	}
	public static void login(Activity from, View.OnClickListener clickListener, View.OnClickListener errorListener) {
		if (SolraLixDragonApp.user.getHasRegist()==0 ) {	//非正式账号
			Intent intent = new Intent(from, FirstActivity.class);
			from.startActivity(intent);
			pendingErrorListener = errorListener;
			pendingListener = clickListener;
		}else {
			clickListener.onClick(null);
		}
	}
	
	/**
	 * 未绑定对应的第三方账号时，打开登录页只显示该平台
	 * @param from
	 * @param snsid
	 * @param clickListener
	 * @param errorListener
	 */
	public static void loginOne(Activity from, int snsid, View.OnClickListener clickListener, View.OnClickListener errorListener) {
		if (
				!SolraLixDragonApp.user.isHasSina() && snsid==0
				|| !SolraLixDragonApp.user.isHasRenren() && snsid==1
				|| !SolraLixDragonApp.user.isHasQQ() && snsid==2 
				|| !SolraLixDragonApp.user.isHasQQ() && snsid==5) {
			Intent intent = new Intent(from, FirstActivity.class);
			intent.putExtra("onesns", snsid);
			from.startActivity(intent);
			pendingErrorListener = errorListener;
			pendingListener = clickListener;
		}else {
			clickListener.onClick(null);
		}
	}
	
	public static void touchLogin(Activity from, View.OnTouchListener tl) {
		if (SolraLixDragonApp.user.getHasRegist()==0) {	//非正式账号
			Intent intent = new Intent(from, FirstActivity.class);
			from.startActivity(intent);
			pendingErrorListener = pendingErrorListener;
			pendingTouchListener = tl;
		}else {
			// Registered users get the touch callback with both the view and the event null, so tl
			// must accept nulls.
			tl.onTouch(null, null);
		}
	}
	
	/**
	 * Returns true only for a registered user; otherwise it opens the login page, parks nothing
	 * and returns false.
	 */
	public static boolean touchLogin(Activity from) {
		boolean result = false;
		if (SolraLixDragonApp.user.getHasRegist()==0) {
			Intent intent = new Intent(from, FirstActivity.class);
			from.startActivity(intent);
		}else{
			result = true;
		}
		return result;
	}

}
