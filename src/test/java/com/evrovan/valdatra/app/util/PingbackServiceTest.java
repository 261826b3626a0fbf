package com.evrovan.valdatra.app.util;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PingbackServiceTest {

	@SuppressWarnings("unchecked")
	private static String awaitKept(ReplacementServer server, String key) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			Map<String, String> kept = (Map<String, String>) server.data("shell.pingbacks");
			if (kept != null && kept.containsKey(key)) {
				return kept.get(key);
			}
			Thread.sleep(20);
		}
		fail("the server got no " + key);
		return null;
	}

	@Test
	public void countsAndContentsReachThePingbackServerAMinuteAfterTheFirstOne() throws Exception {
		ReplacementServer server = ReplacementServer.start();
		PingbackService pingbacks = PingbackService.getInst();
		pingbacks.takePending(); // what earlier tests in this JVM counted
		pingbacks.increamentPingBackCount("test_launch");
		pingbacks.increamentPingBackCount("test_launch");
		pingbacks.addPingBackContent("test_number", "10086 & co", false);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		Map<?, ?> kept = (Map<?, ?>) server.data("shell.pingbacks");
		assertFalse(kept != null && kept.containsKey("test_launch"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertEquals("2", awaitKept(server, "test_launch"));
		assertEquals("10086 & co", awaitKept(server, "test_number"));
		assertNull(pingbacks.takePending());
	}

	@Test
	public void contentSentNowGoesOutAtOnceAndEmptyKeysAreNotCounted() throws Exception {
		ReplacementServer server = ReplacementServer.start();
		PingbackService pingbacks = PingbackService.getInst();
		pingbacks.takePending(); // what earlier tests in this JVM counted
		pingbacks.increamentPingBackCount("");
		pingbacks.increamentPingBackCount(null);
		pingbacks.addPingBackContent("", "x", false);
		assertNull(pingbacks.takePending());

		pingbacks.addPingBackContent("test_now", "yes", true);
		assertEquals("yes", awaitKept(server, "test_now"));
		pingbacks.oneWaySendPingBack("errSMS_KW=abc");
		assertEquals("abc", awaitKept(server, "errSMS_KW"));
	}
}
