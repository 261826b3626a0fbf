/*
 * Stores received subscription items, alerts the user about them and announces changes to any
 * listening screen. save hands the insert to the executor, posts a status-bar notification unless
 * the app is already in front on a lit screen, and then broadcasts a change tagged "new".
 * markAsRead clears the unread flag on all rows and broadcasts with the caller's tag, so a
 * listener can tell its own updates apart. Every notification here uses the list layout's resource
 * id as its id, so each new one replaces the last.
 */
package com.evrovan.valdatra.app.subscription;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.notifications.NotificationHelper;
import com.evrovan.valdatra.app.subscription.dao.SubscriptionDao;
import com.evrovan.valdatra.app.subscription.entity.SubscribeItem;
import com.evrovan.valdatra.core.database.DatabaseProvider;
import com.evrovan.valdatra.core.task.TaskExecutor;
import com.dramelix.telephony.SmsUtils;
import com.dramelix.util.PhoneUtils;

import java.util.List;

public class SubscribeManager
{
private SubscriptionDao dao;
private TaskExecutor executor;
private Context context;
private NotificationManager notificationManager;


public SubscribeManager(Context context, TaskExecutor executor, DatabaseProvider databaseProvider)
{
	this.dao = new SubscriptionDao(databaseProvider);
	this.executor = executor;
	this.context = context;
	this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
}

public void save(final SubscribeItem item)
{
	this.executor.execute(new Runnable()
		{		
			@Override
			public void run()
			{
				dao.insert(item);
				// The notification is skipped only when the screen is on and the app is on top;
				// the change broadcast goes out in both cases.
				if(SmsUtils.isScreenOn2(context) && PhoneUtils.isOwnAppOnTop(context))
				{
					
				}
				else
				{
					showNotification("", item.title, item.title);
				}
				broadcastChange("new");
			}
		});
}

public List<SubscribeItem> getUnreadItems()
{
	return dao.queryUnread();
}

public List<SubscribeItem> getAllItems()
{
	return dao.queryAll();
}

public void cancelNotification()
{
	//SubscriptionListActivity中使用layout的id做为它的属性id 
	notificationManager.cancel(R.layout.subscription_list_layout);
}

public void showNotification(String title, String content, String ticker)
{
	notificationManager.cancel(R.layout.subscription_list_layout);
	Intent clickIntent = new Intent(context, SubscriptionListActivity.class);
	// FLAG_UPDATE_CURRENT reuses one pending intent for every notification, and tapping any of
	// them opens the subscription list.
	PendingIntent contentIntent = PendingIntent.getActivity(context, 0, clickIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	Notification notification = null;

	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
	{
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.sg_push_default_big_icon);

		notification = new NotificationCompat.Builder(context).setContentTitle(title)
						.setContentText(content).setTicker(ticker)
						.setSmallIcon(R.drawable.ic_small_app)
						.setLargeIcon(bitmap)
						.setContentIntent(contentIntent).build();
	}else
	{
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.sg_push_default_big_icon);
			notification = NotificationHelper.build(new Notification.Builder(context).setContentTitle(title)
						.setContentText(content).setTicker(ticker)
						.setSmallIcon(R.drawable.ic_small_app).setWhen(System.currentTimeMillis())
						.setAutoCancel(true).setLargeIcon(bitmap).setContentIntent(contentIntent));
	}
	// Set in both branches because the pre-Honeycomb builder is not given setAutoCancel.
	notification.flags |= Notification.FLAG_AUTO_CANCEL;
	notificationManager.notify(R.layout.subscription_list_layout, notification);
}

public void markAsRead(String src)
{
	List<SubscribeItem> unreadList = dao.queryUnread();
	// With nothing unread, no update is made and no broadcast is sent, so listeners are not woken
	// for a no-op.
	if(unreadList!=null && unreadList.size()>0)
	{
		this.dao.markAllRead();
		broadcastChange(src);
	}
}

public static final String SUBSCRIPTION_CHANGE_ACTION = "event_subscription_change";
private void broadcastChange(String src)
{
	Intent intent = new Intent(SUBSCRIPTION_CHANGE_ACTION);
	// A null or empty src leaves the extra absent, which the list screen treats like an outside
	// change.
	if(!TextUtils.isEmpty(src))
	{
		intent.putExtra("src", src);
	}
	context.sendBroadcast(intent);
}

}
