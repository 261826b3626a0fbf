package com.lanlevio.api;

import android.content.Context;
import android.content.Intent;

import com.lanlevio.config.LogConfig;
import com.lanlevio.listenerInterface.ConnectionListener;
import com.reason.UcsReason;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the UCS VoIP SDK (a VoIP service, not rebuilt). init announces itself with
 * ACTION_INIT_SUCCESS as the SDK does; signing in signs the given client account in locally (no
 * VoIP service takes part) and tells the connection listeners; an account without its id or
 * password is refused with REASON_SERVICE_UNAVAILABLE. uninit signs out.
 */
public final class UCSService {

    public static final String ACTION_INIT_SUCCESS = "com.lanlevio.action.init.success";
    /** One of the codes that the app reads as "the VoIP service cannot be used". */
    public static final int REASON_SERVICE_UNAVAILABLE = 300501;

    private static final List<ConnectionListener> LISTENERS = new CopyOnWriteArrayList<ConnectionListener>();
    private static volatile boolean connected;
    private static volatile String clientId;

    private UCSService() {
    }

    public static void init(Context context, boolean autoReconnect) {
        context.sendBroadcast(new Intent(ACTION_INIT_SUCCESS).setPackage(context.getPackageName()));
    }

    public static void uninit() {
        connected = false;
        UCSCall.LISTENERS.clear();
    }

    public static void openSdkLog(boolean enabled) {
        LogConfig.setLogEnabled(enabled);
    }

    public static void addConnectionListener(ConnectionListener listener) {
        if (listener != null && !LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    public static void initAccountInfo(int accountType, String accountSid, String accountToken,
            String clientId, String clientPassword, String phone, String nickName) {
        connected = clientId != null && !clientId.isEmpty() && clientPassword != null && !clientPassword.isEmpty();
        UCSService.clientId = connected ? clientId : null;
        for (ConnectionListener listener : LISTENERS) {
            if (connected) {
                listener.onConnectionSuccessful();
            } else {
                listener.onConnectionFailed(new UcsReason(REASON_SERVICE_UNAVAILABLE));
            }
        }
    }

    public static boolean isConnected() {
        return connected;
    }

    /** The signed-in client account, or null. */
    static String clientId() {
        return connected ? clientId : null;
    }
}
