/*
 * Persists the traffic counters and the period start time as text in the "push_netflow"
 * preferences file through BasePreferences. NetFlowPrefsEntity builds each counter's key from
 * network, direction and protocol. Writes store numbers as decimal text, and reads parse them
 * back, giving 0 for empty text.
 */
package com.evrovan.udp.push.prefs;

import android.content.Context;
import android.text.TextUtils;

public class NetFlowPreferences {
    /**
     * Lazily created singleton that keeps the Context from the first getInstance call.
     */
    private static NetFlowPreferences mInstatnce = null;
    private static final String FILE_NAME = "push_netflow";

    private Context mContext;

    private NetFlowPreferences(Context context) {
        mContext = context;
    }

    public static synchronized NetFlowPreferences getInstance(Context context) {
        if (mInstatnce == null) {
            mInstatnce = new NetFlowPreferences(context);
        }
        return mInstatnce;
    }

    public void writeHTTP(boolean wifi, boolean up, int value) {
        NetFlowPrefsEntity entity = new NetFlowPrefsEntity();
        entity.setProtocol(NetFlowPrefsEntity.PROTOCOL_HTTP);
        entity.setUp(up);
        entity.setWifi(wifi);
        writeNetFlow(entity, value);
    }

    public void writeTCP(boolean wifi, boolean up, int value) {
        NetFlowPrefsEntity entity = new NetFlowPrefsEntity();
        entity.setProtocol(NetFlowPrefsEntity.PROTOCOL_TCP);
        entity.setUp(up);
        entity.setWifi(wifi);
        writeNetFlow(entity, value);
    }

    /**
     * The int is stored as decimal text under the entity's key.
     */
    public void writeNetFlow(NetFlowPrefsEntity entity, int value) {
        writeData(entity.getString(), value + "");
    }

    public void writeStartTime(long value) {
        writeData("start_time", value + "");
    }

    /**
     * A null or empty key skips the write.
     */
    private void writeData(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        BasePreferences.writeStringPrefs(mContext, FILE_NAME, key, value);
    }

    public int readHttp(boolean wifi, boolean up) {
        NetFlowPrefsEntity entity = new NetFlowPrefsEntity();
        entity.setProtocol(NetFlowPrefsEntity.PROTOCOL_HTTP);
        entity.setUp(up);
        entity.setWifi(wifi);
        return readNetFlow(entity);
    }

    public int readTcp(boolean wifi, boolean up) {
        NetFlowPrefsEntity entity = new NetFlowPrefsEntity();
        entity.setProtocol(NetFlowPrefsEntity.PROTOCOL_TCP);
        entity.setUp(up);
        entity.setWifi(wifi);
        return readNetFlow(entity);
    }

    /**
     * A null entity reads as 0. A missing key yields readData's default "0", which also parses to
     * 0. Stored text that is not an integer makes Integer.parseInt throw NumberFormatException to
     * the caller.
     */
    public int readNetFlow(NetFlowPrefsEntity entity) {
        if (entity == null) {
            return 0;
        }
        String result = readData(entity.getString());
        if (TextUtils.isEmpty(result)) {
            return 0;
        } else {
            return Integer.parseInt(result);
        }
    }

    /**
     * Reads 0 before any start time has been written, because readData defaults to "0".
     */
    public long readStartTime() {
        String value = readData("start_time");
        if (TextUtils.isEmpty(value)) {
            return 0;
        } else {
            return Long.parseLong(value);
        }
    }

    private String readData(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // A missing key returns the default "0", not null, so counters start from zero.
        return BasePreferences.readStringPrefs(mContext, FILE_NAME, key, "0");
    }

    /**
     * Inner non-static class, so an instance needs an enclosing NetFlowPreferences; it holds only
     * the three parts that make up a storage key.
     */
    public class NetFlowPrefsEntity {

        private static final String DIVIDER = "_";

        public static final String PROTOCOL_HTTP = "http";
        public static final String PROTOCOL_TCP = "tcp";
        private boolean up;
        private boolean wifi;
        private String protocol;

        public boolean isUp() {
            return up;
        }

        public void setUp(boolean up) {
            this.up = up;
        }

        public boolean isWifi() {
            return wifi;
        }

        public void setWifi(boolean wifi) {
            this.wifi = wifi;
        }

        public String getProtocol() {
            return protocol;
        }

        public void setProtocol(String protocol) {
            this.protocol = protocol;
        }

        /**
         * Joins the network ("wifi" or "3G"), the direction ("up" or "down") and the protocol with
         * "_". Example: wifi false, up true and protocol "tcp" give "3G_up_tcp". If no protocol
         * was set, concatenation appends "null".
         */
        public String getString() {
            String result = "";
            if (wifi) {
                result += "wifi";
            } else {
                result += "3G";
            }
            result += DIVIDER;
            if (up) {
                result += "up";
            } else {
                result += "down";
            }
            result += DIVIDER;
            result += protocol;
            return result;
        }

    }
}
