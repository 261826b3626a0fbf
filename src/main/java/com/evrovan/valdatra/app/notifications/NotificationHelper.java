package com.evrovan.valdatra.app.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.evrovan.valdatra.core.locator.ServiceLocator;

/**
 * Builds notifications on the app's one channel, which Android 8 and later require.
 */
public class NotificationHelper {
	public static final String CHANNEL_ID = "valdatra";

	public static Notification build(Notification.Builder builder) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder.setChannelId(ensureChannel(ServiceLocator.getInstance().getContext()));
		}
		return builder.build();
	}

	/**
	 * Creates the channel on first use and returns its id.
	 */
	public static String ensureChannel(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if (manager.getNotificationChannel(CHANNEL_ID) == null) {
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Valdatra",
						NotificationManager.IMPORTANCE_DEFAULT));
			}
		}
		return CHANNEL_ID;
	}
}
