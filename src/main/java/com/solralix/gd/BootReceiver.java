/*
 * Starts NewsService whenever this receiver gets any broadcast; the incoming intent's action and
 * extras are never read.
 */
package com.solralix.gd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solralix.service.NewsService;

public class BootReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		// An explicit intent naming the service class, so only that component is started.
		Intent it = new Intent(context, NewsService.class);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(it);
		
	}

}
