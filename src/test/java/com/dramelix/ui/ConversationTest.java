package com.dramelix.ui;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dramelix.bean.MergedMsgNode;
import com.dramelix.bean.TelNode;
import com.dramelix.os.SmsDatabaseHelper;
import com.dramelix.service.MsgService;
import com.dramelix.threadchat.ChatListActivity;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.message.FakeSmsProvider;
import com.sg.valdatra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A thread's conversation screen shows its messages, and a typed reply goes out through the radio. */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theConversationShowsItsMessagesAndSendsAReply() throws Exception {
		ContentProvider sms = Robolectric.setupContentProvider(FakeSmsProvider.class, "sms");
		ShadowContentResolver.registerProviderInternal("mms-sms", sms);
		ContentValues values = new ContentValues();
		values.put("address", "13800138000");
		values.put("body", "明天几点出发");
		values.put("date", System.currentTimeMillis());
		values.put("type", 1);
		values.put("read", 1);
		app.getContentResolver().insert(Uri.parse("content://sms"), values);
		ServiceLocator.getInstance().getService(MsgService.class).init();

		ActivityController<ChatListActivity> screen = openThread();
		ChatListActivity chat = screen.setup().get();
		ArrayList<String> shown = new ArrayList<String>();
		for (int i = 0; i < 50 && !shown.contains("明天几点出发"); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			shown.clear();
			texts(chat.getWindow().getDecorView(), shown);
		}
		assertTrue(shown.toString(), shown.contains("明天几点出发"));

		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("八点楼下见");
		chat.findViewById(R.id.chatlist_send_ly).performClick();
		ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
		for (int i = 0; i < 50 && radio.getLastSentTextMessageParams() == null; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		}
		ShadowSmsManager.TextSmsParams sent = radio.getLastSentTextMessageParams();
		assertNotNull(sent);
		assertEquals("13800138000", sent.getDestinationAddress());
		assertEquals("八点楼下见", sent.getText());
		screen.pause().stop().destroy();
		radio.clearLastSentTextMessageParams(); // the radio outlives the test
	}

	/** The thread screen of 13800138000, as the conversation list opens it. */
	private ActivityController<ChatListActivity> openThread() {
		TelNode thread = new TelNode();
		thread.threadId = 1;
		thread.address = "13800138000";
		thread.number = "13800138000";
		thread.name = "13800138000";
		return Robolectric.buildActivity(ChatListActivity.class,
				new Intent(app, ChatListActivity.class).putExtra(ChatListActivity.KEY_TEL_NODE, thread));
	}

	/** A newer message stays listed when the older one it was merged with lies before the page loaded (15 messages, 1000 characters). */
	@Test
	public void aMessageMergedWithOneBeforeTheLoadedPageStillShows() throws Exception {
		ContentProvider sms = Robolectric.setupContentProvider(FakeSmsProvider.class, "sms");
		ShadowContentResolver.registerProviderInternal("mms-sms", sms);
		int[] ids = new int[20];
		for (int i = 0; i < ids.length; i++) {
			ContentValues values = new ContentValues();
			values.put("address", "13800138000");
			values.put("body", "第" + i + "条" + new String(new char[100]).replace('\0', '。'));
			values.put("date", System.currentTimeMillis() - (ids.length - i) * 60000L);
			values.put("type", 1);
			values.put("read", 1);
			ids[i] = (int) ContentUris.parseId(app.getContentResolver().insert(Uri.parse("content://sms"), values));
		}
		SmsDatabaseHelper.getInstance(app).saveMergeGroup(1, new int[] { ids[19], ids[0] },
				MergedMsgNode.MergeType.DragMerge, 1, System.currentTimeMillis(), "");
		ServiceLocator.getInstance().getService(MsgService.class).init();

		ActivityController<ChatListActivity> screen = openThread();
		ChatListActivity chat = screen.setup().get();
		ArrayList<String> shown = new ArrayList<String>();
		for (int i = 0; i < 50 && !shown.toString().contains("第18条"); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			shown.clear();
			texts(chat.getWindow().getDecorView(), shown);
		}
		assertTrue(shown.toString(), shown.toString().contains("第18条") && shown.toString().contains("第19条"));
		screen.pause().stop().destroy();
	}

	private static void texts(View view, ArrayList<String> out) {
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
