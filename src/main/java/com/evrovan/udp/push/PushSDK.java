package com.evrovan.udp.push;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import java.util.HashMap;

import com.evrovan.udp.push.connection.ConnectionManager;
import com.evrovan.udp.push.packet.Message;
import com.evrovan.udp.push.packet.ServerPacket;
import com.evrovan.udp.push.statistics.LbsManager;
import com.evrovan.udp.push.util.LogUtil;
import com.evrovan.udp.push.util.PreferencesUtil;
import com.evrovan.udp.push.util.UUIDUtil;
import com.evrovan.udp.push.util.Utils;

/**
 * The push service's engine. PushService hands it every start intent (doOnStart): the methods that
 * PushManager sends (start, bind, unbind, active, in-active, data for the server), notification
 * clicks to acknowledge and LBS commands, which it turns into packets on the one connection
 * (ConnectionManager). The connection hands back what the server sends: the bind result
 * (dealBind), the connection state (dealExpend), messages (dealMessage) and the heartbeat interval
 * (setAlarmRepeat); it passes them to the app's SGPushMessageService, which broadcasts them or
 * shows the notification.
 */
public class PushSDK {
    private static PushSDK instance;
    private final Context context;
    private Handler worker;
    private Runnable heartbeat;
    /** Push apps found by appid (appid to package), filled by PushSDKUtil as it finds them. */
    private final HashMap<String, String> appMap = new HashMap<String, String>();

    private PushSDK(Context context) {
        this.context = context.getApplicationContext();
        LbsManager.getInstance().init(this.context);
    }

    public static synchronized PushSDK getInstantce(Context context) {
        if (instance == null) {
            instance = new PushSDK(context);
        }
        return instance;
    }

    /** Whether the service should stop at once: true when push is turned off. */
    public LiveData<Boolean> init(Handler mainHandler, Handler handler) {
        worker = handler;
        MutableLiveData<Boolean> shouldStop = new MutableLiveData<Boolean>();
        shouldStop.setValue(!Utils.isPushEnable(context));
        return shouldStop;
    }

    /** Handles one start intent; the value is false when the service has nothing left to do. */
    public LiveData<Boolean> doOnStart(Intent intent, Handler mainHandler, Handler handler) {
        worker = handler;
        MutableLiveData<Boolean> keepRunning = new MutableLiveData<Boolean>();
        boolean enabled = Utils.isPushEnable(context);
        if (enabled && intent != null) {
            handle(intent);
        }
        keepRunning.setValue(enabled);
        return keepRunning;
    }

    private static long appId(Intent intent) {
        String appId = intent.getStringExtra("app_id");
        return TextUtils.isEmpty(appId) ? 0 : Long.parseLong(appId);
    }

    private void handle(Intent intent) {
        ConnectionManager connection = ConnectionManager.getInstantce(context);
        String action = intent.getAction();
        if ("com.evrovan.pushservice.action.COMMAND".equals(action)) {
            String command = intent.getStringExtra("command");
            if ("lbs_start".equals(command)) {
                LbsManager.getInstance().start();
            } else if ("lbs_stop".equals(command)) {
                LbsManager.getInstance().stop(true);
            }
            return;
        }
        if (action != null && action.endsWith(".CLICK_ACK")) {
            connection.sendClickPacket(appId(intent), intent.getStringExtra("message_id"));
            return;
        }
        String method = intent.getStringExtra("method");
        String appKey = intent.getStringExtra("app_key");
        String pack = intent.getStringExtra("package");
        LogUtil.log4Console("TAG", "PushSDK method " + method);
        if ("start_push".equals(method) || "bind_push".equals(method)) {
            if (!connection.isLogin()) {
                connection.sendLoginPacket(UUIDUtil.getUUID(context), null, appId(intent), appKey);
                connection.startConnect(intent.getBooleanExtra("direct_connect", false));
            }
            if ("bind_push".equals(method)) {
                connection.sendBindPacket(appId(intent), intent.getStringExtra("app_version"), intent.getStringExtra("sdk_version"),
                        pack, intent.getStringExtra("sg_push_channel"), appKey);
            }
        } else if ("unbind_push".equals(method)) {
            connection.sendUnBindPacket(appId(intent), appKey, pack);
        } else if ("activity".equals(method)) {
            connection.sendActivePacket(appId(intent), appKey, pack);
        } else if ("in_activity".equals(method)) {
            connection.sendInActivePacket(appId(intent), appKey, pack);
        } else if ("send_msg_to_server".equals(method)) {
            connection.sendToServerPacket((int) appId(intent), intent.getStringExtra("data"));
        }
    }

    public HashMap<String, String> getAppMap() {
        return appMap;
    }

    /** Hands an intent of the service to the SGPushMessageService of the app it is for (this app by default). */
    private void deliver(Intent intent) {
        String pack = appMap.get(intent.getStringExtra("app_id"));
        intent.setClassName(pack != null ? pack : context.getPackageName(), SGPushMessageService.class.getName());
        context.startService(intent);
    }

    /** The bind of the app succeeded: the app gets its client id. */
    public void dealBind(ServerPacket packet) {
        PreferencesUtil.setClientId(context, packet.getClientid());
        deliver(new Intent("com.evrovan.pushservice.action.bind.RECEIVE")
                .putExtra("clientid", packet.getClientid()).putExtra("msg", packet.getMsg()));
    }

    /** The connection state changed: {1} connected, {0} lost. */
    public void dealExpend(Integer[] state) {
        boolean connected = state != null && state.length > 0 && state[0] != null && state[0] == 1;
        deliver(new Intent(connected ? "com.evrovan.pushservice.action.pushstate.conn" : "com.evrovan.pushservice.action.pushstate.unconn"));
    }

    /** A message arrived: it is acknowledged, then shown as a notification or handed on as a payload. */
    public void dealMessage(Message message) {
        if (message == null) {
            return;
        }
        ConnectionManager.getInstantce(context).sendAckPacket(message.getMsgId());
        Intent intent;
        if (message.isNotification()) {
            intent = new Intent("com.evrovan.pushservice.action.notification.SHOW")
                    .putExtra("message_key", String.valueOf(message.getMsgId().hashCode() & 0x7fffffff))
                    .putExtra("data", message.getData());
        } else {
            intent = new Intent("com.evrovan.pushservice.action.message.RECEIVE");
        }
        deliver(intent.putExtra("message_id", message.getMsgId()).putExtra("app_id", message.getAppid())
                .putExtra("payload", message.getPayload()).putExtra("send_times", message.getSendTimes()));
    }

    /** Pings the server every interval (ms) on the service's worker thread while connected. */
    public synchronized void setAlarmRepeat(final int intervalMs) {
        if (worker == null) {
            return;
        }
        if (heartbeat != null) {
            worker.removeCallbacks(heartbeat);
        }
        heartbeat = new Runnable() {
            @Override
            public void run() {
                ConnectionManager connection = ConnectionManager.getInstantce(context);
                if (connection.isLogin()) {
                    connection.sendPingPacket();
                    worker.postDelayed(this, intervalMs);
                }
            }
        };
        worker.postDelayed(heartbeat, intervalMs);
    }
}
