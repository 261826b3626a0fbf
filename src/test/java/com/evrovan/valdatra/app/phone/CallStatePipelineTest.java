package com.evrovan.valdatra.app.phone;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.callstore.CallInfoCache;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's call states reach the call listeners the Application registers; a missed call from
 * a number the server knows is kept with its ring length and noticed.
 */
@RunWith(RobolectricTestRunner.class)
public class CallStatePipelineTest {

	/** Before the Application: the services it makes keep the server's address of that moment. */
	@BeforeClass
	public static void serve() {
		ReplacementServer.start();
	}

	@After
	public void forget() {
		ReplacementServer.start().clearData();
	}

	@Test
	public void aMissedCallFromAMarkedNumberIsKeptAndNoticed() throws Exception {
		ReplacementServer.start().put("framework.caller.13800138000",
				new JSONObject().put("status", 0).put("type", 2).put("name", "快递").put("count", 12));
		// the caller ID knows the number (the caller-ID window asks the same service when it rings)
		ServiceLocator.getInstance().getService(CallInfoCache.class).getHandleByNumber("13800138000", 0);
		Context app = RuntimeEnvironment.getApplication();
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		long ring = System.currentTimeMillis();

		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
		// the ring lasts over 6 s (the notice's threshold) of real time, which the listeners measure
		for (long end = System.currentTimeMillis() + 6100; System.currentTimeMillis() < end;) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 100 && shadowOf(notices).getAllNotifications().isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}

		PhoneInfoService missed = ServiceLocator.getInstance().getService(PhoneInfoService.class);
		long rang = missed.queryMissedCallDuration(
				ServiceLocator.getInstance().getService(NumberLookup.class).lookupByNumber("13800138000"), ring);
		assertEquals(6, rang);
		assertEquals(1, shadowOf(notices).getAllNotifications().size());
		Notification notice = shadowOf(notices).getAllNotifications().get(0);
		assertEquals("13800138000", shadowOf(notice).getContentTitle().toString());
		assertTrue(shadowOf(notice).getContentText().toString().endsWith("  快递"));
	}

	@Test
	public void anAnsweredCallIsNoMissedCall() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		long ring = System.currentTimeMillis();

		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "13900139000");
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "13900139000");
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		shadowOf(Looper.getMainLooper()).idle();

		PhoneInfoService missed = ServiceLocator.getInstance().getService(PhoneInfoService.class);
		assertEquals(-1, missed.queryMissedCallDuration(
				ServiceLocator.getInstance().getService(NumberLookup.class).lookupByNumber("13900139000"), ring));
	}
}
