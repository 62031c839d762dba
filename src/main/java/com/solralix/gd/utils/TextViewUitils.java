/*
 * Two static TextView helpers: one turns on fake bold on the view's paint, the other sets HTML
 * converted from emoji-bearing content.
 */
package com.solralix.gd.utils;

import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.emoji.ParseMsgUtil;

public class TextViewUitils {
	public static void setBoldText(TextView view){
		view.getPaint().setFakeBoldText(true);
	}
	public static void setEmojiFormat(TextView view,String content){
		view.setText(ParseMsgUtil.convetToHtml(content,
				SolraLixDragonApp.app));
	}
}
