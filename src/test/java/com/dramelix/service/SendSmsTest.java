package com.dramelix.service;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;

import com.dramelix.bean.MsgNode;
import com.dramelix.util.MsgDb;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.message.FakeSmsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SMS data service the Application registers sends a queued SMS through the radio,
 * and when the radio reports it sent, the stored message becomes a sent one and the user is told.
 */
@RunWith(RobolectricTestRunner.class)
public class SendSmsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aQueuedSmsGoesOutAndIsMarkedSentWhenTheRadioConfirms() throws Exception {
		Robolectric.setupContentProvider(FakeSmsProvider.class, "sms");
		MsgService service = ServiceLocator.getInstance().getService(MsgService.class);
		service.init();
		// the service's first load finishes within this test (a late one would reach the next test's start)
		for (int i = 0; i < 50 && service.getTelNodes() == null; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		MsgNode node = new MsgNode();
		node.address = "13800138000";
		node.body = "到家了吗";
		node.date = System.currentTimeMillis();
		node.status = 4;
		node.msgId = MsgDb.saveSms(0, node.address, node.body, node.date, 4, 1, 0);
		service.updateMsgNode(node);

		ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
		for (int i = 0; i < 50 && radio.getLastSentTextMessageParams() == null; i++) {
			Thread.sleep(100);
		}
		ShadowSmsManager.TextSmsParams sent = radio.getLastSentTextMessageParams();
		assertNotNull(sent);
		assertEquals("13800138000", sent.getDestinationAddress());
		assertEquals("到家了吗", sent.getText());

		sent.getSentIntent().send(app, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		Cursor row = app.getContentResolver().query(Uri.parse("content://sms/" + node.msgId), new String[] { "type" },
				null, null, null);
		row.moveToFirst();
		assertEquals(2, row.getInt(0));
		row.close();
		assertEquals("13800138000:短信发送成功", ShadowToast.getTextOfLatestToast());
	}
}
