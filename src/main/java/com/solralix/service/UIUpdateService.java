/*
 * Runs one download thread that drains DbOperator's queue batch by batch. Each file is written to
 * the cache and copied into res. Its row is then marked 2 or -1, and the thread stops the service
 * when getFiles2Download returns null.
 */
package com.solralix.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.db.DbOperator;
import com.solralix.gd.entity.AsyncRes;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.ResHandler;
import com.solralix.gd.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Downloads the UI resources DbOperator queued (table dtb) into the res folder, marking each row
 * done (2) or failed (-1), and stops when the queue is empty.
 */
public class UIUpdateService extends Service implements Runnable {

	/**
	 * Shared across start commands, so at most one download thread runs at a time.
	 */
	private static boolean running;

	public static boolean isRunning() {
		return running;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!running) {
			running = true;
			new Thread(this).start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void run() {
		DbOperator db = SolraLixDragonApp.getDbOperator();
		ArrayList<AsyncRes> files;
		while ((files = db.getFiles2Download()) != null) {
			for (AsyncRes file : files) {
				// Stays -1 when the download is empty or any step throws.
				int state = -1;
				try {
					byte[] data = Utils.read(ServerStub.getFromServer(file.getImageValue()));
					if (data.length > 0) {
						FileOutputStream out = new FileOutputStream(new File(Utils.getCachePath(), file.getCacheFilename()));
						out.write(data);
						out.close();
						// Copied only after the cache file has been fully written.
						ResHandler.copyCache2Res(file);
						state = 2;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				db.recordDownloadState(file, state);
			}
		}
		// Cleared before stopSelf, so a later start can launch a new thread.
		running = false;
		stopSelf();
	}
}
