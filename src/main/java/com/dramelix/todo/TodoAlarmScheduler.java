package com.dramelix.todo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Sets and cancels a to-do's reminder: at its time the alarm reaches TodoAlarmReceiver with the
 * to-do's id, time and text. One alarm per to-do (the id tells them apart).
 */
public final class TodoAlarmScheduler {

	private TodoAlarmScheduler() {
	}

	public static void schedule(Context context, long todoId, long time, String content) {
		Intent intent = new Intent(context, TodoAlarmReceiver.class);
		intent.putExtra("INTENT_EXTRAS_TODO_ID", todoId);
		intent.putExtra("INTENT_EXTRAS_TODO_TIME", time);
		intent.putExtra("INTENT_EXTRAS_TODO_CONTENT", content);
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarms.set(AlarmManager.RTC_WAKEUP, time, pending(context, todoId, intent));
	}

	public static void cancel(Context context, long todoId) {
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarms.cancel(pending(context, todoId, new Intent(context, TodoAlarmReceiver.class)));
	}

	private static PendingIntent pending(Context context, long todoId, Intent intent) {
		return PendingIntent.getBroadcast(context, (int) todoId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
