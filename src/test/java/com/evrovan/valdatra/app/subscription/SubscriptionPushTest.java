package com.evrovan.valdatra.app.subscription;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.notifications.NotificationHelper;
import com.evrovan.valdatra.core.locator.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An SMS subscription pushed to the phone is kept, notified and listed. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionPushTest {

    private static void push(String title) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String payload = "{\"type\":\"sms_subscription\",\"title\":\"" + title + "\",\"desc\":\"" + title
                + " desc\",\"icon_url\":\"\",\"act\":\"\"}";
        context.sendBroadcast(new Intent("com.evrovan.pushservice.action.message.RECEIVE")
                .setPackage(context.getPackageName()).putExtra("payload", payload)
                .putExtra("message_id", "m1").putExtra("app_id", "a1"));
        ShadowLooper.idleMainLooper();
    }

    private static void awaitUnread(int count) throws InterruptedException {
        SubscribeManager manager = ServiceLocator.getInstance().getService(SubscribeManager.class);
        for (int i = 0; i < 100 && manager.getUnreadItems().size() != count; i++) {
            Thread.sleep(20);
        }
        assertEquals(count, manager.getUnreadItems().size());
    }

    private static void onTop(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @Test
    public void aPushedSubscriptionIsNotifiedThenListedAndRead() throws Exception {
        // Another app on top: the subscription is notified.
        onTop("com.example.other");
        Context context = RuntimeEnvironment.getApplication();
        push("天气预报");
        awaitUnread(1);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100 && shadowOf(nm).size() == 0; i++) {
            Thread.sleep(20);
        }
        Notification shown = shadowOf(nm).getNotification(R.layout.subscription_list_layout);
        assertNotNull(shown);
        assertEquals("天气预报", shadowOf(shown).getContentText().toString());
        assertEquals(NotificationHelper.CHANNEL_ID, shown.getChannelId());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();

        SubscriptionListActivity list = Robolectric.buildActivity(SubscriptionListActivity.class, open).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.subscription_list);
        assertEquals(1, rows.getAdapter().getCount());
        TextView title = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.subscription_title);
        assertEquals("天气预报", title.getText().toString());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        awaitUnread(0);
    }

    @Test
    public void withTheAppOnTopASubscriptionIsKeptWithoutANotification() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        onTop(context.getPackageName());
        push("航班动态");
        awaitUnread(1);
        Thread.sleep(200);
        assertTrue(shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }
}
