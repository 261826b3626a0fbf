package com.evrovan.valdatra.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evrovan.valdatra.app.subscription.SubscribeManager;
import com.evrovan.valdatra.app.subscription.entity.SubscribeItem;
import com.evrovan.valdatra.core.locator.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A message from the push service reaches the manifest's PushMessageReceiver, whose
 * PushDispatcher keeps an SMS subscription (unread, with its notice) and shows a push notification.
 */
@RunWith(RobolectricTestRunner.class)
public class PushDispatchTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private void push(String payload) {
		app.sendBroadcast(new Intent("com.evrovan.pushservice.action.message.RECEIVE")
				.setPackage(app.getPackageName()).putExtra("payload", payload).putExtra("message_id", "m1"));
		ShadowLooper.idleMainLooper();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void subscriptionsAreKeptUnreadAndNotificationsShown() throws Exception {
		SubscribeManager subscriptions = ServiceLocator.getInstance().getService(SubscribeManager.class);
		push("{\"type\":\"sms_subscription\",\"title\":\"航班提醒\",\"desc\":\"CA1234 明天 08:00\","
				+ "\"act\":\"inn://app.subscription.SubscriptionListActivity\"}");
		for (int i = 0; i < 50 && notifications().isEmpty(); i++) {
			Thread.sleep(100);
		}
		List<SubscribeItem> unread = subscriptions.getUnreadItems();
		assertEquals(1, unread.size());
		assertEquals("航班提醒", unread.get(0).title);
		assertEquals("CA1234 明天 08:00", unread.get(0).desc);
		assertTrue(unread.get(0).recev_time > 0);

		assertEquals("航班提醒", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
		push("{\"type\":\"push_notification\",\"show_level\":\"always\",\"title\":\"今日推荐\",\"content\":\"话费八折\","
				+ "\"click\":{\"type\":\"web\",\"url\":\"http://127.0.0.1/\"}}");
		List<Notification> shown = notifications();
		assertEquals(2, shown.size());
		assertEquals("今日推荐", shown.get(1).extras.getString(Notification.EXTRA_TITLE));
	}
}
