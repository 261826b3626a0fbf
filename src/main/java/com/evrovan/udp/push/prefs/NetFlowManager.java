/*
 * Tallies approximate HTTP and TCP traffic in each direction, split by whether the current network
 * type is "wifi", and keeps the running totals in NetFlowPreferences. Each add method reads the
 * stored total for its bucket, adds the new size and writes the sum back. The inner monitor
 * compares the current network's combined up and down total with limits from
 * DynasticConfigPreferences. Before each such check it clears all eight counters and restamps the
 * start time if a day has passed or the stored start lies in the future. getNetFlowJson reports
 * every counter with the start time and the current time.
 */
package com.evrovan.udp.push.prefs;

import android.content.Context;

import com.evrovan.udp.push.util.NetworkUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class NetFlowManager {
    private static final String CHARSET = "UTF-8";

    /**
     * One hour is 3,600,000 ms, so ONE_DAY is 86,400,000 ms, which still fits in an int.
     */
    private static final int ONE_HOUR = 60 * 60 * 1000;
    private static final int ONE_DAY = 24 * ONE_HOUR;

    private static final int ONE_K = 1000;
    private static final int ONE_M = ONE_K * ONE_K;

    /**
     * Built lazily by getInstance, so the Context passed on the first call is the one kept;
     * Contexts passed on later calls are ignored.
     */
    private static NetFlowManager mInstance = null;
    private Context mContext;
    private NetFlowPreferences mPreferences;
    private NetFlowMonitor mMonitor;

    public static synchronized NetFlowManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NetFlowManager(context);
        }
        return mInstance;
    }

    private NetFlowManager(Context context) {
        mContext = context;
        mPreferences = NetFlowPreferences.getInstance(mContext);
        mMonitor = new NetFlowMonitor(mContext);
    }

    /**
     * Estimates the request size in characters: 79 for the request line and line breaks, each
     * usable header adds name plus value plus 4 for ": " and "\r\n", and the status line adds 4
     * more. Example: one header "Host" with value "a.b" and no status line or body gives 79 + 4 +
     * 3 + 4 = 90. Headers with a null name or value are skipped.
     */
    public void addHttpUp(String statusLine, Header[] header, String body) {
        int length = 79; // including request line and several '\r\n'
        if (header != null) {
            for (int i = 0; i < header.length; ++i) {
                if ((header[i] != null) && (header[i].getName() != null)
                        && (header[i].getValue() != null)) {
                    length += (header[i].getName().length() + header[i]
                            .getValue().length() + 4);
                }
            }
        }
        if (statusLine != null) {
            length += statusLine.length() + 4;
        }
        if (body != null) {
            length += body.length();// length in String might be not equal to
            // length in byte, but it's enough to calculate
            // traffic
        }
        boolean isWifi = isWifi(mContext);
        mPreferences.writeHTTP(isWifi, true, mPreferences.readHttp(isWifi, true) + length);
    }

    /**
     * Same estimate as addHttpUp but starting from 0, without the fixed request-line allowance,
     * and added to the download bucket.
     */
    public void addHttpDown(String statusLine, Header[] header, String body) {
        int length = 0;
        if (header != null) {
            for (int i = 0; i < header.length; ++i) {
                if ((header[i] != null) && (header[i].getName() != null)
                        && (header[i].getValue() != null)) {
                    length += (header[i].getName().length() + header[i]
                            .getValue().length() + 4);
                }
            }
        }
        if (statusLine != null) {
            length += statusLine.length() + 4;
        }
        if (body != null) {
            length += body.length();// length in String might be not equal to
            // length in byte, but it's enough to calculate
            // traffic
        }
        boolean isWifi = isWifi(mContext);
        mPreferences.writeHTTP(isWifi, false, mPreferences.readHttp(isWifi, false) + length);
    }

    /**
     * A null body returns without touching any counter.
     */
    public void addTcpUp(byte[] body) {
        if (body == null) {
            return;
        }
        boolean isWifi = isWifi(mContext);
        try {
            // Any exception from reading or writing the stored total is printed and swallowed, so
            // the counter keeps its old value.
            mPreferences.writeTCP(isWifi, true, mPreferences.readTcp(isWifi, true) + body.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as addTcpUp but for the download bucket; a null body is ignored.
     */
    public void addTcpDown(byte[] body) {
        if (body == null) {
            return;
        }

        boolean isWifi = isWifi(mContext);
        try {
            mPreferences.writeTCP(isWifi, false,
                    mPreferences.readTcp(isWifi, false) + body.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Besides answering, this may clear all counters first, because the monitor runs
     * checkResetNetFlow(false) before comparing.
     */
    public boolean checkEnableHttpNetFlow() {
        return mMonitor.checkEnableHttpNetFlow(isWifi(mContext));
    }

    public boolean checkEnableTcpNetFlow() {
        return mMonitor.checkEnableTcpNetFlow(isWifi(mContext));
    }

    /**
     * Clears every counter and restarts the one-day period unconditionally, whatever the stored
     * start time.
     */
    public void resetNetFlow() {
        mMonitor.checkResetNetFlow(true);
    }

    public JSONObject getNetFlowJson() {
        JSONObject dataWrapper = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("mobile_down_http", mPreferences.readHttp(false, false));
            data.put("mobile_up_http", mPreferences.readHttp(false, true));
            data.put("wifi_down_http", mPreferences.readHttp(true, false));
            data.put("wifi_up_http", mPreferences.readHttp(true, true));
            data.put("mobile_down_tcp", mPreferences.readTcp(false, false));
            data.put("mobile_up_tcp", mPreferences.readTcp(false, true));
            data.put("wifi_down_tcp", mPreferences.readTcp(true, false));
            data.put("wifi_up_tcp", mPreferences.readTcp(true, true));
            data.put("start_time", mPreferences.readStartTime());
            data.put("now_time", System.currentTimeMillis());
            // The counters are stored as a JSON string under "data", not as a nested object, so
            // readers must parse it a second time. If a put throws, the wrapper comes back without
            // "data".
            dataWrapper.put("data", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataWrapper;
    }

    /**
     * Only an exact "wifi" type counts as Wi-Fi; every other value, including null, is counted as
     * mobile.
     */
    private boolean isWifi(Context context) {
        String type = NetworkUtil.getNetType(context);
        if ("wifi".equals(type)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Non-static inner class, so it uses the outer mPreferences and mContext directly.
     */
    private class NetFlowMonitor {

        private Context moniContext;

        public NetFlowMonitor(Context context) {
            moniContext = context;
        }

        /**
         * Traffic stays allowed unless up plus down strictly exceeds the limit. Example: with a
         * limit of 1000, 600 up and 400 down gives 1000, which is allowed; 600 up and 401 down is
         * refused.
         */
        public boolean checkEnableTcpNetFlow(boolean isWifi) {
            boolean flag = true;
            checkResetNetFlow(false);
            if (isWifi) {
                int value = mPreferences.readTcp(true, true) + mPreferences.readTcp(true, false);
                if (getTcpWifiLimit() < value) {
                    flag = false;
                }
            } else {
                long value = mPreferences.readTcp(false, true) + mPreferences.readTcp(false, false);
                if (getTcpMobileLimit() < value) {
                    flag = false;
                }
            }
            return flag;
        }

        public boolean checkEnableHttpNetFlow(boolean isWifi) {
            boolean flag = true;
            checkResetNetFlow(false);
            if (isWifi) {
                int value = mPreferences.readHttp(true, true) + mPreferences.readHttp(true, false);
                if (getHttpWifiLimit() < value) {
                    flag = false;
                }
            } else {
                long value = mPreferences.readHttp(false, true)
                        + mPreferences.readHttp(false, false);
                if (getHttpMobileLimit() < value) {
                    flag = false;
                }
            }
            return flag;
        }

        /**
         * With isDirect false, counters are cleared when start time plus one day is already past,
         * or when the start time lies ahead of the clock. On first use the start time reads as 0,
         * so the first check clears the counters and stamps the current time.
         */
        public void checkResetNetFlow(boolean isDirect) {

            if (isDirect) {
                clearNetFlow();
            } else if ((mPreferences.readStartTime() + getTimeGap()) < System
                    .currentTimeMillis()
                    || (mPreferences.readStartTime() > System.currentTimeMillis())) {
                clearNetFlow();
            }
        }

        /**
         * All eight counters are zeroed first and the start time is written last, which opens a
         * new period.
         */
        private void clearNetFlow() {
            mPreferences.writeHTTP(true, false, 0);
            mPreferences.writeHTTP(true, true, 0);
            mPreferences.writeHTTP(false, false, 0);
            mPreferences.writeHTTP(false, true, 0);
            mPreferences.writeTCP(true, false, 0);
            mPreferences.writeTCP(true, true, 0);
            mPreferences.writeTCP(false, false, 0);
            mPreferences.writeTCP(false, true, 0);
            mPreferences.writeStartTime(System.currentTimeMillis());
        }

        private long getTimeGap() {
            return ONE_DAY;
        }

        /**
         * Limits are read fresh on every check, so a changed configuration takes effect at the
         * next check.
         */
        private int getHttpMobileLimit() {
            return DynasticConfigPreferences.getInstance(mContext).readNetFlowHttpMobileLimit();
        }

        private int getHttpWifiLimit() {
            return DynasticConfigPreferences.getInstance(mContext).readNetFlowHttpWifiLimit();
        }

        private int getTcpMobileLimit() {
            return DynasticConfigPreferences.getInstance(mContext).readNetFlowTcpMobileLimit();
        }

        private int getTcpWifiLimit() {
            return DynasticConfigPreferences.getInstance(mContext).readNetFlowTcpWifiLimit();
        }
    }
}
