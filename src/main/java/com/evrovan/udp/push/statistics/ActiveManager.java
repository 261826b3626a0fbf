package com.evrovan.udp.push.statistics;

import android.content.Context;

import com.evrovan.udp.push.common.CommonInfo;
import com.evrovan.udp.push.connection.ConnectionManager;

/**
 * Reports, when the push connection starts and the uid report is enabled, that the app holding the
 * SDK is active (an active packet with its appid and key), once per connection.
 */
public class ActiveManager {
    private static ActiveManager instance;
    private final Context context;
    private boolean reported;

    private ActiveManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ActiveManager getInstance(Context context) {
        if (instance == null) {
            instance = new ActiveManager(context);
        }
        return instance;
    }

    public synchronized void onStart() {
        if (!reported) {
            reported = true;
            CommonInfo info = CommonInfo.getInstance();
            ConnectionManager.getInstantce(context).sendActivePacket(info.getAppId(), info.getAppKey(), context.getPackageName());
        }
    }

    /** The next connection reports again. */
    public synchronized void onStop(boolean clear) {
        reported = false;
    }
}
