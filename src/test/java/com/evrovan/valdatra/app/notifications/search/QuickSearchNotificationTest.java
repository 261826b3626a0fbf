package com.evrovan.valdatra.app.notifications.search;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.tabhost.MainTabHostActivity;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.core.locator.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 37: the notification-bar quick search, as the start and its setting switch show it. */
@RunWith(RobolectricTestRunner.class)
public class QuickSearchNotificationTest {

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void theStickyNotificationShowsTheFiveShortcutsAndOpensTheYellowPages() {
        Context context = RuntimeEnvironment.getApplication();
        SearchNotifier notifier = ServiceLocator.getInstance().getService(SearchNotifier.class);
        notifier.refreshNotification();

        Notification shown = shadowOf(manager()).getNotification(0);
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        View bar = shown.contentView.apply(context, new FrameLayout(context));
        String[] expected = {"生活搜索", "查快递", "话费充值", "查话费", "查流量"};
        for (int i = 0; i < 5; i++) {
            assertEquals(expected[i], ((TextView) bar.findViewById(SearchHistory.descIds[i])).getText().toString());
        }
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainTabHostActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("is_click_from_notification_show_yellow", false));

        // Switched off in the settings: the next refresh shows nothing new, and disable takes it away.
        notifier.disable();
        SharedPrefs.getInstance().putBoolean("key_search_notification_setting_state", false);
        notifier.refreshNotification();
        assertNull(shadowOf(manager()).getNotification(0));
    }
}
