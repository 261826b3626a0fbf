package com.evrovan.udp.push;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import com.sg.quaririo.AssistantTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import server.PushServer;
import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<PushService> service;
    private final List<Intent> broadcasts = new ArrayList<Intent>();

    /** Runs the services the SDK started (Robolectric records them) and keeps what they broadcast. */
    private boolean pump() {
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            String name = started.getComponent() == null ? "" : started.getComponent().getClassName();
            if (PushService.class.getName().equals(name)) {
                if (service == null) {
                    service = Robolectric.buildService(PushService.class, started).create();
                }
                service.withIntent(started).startCommand(0, 1);
            } else if (SGPushMessageService.class.getName().equals(name)) {
                Robolectric.buildService(SGPushMessageService.class, started).create().startCommand(0, 1);
            }
        }
        broadcasts.addAll(shadowOf(app).getBroadcastIntents());
        shadowOf(app).clearBroadcastIntents();
        return true;
    }

    /** The phone on Wi-Fi, and a 40×20 picture under id p7 on the server. */
    private void onWifiWithPictureP7(ReplacementServer server) throws java.io.IOException {
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        server.put("push.img.p7", png.toByteArray());
    }

    private Intent broadcast(String action) {
        for (Intent intent : broadcasts) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void theAppConnectsBindsAndReceivesMessagesAndNotifications() throws Exception {
        final ReplacementServer server = ReplacementServer.start();
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5f3c9e");
        server.clearData();
        // The SDK reads its settings through PushService's binder, as another push app would.
        Intent bind = new Intent(app, PushService.class).setAction(IConfigRetriever.class.getName());
        service = Robolectric.buildService(PushService.class, bind).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new android.content.ComponentName(app, PushService.class), service.get().onBind(bind));
        PushManager.initialize(app, "valdatra");
        AssistantTestSupport.await(() -> pump() && broadcast("com.evrovan.pushservice.action.bind.RECEIVE") != null);
        String clientId = broadcast("com.evrovan.pushservice.action.bind.RECEIVE").getStringExtra("clientid");
        assertTrue(clientId.startsWith("c"));
        assertEquals(clientId, PushManager.getClientId(app));

        server.push().deliver(new PushServer.Frame(14, new JSONObject().put("appid", "1001").put("msg_id", "m1")
                .put("msg_type", "payload").put("payload", "{\"cmd\":\"startcall\"}").toString()));
        AssistantTestSupport.await(() -> pump() && broadcast("com.evrovan.pushservice.action.message.RECEIVE") != null);
        assertEquals("{\"cmd\":\"startcall\"}", broadcast("com.evrovan.pushservice.action.message.RECEIVE").getStringExtra("payload"));
        AssistantTestSupport.await(() -> server.data("push.frames.15") != null);
        assertEquals("m1", new JSONObject(((JSONArray) server.data("push.frames.15")).getString(0)).getString("msg_id"));

        // On Wi-Fi, a notification in the custom layout with a big picture, whose address the SDK asks the server for.
        onWifiWithPictureP7(server);
        server.push().deliver(new PushServer.Frame(14, new JSONObject().put("appid", "1001").put("msg_id", "m2")
                .put("msg_type", "notification").put("data", new JSONObject().put("title", "新来电").put("text", "助理接听了一个电话")
                        .put("custom_layout", "all_all").put("bigPicId", "p7")).toString()));
        final NotificationManager notifications = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        AssistantTestSupport.await(() -> pump() && shadowOf(notifications).size() > 0);
        android.app.Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertTrue(shown.extras.getString("android.title", "").contains("新来电"));
        android.view.View content = shown.contentView.apply(app, new android.widget.FrameLayout(app));
        assertEquals("助理接听了一个电话", ((android.widget.TextView) content.findViewById(R.id.sg_push_content)).getText().toString());
        android.view.View big = shown.bigContentView.apply(app, new android.widget.FrameLayout(app));
        assertEquals(40, ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) big.findViewById(R.id.sg_push_big_pic)).getDrawable()).getBitmap().getWidth());

        // A message whose icon the server has no address for still shows, without the icon.
        server.push().deliver(new PushServer.Frame(14, new JSONObject().put("appid", "1001").put("msg_id", "m3")
                .put("msg_type", "notification").put("data", new JSONObject().put("title", "未接来电").put("text", "助理未接听")
                        .put("iconId", "p9")).toString()));
        AssistantTestSupport.await(() -> pump() && shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> "未接来电".equals(String.valueOf(n.extras.getCharSequence("android.title")))));
    }

    @Test
    public void aNotificationWhosePictureIsStillLoadingKeepsItsOwnTextWhenTheNextOneArrives() throws Exception {
        final ReplacementServer server = ReplacementServer.start();
        server.clearData();
        onWifiWithPictureP7(server);
        // Two messages as the SDK hands them on: the first with a picture to look up, the second plain, right after it.
        for (String[] message : new String[][]{{"m21", "21", "新来电", "p7"}, {"m22", "22", "未接来电", ""}}) {
            Intent show = new Intent(app, SGPushMessageService.class).setAction("com.evrovan.pushservice.action.notification.SHOW")
                    .putExtra("message_id", message[0]).putExtra("message_key", message[1]).putExtra("app_id", "1001")
                    .putExtra("send_times", "1").putExtra("data", new JSONObject().put("title", message[2])
                            .put("text", "助理").put("bigPicId", message[3]).toString());
            Robolectric.buildService(SGPushMessageService.class, show).create().startCommand(0, 1);
        }
        final NotificationManager notifications = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        AssistantTestSupport.await(() -> shadowOf(notifications).getNotification(21) != null);
        assertEquals("新来电", String.valueOf(shadowOf(notifications).getNotification(21).extras.getCharSequence("android.title")));
        assertTrue(shadowOf(notifications).getNotification(21).bigContentView != null);
        assertEquals("未接来电", String.valueOf(shadowOf(notifications).getNotification(22).extras.getCharSequence("android.title")));
    }

    @Test
    public void nearbyWifiIsCollectedAndSentWhileCollectionIsOn() throws Exception {
        final ReplacementServer server = ReplacementServer.start();
        server.clearData();
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5f3c9e");
        Intent bind = new Intent(app, PushService.class).setAction(IConfigRetriever.class.getName());
        service = Robolectric.buildService(PushService.class, bind).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new android.content.ComponentName(app, PushService.class), service.get().onBind(bind));
        PushManager.initialize(app, "valdatra");
        AssistantTestSupport.await(() -> pump() && broadcast("com.evrovan.pushservice.action.bind.RECEIVE") != null);

        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
        android.net.wifi.ScanResult ap = new android.net.wifi.ScanResult();
        ap.BSSID = "00:11:22:33:44:55";
        ap.SSID = "cafe";
        ap.level = -60;
        shadowOf(wifi).setScanResults(java.util.Collections.singletonList(ap));
        PushManager.startLbsCollect(app);
        AssistantTestSupport.await(() -> pump() && com.evrovan.udp.push.statistics.LbsManager.getInstance().isStarted());
        AssistantTestSupport.await(() -> {
            app.sendBroadcast(new Intent(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            return server.data("push.frames.21") != null;
        });
        assertTrue(((JSONArray) server.data("push.frames.21")).getString(0).contains("wifi"));
    }
}
