/*
 * Receives broadcasts carrying a list of Notice objects in the "notices" extra, files each one by
 * type in a static map and sends a "new_string" broadcast for each. When the app's package is not
 * at the top of the running task, each notice is also posted as a system notification. Whenever
 * the map holds the TANGZHU_ZHIWU type, a UserInfoTask fetches the user and updates the stored
 * rcode.
 */
package com.solralix.gd;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solralix.gd.entity.Notice;
import com.solralix.gd.entity.ShowUserInfo;
import com.solralix.gd.http.task.UserInfoTask;
import com.solralix.gd.utils.NotifyTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotifyBroadcastReceiver extends BroadcastReceiver {

	public static final String ACTION = "com.solralix.action.notify";
	
	/**
	 * Static, so it outlives each onReceive call; entries are only added here, never removed.
	 */
	public static HashMap<Integer, ArrayList<Notice>> noticesMap = new HashMap<Integer, ArrayList<Notice>>();
	@Override
	public void onReceive(Context context, Intent intent) {
		ArrayList<Notice> notices = (ArrayList<Notice>) intent.getSerializableExtra("notices");
		System.out.println("notices:"+(notices!=null?notices.size():0));
		// A missing or empty list does nothing: nothing is notified or stored, and no user refresh
		// runs.
		if(notices==null||notices.size()==0){
			return;
		}
		boolean ontop = isTopActivity(SolraLixDragonApp.app);
    	if(!ontop){
    		for(Notice notice:notices){
    			NotifyTool.pushNotifation(notice);
    			// The per-type list is created on first use, so the first notice of a type both
    			// creates and fills it.
    			if(noticesMap.containsKey(notice.getType())){
    				noticesMap.get(notice.getType()).add(notice);
    			}else{
    				noticesMap.put(notice.getType(), new ArrayList<Notice>());
    				noticesMap.get(notice.getType()).add(notice);
    			}
    			Intent intent1 = new Intent("new_string");
				context.sendBroadcast(intent1);
    		}
    	}else{
    		for(Notice notice:notices){
    			if(noticesMap.containsKey(notice.getType())){
    				noticesMap.get(notice.getType()).add(notice);
    			}else{
    				noticesMap.put(notice.getType(), new ArrayList<Notice>());
    				noticesMap.get(notice.getType()).add(notice);
    			}
    			Intent intent1 = new Intent("new_string");
				context.sendBroadcast(intent1);
    		}
    	}
		
    	// Tests the whole map, not just this batch, so once that type has been stored every later
    	// broadcast refreshes the user again.
    	if(noticesMap.containsKey(Notice.TANGZHU_ZHIWU)){
    		new UserInfoTask(UserInfoTask.GET_USER_INFO,new UserInfoTask.UserCallBack() {
				
				@Override
				public void getUser(ShowUserInfo userInfo) {
					SolraLixDragonApp.user.setRcode(userInfo.getRcode());
					SolraLixDragonApp.updateAccoutInfo();
				}
			}).executeA(null,null);
    	};
	
	}

	
	/**
	 * Checks only the single most recent task. startsWith also accepts a top package whose name
	 * merely begins with ours: for "a.b", a top package "a.bc" counts.
	 */
	protected static boolean isTopActivity(Context context)
    {
		String packageName = context.getPackageName();
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if (tasksInfo.size() > 0)
        {
            if(tasksInfo.get(0).topActivity.getPackageName().startsWith(packageName))
            {
            	return true;
            }
        }
        return false;
    }
}
