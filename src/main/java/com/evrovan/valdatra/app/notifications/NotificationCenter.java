package com.evrovan.valdatra.app.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.sg.valdatra.R;

/**
 * Missed-call notices, one per number (the number is the notification's tag). A tap opens the
 * main tab host with intent_from_misscall_notification and the number, which dials it back and
 * cancels the notice.
 */
public class NotificationCenter {
	private static final int MISSED_CALL_ID = 1001;
	/** Named, not imported: the tab host itself asks this class to cancel the notice. */
	private static final String MAIN_TAB_HOST = "com.evrovan.valdatra.app.tabhost.MainTabHostActivity";

	private Context context;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public NotificationCenter(Context context) {
		this.context = context;
	}

	/**
	 * title is the caller's name or number, time the call's time and sub an extra line; async posts
	 * the notice from the main thread instead of the caller's.
	 */
	public void showMissedCall(final String title, final String number, final String time, final String sub,
			boolean async) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				show(title, number, time, sub);
			}
		};
		if (async) {
			mainHandler.post(task);
		} else {
			task.run();
		}
	}

	private void show(String title, String number, String time, String sub) {
		Intent intent = new Intent().setClassName(context, MAIN_TAB_HOST);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("intent_from_misscall_notification", true);
		intent.putExtra("intent_from_misscall_notification_number", number);
		PendingIntent pending = PendingIntent.getActivity(context, number == null ? 0 : number.hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		String text = sub == null || sub.length() == 0 ? time : time + "  " + sub;
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(R.drawable.call_record_call_in)
				.setTicker(title)
				.setContentTitle(title)
				.setContentText(text)
				.setAutoCancel(true)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(pending);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder.setChannelId(NotificationHelper.ensureChannel(context));
		}
		getManager().notify(number, MISSED_CALL_ID, builder.build());
	}

	public void cancel(String number) {
		getManager().cancel(number, MISSED_CALL_ID);
	}

	private NotificationManager getManager() {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
