package com.dramelix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dramelix.bean.TelNode;
import com.dramelix.service.MsgService;
import com.evrovan.valdatra.core.locator.ServiceLocator;

/**
 * Opened by a tap on an SMS notification. Extra "type" 1 with "key_thread_id" opens that
 * conversation (ChatListActivity with the thread's node as "KEY_TEL_NODE"); otherwise, or when
 * the thread is no longer known, the app's main screen opens. It shows nothing of its own and
 * closes at once.
 */
public class NotificationActionWrapper extends Activity {

	private static final String CHAT_SCREEN = "com.dramelix.threadchat.ChatListActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Intent open = null;
		if (intent.getIntExtra("type", 0) == 1) {
			MsgService svc = ServiceLocator.getInstance().getService(MsgService.class);
			TelNode node = svc == null ? null : svc.getTelNodeById(intent.getIntExtra("key_thread_id", 0));
			if (node != null) {
				open = new Intent();
				open.setClassName(this, CHAT_SCREEN);
				open.putExtra("KEY_TEL_NODE", node);
			}
		}
		if (open == null) {
			open = getPackageManager().getLaunchIntentForPackage(getPackageName());
		}
		if (open != null) {
			startActivity(open);
		}
		finish();
	}
}
