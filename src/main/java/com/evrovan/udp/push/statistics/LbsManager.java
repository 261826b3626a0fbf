package com.evrovan.udp.push.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import com.evrovan.m.android.t.l.WifiMonitor;
import com.evrovan.m.android.t.l.domain.WifiInfoVO;
import com.evrovan.udp.push.common.CommonInfo;
import com.evrovan.udp.push.connection.ConnectionManager;
import com.evrovan.udp.push.util.Base64;
import com.evrovan.udp.push.util.PreferencesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Collects the Wi-Fi networks around (WifiMonitor's scans) while collection is on and the push
 * connection runs, and sends each scan to the push server (an upload frame of the app). The counts
 * go to the "push_service_setting" preferences that the LBS report reads.
 */
public class LbsManager {
    private static final LbsManager INSTANCE = new LbsManager();
    private Context context;
    private HandlerThread thread;
    private WifiMonitor monitor;

    public static LbsManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
    }

    public synchronized void start() {
        if (context == null || monitor != null) {
            return;
        }
        thread = new HandlerThread("lbs");
        thread.start();
        monitor = new WifiMonitor(context, new Handler(thread.getLooper()));
        monitor.setWifiListener(new WifiMonitor.WifiListener() {
            @Override
            public void onWifiStateChanged() {
            }

            @Override
            public void onScanUpdate(long time, List<WifiInfoVO> wifiLs) {
                upload(time, wifiLs);
            }

            @Override
            public void onScanTimeout() {
            }

            @Override
            public void onMoveUpdate(int moveState) {
            }
        }, WifiMonitor.FLAG_SCAN_UPDATE);
        monitor.start();
    }

    /** stop(true) also forgets the counts not yet reported. */
    public synchronized void stop(boolean clear) {
        if (monitor != null) {
            monitor.unsetWifiListener();
            monitor.stop();
            thread.quit();
            monitor = null;
        }
        if (clear && context != null) {
            PreferencesUtil.getPreferences(context, "push_service_setting").edit().remove("collect_counter")
                    .remove("collect_data_sum").remove("upload_counter").remove("upload_data_sum").apply();
        }
    }

    public synchronized boolean isStarted() {
        return monitor != null;
    }

    private void upload(long time, List<WifiInfoVO> wifiLs) {
        JSONArray aps = new JSONArray();
        try {
            for (WifiInfoVO wifi : wifiLs) {
                aps.put(new JSONObject().put("bssid", wifi.getBssid()).put("level", wifi.getLevel()).put("host", wifi.isHost()));
            }
            String data = new JSONObject().put("time", time).put("wifi", aps).toString();
            SharedPreferences prefs = PreferencesUtil.getPreferences(context, "push_service_setting");
            prefs.edit().putInt("collect_counter", prefs.getInt("collect_counter", 0) + 1)
                    .putInt("collect_data_sum", prefs.getInt("collect_data_sum", 0) + wifiLs.size())
                    .putInt("upload_counter", prefs.getInt("upload_counter", 0) + 1)
                    .putInt("upload_data_sum", prefs.getInt("upload_data_sum", 0) + data.length()).apply();
            ConnectionManager.getInstantce(context).sendToServerPacket(CommonInfo.getInstance().getAppId(),
                    Base64.encode(data.getBytes("UTF-8")));
        } catch (JSONException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
