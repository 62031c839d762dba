/*
 * Base for pay tasks: getKey builds a key from the user id, the current time and a random number,
 * and updateUserInfo broadcasts locally so listeners can reload the user; status is left for
 * subclasses, which report through PayResult.
 */
package com.solralix.gd.http.task;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.entity.Xpurchase;
import com.solralix.gd.http.AsyncTask;

public abstract class BasePayTask<A, B, C> extends AsyncTask<A, B, C> {

	protected int status;

	public String getKey() {
		StringBuffer sb = new StringBuffer();
		sb.append(SolraLixDragonApp.user.getId()).append(",")
				.append(System.currentTimeMillis()).append(",")
				.append((int) (10000 * Math.random()));
		return sb.toString();
	}

	public void updateUserInfo() {
		Intent intent = new Intent("com.solralix.update.userinfo.action");
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
	}

	public interface PayResult {
		public void onPostPayResult(Xpurchase xpurchase, int status);
	}
}
