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

import com.evrovan.valdatra.framework.refresh.record.SmsRecord;
import com.evrovan.valdatra.framework.refresh.record.SmsTask;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.evrovan.valdatra.framework.acts.schemes.SchemeIntents;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notification-bar quick search, as the start and its setting switch show it. */
@RunWith(RobolectricTestRunner.class)
public class QuickSearchNotificationTest {

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Before the Application is made: it gives its requests the server's address then. */
    @BeforeClass
    public static void serverUp() {
        ReplacementServer.start();
    }

    /** On, as it is by default (SharedPrefs keeps the first store it was given, across tests too). */
    @Before
    public void switchedOn() {
        SharedPrefs.getInstance().putBoolean("key_search_notification_setting_state", true);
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

    /** A downloaded set of shortcuts, handed to the notifier as the data updater hands it a finished download. */
    private static boolean deliver(SearchNotifier notifier, String items) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "search_notify_download.xml");
        FileOutputStream out = new FileOutputStream(file);
        out.write(("<items>" + items + "</items>").getBytes("UTF-8"));
        out.close();
        return notifier.apply(new SmsTask(new SmsRecord("search_notify"), new SmsRecord("search_notify", "2", new Date()),
                file.getPath()) {
            @Override
            public void execute() {
            }
        });
    }

    @Test
    public void aDownloadedSetOfFiveShortcutsWithTheirIconsReplacesTheBuiltInOnes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ReplacementServer server = ReplacementServer.start();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.put("shell.file:/files/shortcut.png", png.toByteArray());
        SearchNotifier notifier = ServiceLocator.getInstance().getService(SearchNotifier.class);
        String[] words = {"Movies", "Taxi", "Weather", "Hotels", "Trains"};
        StringBuilder items = new StringBuilder();
        for (String word : words) {
            items.append("<item icon_uri=\"").append(server.baseUrl()).append("/files/shortcut.png\" desc=\"")
                    .append(word).append("\" act=\"inn://app.search.express.SearchExpressActivity\" />");
        }

        // Four shortcuts, or an icon that can't be fetched: the update is refused.
        deliver(notifier, items.substring(0, items.lastIndexOf("<item")));
        deliver(notifier, items.toString().replaceFirst("/files/shortcut.png", "/files/missing.png"));
        notifier.refreshNotification();
        View bar = shadowOf(manager()).getNotification(0).contentView.apply(context, new FrameLayout(context));
        assertEquals("生活搜索", ((TextView) bar.findViewById(SearchHistory.descIds[0])).getText().toString());

        deliver(notifier, items.toString());
        bar = shadowOf(manager()).getNotification(0).contentView.apply(context, new FrameLayout(context));
        for (int i = 0; i < 5; i++) {
            assertEquals(words[i], ((TextView) bar.findViewById(SearchHistory.descIds[i])).getText().toString());
        }
    }

    @Test
    public void theQuickSearchScreenListsTheServersSuggestionsForTheTypedWords() throws Exception {
        ReplacementServer.start().put("search.entries", new JSONArray()
                .put(new JSONObject().put("name", "中国移动营业厅").put("number", "10086"))
                .put(new JSONObject().put("name", "移动电源维修").put("number", "4008"))
                .put(new JSONObject().put("name", "联通营业厅").put("number", "10010")));
        // A downloaded shortcut may link the quick-search screen.
        Intent link = SchemeIntents.buildIntentForKey("inn://app.notifications.search.SearchYellowPageActivity");
        SearchYellowPageActivity screen = Robolectric.buildActivity(SearchYellowPageActivity.class, link).setup().get();
        ((EditText) screen.findViewById(R.id.search_notification_input)).setText("移动");
        ListView list = (ListView) screen.findViewById(R.id.search_result_list);
        for (int i = 0; i < 100 && list.getAdapter().getCount() < 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("中国移动营业厅", list.getAdapter().getItem(0));
        assertEquals("移动电源维修", list.getAdapter().getItem(1));
    }
}
