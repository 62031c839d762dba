package com.solralix.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solralix.gd.http.task.ChatTask;
import com.solralix.gd.utils.NetUtil;

public class FanTuanService extends Service {

	public static final String FANTUANNEW = "fantuannew";
	private ChatTask.GetFTNewsTask getNewsTask;
	String ftidString;
	/**
	 * Static flag so that a second start does nothing while this service's poll runs. It is set
	 * after the network check, so a later start tries again after an offline one.
	 */
	public static boolean running = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// A sticky restart may deliver a null intent. In that case ftidString keeps its previous
		// value.
		if(intent != null) {
			ftidString = intent.getStringExtra("ftid");
		}
		onStart(intent, startId);
		
		// Asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		if(running) {
			return;
		}
		
		if (!NetUtil.getInstance(this).checkNetwork()) {

			return;
		}

		running = true;

		if (ftidString != null) {
			getNewsTask = new ChatTask.GetFTNewsTask(this, ftidString);
		} else {
			getNewsTask = new ChatTask.GetFTNewsTask(this, null);
		}

		getNewsTask.setPriority(Thread.MIN_PRIORITY);

		getNewsTask.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		running = false;
		if (getNewsTask != null) {

			getNewsTask.cancel(true);
			System.out.println("taskStop");
		}
	}
}
