/*
 * Handles three custom broadcast actions by their action string: one only logs, one cancels the
 * status-bar notification whose id is in the notify-id extra, and one packs an APK path and notify
 * id into a Bundle and posts it as message 24 to the receiver's handler. installApk opens the
 * system package installer for a local APK file and cancels its notification. It reads the context
 * field, so onReceive must have stored a context before it runs. The Task.Callback hook is empty.
 */
package com.evrovan.recommend.download;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evrovan.recommend.task.Task;

import java.io.File;

public class AutoUpgradeReceiver extends BroadcastReceiver implements Task.Callback
{
	/**
	 * Set on every onReceive and read later by installApk; it is null until the first broadcast
	 * arrives.
	 */
	private Context context;
	/**
	 * Message 24 built in onReceive goes here; the handler is given a reference to this receiver.
	 */
	private Handler handler = new InstallHandler(this);

	private static void logMessage(String log)
	{
		Log.d("AutoUpgradeReceiver", log);
	}
	
	/**
	 * Builds an ACTION_VIEW intent with a file Uri and the APK MIME type. FLAG_ACTIVITY_NEW_TASK
	 * is required because the stored context may not be an Activity. The notification is cancelled
	 * only after startActivity returns without throwing.
	 */
	final void installApk(String apkPath, int notifyId)
	{
		logMessage("install:" + apkPath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notifyId);
	}
	
	@Override
	public void onCallback(Task task)
	{
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Kept so that installApk, called later through the handler, has a context.
		this.context = context;
		if(intent.getAction() != null && intent.getAction().equals("sogou.action.nothing")){
			String nothingTobeDone = ">>>>";
			logMessage("[[onReceive]] do nothing " + nothingTobeDone);
		}else if(intent.getAction() != null && intent.getAction().equals("sogou.action.closenotify")){
			logMessage("clear the status bar for intent = " + intent);
			NotificationManager notificationManager = 
					(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Falls back to id 1 when the extra is missing.
			notificationManager.cancel(intent.getIntExtra("sogou.notify.id", 1));
		}else if(intent.getAction() != null && intent.getAction().equals("sogou.action.recommend.installapk")){	
			
			String apkpath = intent.getStringExtra("apkLocalPath");
			int notifyid = intent.getIntExtra("sogou.notify.id", 1);
			logMessage("apk local path is:"+apkpath);
			// The apk path and notify id travel in the message Bundle under "apkpath" and
			// "notifyid".
			Message msg = Message.obtain(handler,24);
			Bundle bundle = new Bundle();
			bundle.putString("apkpath", apkpath);
			bundle.putInt("notifyid", notifyid);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
}
