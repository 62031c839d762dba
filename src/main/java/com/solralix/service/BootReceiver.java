/*
 * Once boot completes, starts LockScreenService and sets again every stored alarm whose switcher
 * is non-zero, since the system drops alarms that were set before a reboot.
 */
package com.solralix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solralix.gd.db.AppDB;
import com.solralix.gd.entity.AlarmEntity;
import com.solralix.gd.utils.AlarmUtils;

import java.util.List;

public class BootReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			startLockScreenService(context);
			resetAlarm(context);
		}
	}

	private void startLockScreenService(Context context) {
		Intent lockScreenService = new Intent(context, LockScreenService.class);
		context.startService(lockScreenService);
	}

	private void resetAlarm(Context context) {
		List<AlarmEntity> entitys = AppDB.getInstance().getAlarms();
		for (AlarmEntity entity : entitys) {
			// Zero counts as off, and any other value counts as on.
			if (entity.getSwitcher() != 0) {
				AlarmUtils.setAlarm(context, entity);
			}
		}
	}
}
