package com.dramelix.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The SMS screens' runtime receivers: a broadcast with RESULT_OK (as SmsManager reports a sent
 * message) reaches onReceive, any other result onResultError; an empty action registers nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastRegistryTest {

	private final List<String> calls = new ArrayList<String>();

	private final ReceiverCallback callback = new ReceiverCallback() {
		@Override
		public void onReceive(Context context, Intent intent) {
			calls.add("ok " + intent.getAction());
		}

		@Override
		public void onResultError(Context context, Intent intent) {
			calls.add("error " + intent.getAction());
		}
	};

	@Test
	public void sentResultsReachTheCallbackByResultCode() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		BroadcastReceiver[] receivers = BroadcastRegistry.registerReceivers(context,
				new String[] { "action_sms_sent", "" }, callback);

		assertEquals(2, receivers.length);
		assertNotNull(receivers[0]);
		assertNull(receivers[1]);

		Intent sent = new Intent("action_sms_sent").setPackage(context.getPackageName());
		PendingIntent.getBroadcast(context, 0, sent, PendingIntent.FLAG_IMMUTABLE).send(context, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		PendingIntent.getBroadcast(context, 1, sent, PendingIntent.FLAG_IMMUTABLE).send(context, 1, null);
		ShadowLooper.idleMainLooper();

		assertEquals("[ok action_sms_sent, error action_sms_sent]", calls.toString());

		BroadcastRegistry.unregister(context, receivers[0]);
		// unregistering twice is swallowed
		BroadcastRegistry.unregister(context, receivers[0]);
		context.sendBroadcast(sent);
		ShadowLooper.idleMainLooper();
		assertEquals(2, calls.size());
	}
}
