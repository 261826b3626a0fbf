package com.evrovan.valdatra.message.control.status;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

import com.dramelix.os.SmsContract;
import com.sg.valdatra.R;

/**
 * The new-message notification (posted under the id R.layout.notification_new_message) after
 * messages were deleted: it goes once no unread message is left.
 */
public class MessagingNotification {

	public static void updateNotifications(Context context) {
		Cursor cursor = null;
		int unread = 0;
		try {
			cursor = context.getContentResolver().query(SmsContract.MSG_URI, new String[] { "_id" }, "read=0", null, null);
			unread = cursor == null ? 0 : cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (unread == 0) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancel(R.layout.notification_new_message);
		}
	}
}
