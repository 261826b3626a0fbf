package com.dramelix.todo;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.dramelix.os.TodoManager;
import com.dramelix.util.LogUtil;

/**
 * alarm接受者
 */
public class TodoAlarmReceiver extends WakefulBroadcastReceiver {
	private final String tag = "TodoAlarmReceiver";

	@Override
	public void onReceive(Context c, Intent intent) {
		LogUtil.debug(tag, "onReceive");
		long todoId = intent.getLongExtra("INTENT_EXTRAS_TODO_ID", 0);
		TodoManager todoManager = TodoManager.getInstance(c);
		TodoItem todoItem = todoManager.findById(todoId);
		if (todoItem == null || !todoItem.finished) {
			long remindTime = intent.getLongExtra("INTENT_EXTRAS_TODO_TIME", 0);
			String todoContent = intent.getStringExtra("INTENT_EXTRAS_TODO_CONTENT");
			if (NotificationActivity.isShowing) {
				TodoAlarmScheduler.schedule(c, todoId,
						System.currentTimeMillis() + 30000L, todoContent);
			} else {
				NotificationActivity.isShowing = true;
				Intent i = new Intent(c, NotificationActivity.class);
				// Required because a broadcast receiver's context is not an activity.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("INTENT_EXTRAS_TODO_ID", todoId);
				i.putExtra("INTENT_EXTRAS_TODO_TIME", remindTime);
				i.putExtra("INTENT_EXTRAS_TODO_CONTENT", todoContent);
				c.startActivity(i);
			}
		}
	}
}
