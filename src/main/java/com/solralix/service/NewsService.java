/*
 * One background thread wakes every minute. Once a user id is set, it fetches the unread counts,
 * restarts PrivateLetterService, and sends three refresh broadcasts.
 */
package com.solralix.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solralix.gd.NotifyBroadcastReceiver;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.entity.Notice;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Polls the logged-in user's unread counts every minute: new notices go to NotifyBroadcastReceiver,
 * new posts per square (sid) to SolraLixDragonApp.newnums, and it keeps PrivateLetterService (the
 * letter poll) going; then the bubbles are told to redraw.
 */
public class NewsService extends Service implements Runnable {

	private Thread thread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// One thread per service instance: further start commands only return START_STICKY.
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the field ends the run loop after its current sleep.
		thread = null;
	}

	@Override
	public void run() {
		while (thread == Thread.currentThread()) {
			// With no user id, the loop only sleeps and checks again later.
			if (SolraLixDragonApp.myuserid.length() > 0) {
				poll();
				// PrivateLetterService ignores the start while its running flag is set, so calling
				// this every minute starts at most one poll.
				startService(new Intent(this, PrivateLetterService.class));
				String[] actions = {"newnum.refresh", "newnum.refresh" + getPackageName(), "new_string"};
				for (String action : actions)
					sendBroadcast(new Intent(action).setPackage(getPackageName()));
			}
			try {
				Thread.sleep(60 * 1000);
			} catch (InterruptedException e) {
			}
		}
	}

	private void poll() {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.GETNEWS), true, false);
		// On any failure nothing is updated, and the broadcasts still go out afterwards.
		if (json == null || json.optInt("status") != Constants.REQUESTOK || json.optJSONObject("attachment") == null)
			return;
		JSONObject attachment = json.optJSONObject("attachment");
		JSONArray news = attachment.optJSONArray("news");
		for (int i = 0; news != null && i < news.length(); i++)
			SolraLixDragonApp.newnums.put(news.optJSONObject(i).optInt("sid"), news.optJSONObject(i).optInt("count"));
		JSONArray array = attachment.optJSONArray("notices");
		if (array != null && array.length() > 0) {
			ArrayList<Notice> notices = Notice.fromJson(array);
			sendBroadcast(new Intent(NotifyBroadcastReceiver.ACTION).setPackage(getPackageName()).putExtra("notices", notices));
		}
	}
}
