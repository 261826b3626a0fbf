package com.evrovan.valdatra.app.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.graphics.BitmapFactory;

/**
 * A plain notification: title, text, large and small icon, and the intent a tap sends. id is the
 * notification id, so a later one with the same id replaces it.
 */
public class DefaultNotification {
	private Context context;
	private int largeIcon;
	private int smallIcon;
	private String title;
	private String content;
	private long id;
	private PendingIntent contentIntent;

	public DefaultNotification(Context context, int largeIcon, int smallIcon, String title, String content,
			long id, PendingIntent contentIntent) {
		this.context = context;
		this.largeIcon = largeIcon;
		this.smallIcon = smallIcon;
		this.title = title;
		this.content = content;
		this.id = id;
		this.contentIntent = contentIntent;
	}

	public void show() {
		Notification.Builder builder = new Notification.Builder(context)
				.setContentTitle(title)
				.setContentText(content)
				.setTicker(title)
				.setSmallIcon(smallIcon)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon))
				.setAutoCancel(true)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(contentIntent);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder.setChannelId(NotificationHelper.ensureChannel(context));
		}
		manager.notify((int) id, builder.build());
	}
}
