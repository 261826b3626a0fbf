/*
 * Singleton wrapper over the "push_dynastic" preference file, which holds traffic limits, sleep
 * limits and cycle values. Each write method stores one int or long under its key constant through
 * BasePreferences, and each read method passes a fixed default alongside the same key. The key
 * constants are public, while the file name stays private.
 */
package com.evrovan.udp.push.prefs;

import android.content.Context;

/**
 * 动态接口静态化
 */
public class DynasticConfigPreferences {

    private static final String FILE_NAME = "push_dynastic";

    /**
     * 针对tcp的网络流量数据包的限制
     */
    public static final String KEY_NETFLOW_TCP_MOBILE_LIMIT = "netflow_tcp_mobile_limit";

    public static final String KEY_NETFLOW_TCP_WIFI_LIMIT = "netflow_tcp_wifi_limit";

    /**
     * 针对http的网络流量数据包的限制
     */
    public static final String KEY_NETFLOW_HTTP_MOBILE_LIMIT = "netflow_http_mobile_limit";

    public static final String KEY_NETFLOW_HTTP_WIFI_LIMIT = "netflow_http_wifi_limit";

    public static final String KEY_SLEEP_MOBILE_LIMIT = "sleep_mobile_limit";

    public static final String KEY_SLEEP_WIFI_LIMIT = "sleep_wifi_limit";

    public static final String KEY_SLEEP_CYCLE = "sleep_cycle";

    public static final String KEY_REQUEST_CYCLE = "request_cycle";

    /**
     * Context from the first getInstance call; contexts passed in by later calls are ignored.
     */
    private Context mContext;

    private static DynasticConfigPreferences mInstance;

    private DynasticConfigPreferences(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Named getInstance here, while AssistPreferences and HostsPreferences name theirs
     * getInstances.
     */
    public synchronized static DynasticConfigPreferences getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DynasticConfigPreferences(context);
        }
        return mInstance;
    }

    public void writeNetFlowTcpMobileLimit(int value) {
        BasePreferences.writeIntPrefs(mContext, FILE_NAME, KEY_NETFLOW_TCP_MOBILE_LIMIT, value);
    }

    public void writeNetFlowTcpWifiLimit(int value) {
        BasePreferences.writeIntPrefs(mContext, FILE_NAME, KEY_NETFLOW_TCP_WIFI_LIMIT, value);
    }

    public void writeNetFlowHttpMobileLimit(int value) {
        BasePreferences.writeIntPrefs(mContext, FILE_NAME, KEY_NETFLOW_HTTP_MOBILE_LIMIT, value);
    }

    public void writeNetFlowHttpWifiLimit(int value) {
        BasePreferences.writeIntPrefs(mContext, FILE_NAME, KEY_NETFLOW_HTTP_WIFI_LIMIT, value);
    }

    public void writeSleepMobileLimit(int value) {
        BasePreferences.writeIntPrefs(mContext, FILE_NAME, KEY_SLEEP_MOBILE_LIMIT, value);
    }

    public void writeSleepWifiLimit(int value) {
        BasePreferences.writeIntPrefs(mContext, FILE_NAME, KEY_SLEEP_WIFI_LIMIT, value);
    }

    /**
     * The sleep and request cycles are stored as long and the limits as int, so each value must be
     * read with the method of the matching type.
     */
    public void writeSleepCycle(long value) {
        BasePreferences.writeLongPrefs(mContext, FILE_NAME, KEY_SLEEP_CYCLE, value);
    }

    public void writeRequestCycle(long value) {
        BasePreferences.writeLongPrefs(mContext, FILE_NAME, KEY_REQUEST_CYCLE, value);
    }

    // -----------以下为读取的方法----------------
    public int readNetFlowTcpMobileLimit() {
        // The mobile defaults are lower than the wifi ones: 2000000 for mobile TCP and HTTP,
        // against 10000000 for wifi.
        return BasePreferences.readIntPrefs(mContext, FILE_NAME, KEY_NETFLOW_TCP_MOBILE_LIMIT,
                2000000);
    }

    public int readNetFlowTcpWifiLimit() {
        return BasePreferences.readIntPrefs(mContext, FILE_NAME, KEY_NETFLOW_TCP_WIFI_LIMIT,
                10000000);
    }

    /**
     * The HTTP wifi reader comes before the HTTP mobile reader, the reverse of the write order;
     * only the key matters.
     */
    public int readNetFlowHttpWifiLimit() {
        return BasePreferences.readIntPrefs(mContext, FILE_NAME, KEY_NETFLOW_HTTP_WIFI_LIMIT,
                10000000);
    }

    public int readNetFlowHttpMobileLimit() {
        return BasePreferences.readIntPrefs(mContext, FILE_NAME, KEY_NETFLOW_HTTP_MOBILE_LIMIT,
                2000000);
    }

    public long readRequestCycle() {
        // The request cycle default is 0L, while the sleep cycle default below is 600000L.
        return BasePreferences.readLongPrefs(mContext, FILE_NAME, KEY_REQUEST_CYCLE,
                0L);
    }

    public long readSleepCycle() {
        return BasePreferences.readLongPrefs(mContext, FILE_NAME, KEY_SLEEP_CYCLE,
                600000L);
    }

    public int readSleepMobileLimit() {
        // The sleep limit defaults are 5 for mobile and 10 for wifi.
        return BasePreferences.readIntPrefs(mContext, FILE_NAME, KEY_SLEEP_MOBILE_LIMIT, 5);
    }

    public int readSleepWifiLimit() {
        return BasePreferences.readIntPrefs(mContext, FILE_NAME, KEY_SLEEP_WIFI_LIMIT, 10);
    }
}
