package com.evrovan.valdatra.app.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.Map;

/**
 * A notification drawn from a layout (RemoteViews). Subclasses set their properties and click
 * areas in initProperties, which init calls once the views exist.
 */
public abstract class BaseNotification {
	public static final String KEY_SMALL_ICON = "key_property_small_icon_id";

	protected Context context;
	private int notificationId;
	private RemoteViews remoteViews;
	private PendingIntent contentIntent;
	private Map<String, Integer> properties = new HashMap<String, Integer>();
	/** Counts the PendingIntents made here, so two click areas never share one. */
	private int intentCount;

	/**
	 * itemCount is the number of item slots the layout holds; the views themselves are filled by
	 * the subclass.
	 */
	protected void init(Context context, int notificationId, int layoutId, int itemCount) {
		this.context = context;
		this.notificationId = notificationId;
		remoteViews = new RemoteViews(context.getPackageName(), layoutId);
		initProperties();
	}

	protected abstract void initProperties();

	protected void setProperty(String key, int value) {
		properties.put(key, value);
	}

	public RemoteViews getRemoteViews() {
		return remoteViews;
	}

	protected void setContentIntent(PendingIntent intent) {
		contentIntent = intent;
	}

	protected void addClickAction(int viewId, PendingIntent intent) {
		remoteViews.setOnClickPendingIntent(viewId, intent);
	}

	/**
	 * An intent for cls with the extras, showTabIndex as "show_tab_index", and the flags; newTask
	 * adds FLAG_ACTIVITY_NEW_TASK.
	 */
	protected PendingIntent createActivityIntent(int requestCode, Class<?> cls, int showTabIndex, int flags,
			Bundle extras, boolean newTask) {
		Intent intent = new Intent(context, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		intent.putExtra("show_tab_index", showTabIndex);
		intent.addFlags(flags | (newTask ? Intent.FLAG_ACTIVITY_NEW_TASK : 0));
		return createPendingIntent(requestCode, 0, 0, intent);
	}

	protected PendingIntent createActivityIntent(int requestCode, Class<?> cls, int showTabIndex, int flags,
			Bundle extras) {
		return createActivityIntent(requestCode, cls, showTabIndex, flags, extras, false);
	}

	protected PendingIntent createPendingIntent(int requestCode, int viewId, int flags, Intent intent) {
		int code = requestCode + viewId + (++intentCount << 16);
		return PendingIntent.getActivity(context, code, intent,
				flags | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public void show() {
		Notification.Builder builder = new Notification.Builder(context)
				.setContent(remoteViews)
				.setOngoing(true)
				.setWhen(System.currentTimeMillis());
		Integer icon = properties.get(KEY_SMALL_ICON);
		builder.setSmallIcon(icon != null ? icon : android.R.drawable.stat_notify_more);
		if (contentIntent != null) {
			builder.setContentIntent(contentIntent);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder.setChannelId(NotificationHelper.ensureChannel(context));
		}
		Notification notification = builder.build();
		getManager(context).notify(notificationId, notification);
	}

	public void cancel() {
		cancelNotification(context, notificationId);
	}

	public static void cancelNotification(Context context, int notificationId) {
		getManager(context).cancel(notificationId);
	}

	private static NotificationManager getManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
