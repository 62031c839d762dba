package com.solralix.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solralix.gd.http.task.ChatTask;

/** Polls new private letters (ChatTask.GetNewsTask) while it runs. */
public class PrivateLetterService extends Service {

	/** Read by the poll thread: it stops once this is false. */
	public static boolean running = false;
	private ChatTask.GetNewsTask task;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Starts are ignored while a task runs, so only one poll thread exists.
		if (!running) {
			running = true;
			task = new ChatTask.GetNewsTask(this);
			task.setPriority(Thread.MIN_PRIORITY);
			task.start();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the flag lets the poll thread stop.
		running = false;
		if (task != null)
			task.cancel(true);
	}
}
