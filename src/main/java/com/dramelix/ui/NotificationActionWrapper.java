package com.dramelix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dramelix.threadchat.ChatListActivity;

/**
 * Opened by a tap on an SMS notification. Extra "type" 1 with "key_thread_id" opens that
 * conversation; "Sogou_Action" "Sogou_Notify_Main" opens the app's main screen. It shows nothing
 * of its own and closes at once.
 */
public class NotificationActionWrapper extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		boolean opened = false;
		if (intent.getIntExtra("type", 0) == 1) {
			int threadId = intent.getIntExtra("key_thread_id", 0);
			opened = ChatListActivity.gotoChatListActivity(this, threadId, 0);
		}
		if (!opened) {
			Intent main = getPackageManager().getLaunchIntentForPackage(getPackageName());
			if (main != null) {
				startActivity(main);
			}
		}
		finish();
	}
}
