/*
 * Records analytics events through MobclickAgent, using the application-wide context
 * SolraLixDragonApp.app, with an optional label for each event; callers pass AnalyticKey strings
 * as the key.
 */
package com.solralix.gd.Analytics;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.utils.dLog;
import com.umeng.analytics.MobclickAgent;

public class Analytic {
	private static final String LOGTAG="Analytic";
	/**
     * 
     * @param keyId
     *            当用户触发此事件时传入的key值
     */
   public static void onAnalyticEvent(String keyId) {
	   MobclickAgent.onEvent(SolraLixDragonApp.app, keyId);
   }
   
   /**
    * 在App中记录用户触发此事件的次数，以及每个label被触发的次数。
    * @param keyId
    *            当用户触发此事件时传入的key值
    *            
    * @param label
    *            事件的标签.
    * 
    */
  public static void onAnalyticEvent(String keyId, String label) {
	  // Only this labelled form writes a debug line first, with a tab between the key and the
	  // label.
	  dLog.d(LOGTAG, "ev:"+keyId+"\t label:"+label);
	  MobclickAgent.onEvent(SolraLixDragonApp.app, keyId, label);
  }
}
