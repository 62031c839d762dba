/*
 * Long-running service that watches screen-off and screen-on broadcasts to show the app's own lock
 * screen. When the screen goes off, the lock screen option is on and no recent task has
 * LockScreenActivity as its base, it disables the system keyguard and starts LockScreenActivity.
 * When the screen comes on with the option set, it disables the keyguard again. START_STICKY and
 * the restart in onDestroy keep the service running.
 */
package com.solralix.service;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.solralix.gd.utils.dLog;
import com.solralix.local.LockScreenSp;

import java.util.List;

public class LockScreenService extends Service {

	private static String TAG = "ZdLockService";
	/**
	 * Built once in onCreate. NEW_TASK is needed to start an activity from a service, and
	 * SINGLE_TOP reuses the instance if it is already on top.
	 */
	private Intent zdLockIntent = null;

	private KeyguardManager mKeyguardManager = null;
	private KeyguardManager.KeyguardLock mKeyguardLock = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		zdLockIntent = new Intent(LockScreenService.this, LockScreenActivity.class);
		zdLockIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

		IntentFilter mScreenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		// Screen on and off broadcasts reach only receivers registered at runtime, so both are
		// registered here and not in a manifest.
		registerReceiver(mScreenOnReceiver, mScreenOnFilter);

		IntentFilter mScreenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mScreenOffReceiver, mScreenOffFilter);
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks the system to recreate the service after killing it.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both receivers are unregistered before the restart; the new instance registers its own
		// in onCreate.
		unregisterReceiver(mScreenOnReceiver);
		unregisterReceiver(mScreenOffReceiver);

		startService(new Intent(this, LockScreenService.class));
	}

	private BroadcastReceiver mScreenOnReceiver = new BroadcastReceiver() {
		public void onReceive(final Context context, final Intent intent) {
			dLog.i(TAG, intent.getAction());
			// The option is read on every event, so turning it on or off takes effect without
			// restarting the service.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON) && LockScreenSp.useLockScreen()) {
				dLog.i(TAG, "----------------- android.intent.action.SCREEN_ON------");
				mKeyguardManager = (KeyguardManager) context
						.getSystemService(Context.KEYGUARD_SERVICE);
				// A new lock is made on each event and replaces the one in the field.
				mKeyguardLock = mKeyguardManager.newKeyguardLock("zdLock 1");
				mKeyguardLock.disableKeyguard();
			}
		}
	};

	private BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			dLog.i(TAG, intent.toString());
			if (action.equals(Intent.ACTION_SCREEN_OFF) ) {
				// Skips the launch when a lock screen task is already among the recent tasks, so
				// no second one is started.
				if (!isTaskRunning(LockScreenActivity.class.getName())) {					
					if (LockScreenSp.useLockScreen()) {
						mKeyguardManager = (KeyguardManager) context
								.getSystemService(Context.KEYGUARD_SERVICE);
						
						mKeyguardLock = mKeyguardManager.newKeyguardLock("zdLock 1");
						mKeyguardLock.disableKeyguard();
						startActivity(zdLockIntent);
					}
				}
			}
		}
	};
	/**
	 * Checks at most the 10 most recent tasks and matches each base activity's class name exactly.
	 * info only builds a log message and has no effect on the result.
	 */
	private boolean isTaskRunning(String lockScreenName) {
		boolean hasLockScreen = false;

		String info = "";
		int maxNum = 10;
		// 获得当前正在运行的任务
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningActivities = activityManager
				.getRunningTasks(maxNum);
		for (ActivityManager.RunningTaskInfo runningActivity : runningActivities) {
			info += "一个任务信息开始：\n";
			info += "启动当前任务的activity名称:"
					+ runningActivity.baseActivity.getClassName();

			if(lockScreenName.equals(runningActivity.baseActivity.getClassName())){
				hasLockScreen = true;
				break;
			}

		}
		dLog.d("activity_info", info);
		return hasLockScreen;
	}
}
