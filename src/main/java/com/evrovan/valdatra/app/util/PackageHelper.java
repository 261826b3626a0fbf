/*
 * Finds the front task by asking the activity manager for up to five running tasks and taking the
 * first one, then compares that task's top-activity package with a given name, ignoring case.
 */
package com.evrovan.valdatra.app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

public class PackageHelper {
	
	public static ActivityManager.RunningTaskInfo getTopTask(Context context){
		ActivityManager.RunningTaskInfo result = null;
		// Any exception while querying gives null, which isTopActivity treats as not on top.
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(5); 
			if(tasks != null && tasks.size() > 0){
				result = tasks.get(0);
			}
		} catch (Exception e) {
			
		}
		return result;
	}
	
	public static boolean isTopActivity(Context context, String packageName){
		boolean result = false;
		if(!TextUtils.isEmpty(packageName)){
			ActivityManager.RunningTaskInfo task = getTopTask(context);
			if(task != null){
				result = packageName.equalsIgnoreCase(task.topActivity.getPackageName());
			}
		}
		return result;
	}
}
