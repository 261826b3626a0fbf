/*
 * Stores server host lists in the "push_hosts" preference file under numbered keys: one general
 * list, one sorted wifi list and one sorted mobile list, plus a next-time string. Each list is
 * written as prefix plus index, starting at 0, with an empty string at the index after the last
 * entry. Readers walk the indices upward from 0 and stop at the first empty value or after 100
 * entries. Entries are turned into strings with ServerPush.toString on write and back with
 * ServerPush.parseToServerPush on read.
 */
package com.evrovan.udp.push.prefs;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.udp.push.packet.ServerPush;
import com.evrovan.udp.push.packet.SortedServerPush;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 配置化中关于hosts的保存
 */
public class HostsPreferences {

    private static final String FILE_NAME = "push_hosts";

    private static final String P_PREX_HOSTS = "host_";

    private static final String P_PREX_SORTED_WIFI_HOSTED = "wifi_host_sorted_";

    private static final String P_PREX_SORTED_MOBILE_HOSTED = "mobile_host_sorted_";

    private static final String P_NEXT_TIME = "next_time";

    private Context mContext;

    private static HostsPreferences mInstance;

    private HostsPreferences(Context mContext) {
        this.mContext = mContext;
    }

    public synchronized static HostsPreferences getInstances(Context context) {
        if (mInstance == null) {
            mInstance = new HostsPreferences(context);
        }
        return mInstance;
    }

    private void writeHost(String key, String host) {
        BasePreferences.writeStringPrefs(mContext, FILE_NAME, key, host);
    }

    private String readHost(String key) {
        // The default "" is what the list readers treat as the end of a list.
        return BasePreferences.readStringPrefs(mContext, FILE_NAME, key, "");
    }

    public void writeNextTime(String nextTime) {
        BasePreferences.writeStringPrefs(mContext, FILE_NAME, P_NEXT_TIME, nextTime);
    }

    public String readNextTime() {
        // The next time is kept as a string, with "0" as its default.
        return BasePreferences.readStringPrefs(mContext, FILE_NAME, P_NEXT_TIME, "0");
    }

    public ServerPush[] readHosts() {
        List<ServerPush> lists = new ArrayList<ServerPush>();
        String ip;
        // The cap of 100 bounds the loop, so a list written with more entries is read back with
        // only its first 100.
        for (int i = 0; i < 100; i++) {
            ip = readHost(P_PREX_HOSTS + i);
            // Stops at the first empty value, so a blank host_2 hides any hosts stored at host_3
            // and beyond.
            if (TextUtils.isEmpty(ip)) {
                break;
            }
            else {
                ServerPush push = ServerPush.parseToServerPush(ip);
                lists.add(push);
            }
        }
        ServerPush[] hosts = new ServerPush[lists.size()];
        for (int i = 0; i < lists.size(); i++) {
            hosts[i] = lists.get(i);
        }
        return hosts;
    }

    /**
     * Writes indices 0 to length-1 and blanks the entry at index length, so readHosts stops there.
     * Writing 2 hosts over an earlier 3 blanks host_2, so readHosts then returns 2.
     */
    public void writeHosts(ServerPush[] hosts) {
        // A null array leaves stored hosts as they are. An empty array writes "" at host_0, so
        // readHosts then returns an empty array.
        if (hosts != null) {
            for (int i = 0; i < hosts.length; i++) {
                writeHost(P_PREX_HOSTS + i, hosts[i].toString());
            }
            writeHost(P_PREX_HOSTS + hosts.length, "");
        }
    }

    public ServerPush[] readSortedHosts(boolean isWifi) {
        List<ServerPush> lists = new ArrayList<ServerPush>();
        String prex = isWifi ? P_PREX_SORTED_WIFI_HOSTED : P_PREX_SORTED_MOBILE_HOSTED;
        for (int i = 0; i < 100; i++) {
            // Reads BasePreferences directly, not through readHost, but with the same empty
            // default, so it stops the same way.
            String ip = BasePreferences.readStringPrefs(mContext, FILE_NAME, prex + i, "");
            if (TextUtils.isEmpty(ip)) {
                break;
            }
            else {
                ServerPush push = ServerPush.parseToServerPush(ip);
                lists.add(push);
            }
        }
        ServerPush[] hosts = new ServerPush[lists.size()];
        for (int i = 0; i < lists.size(); i++) {
            hosts[i] = lists.get(i);
        }
        return hosts;
    }

    public void writeSortedHosts(boolean isWifi, SortedServerPush[] hosts) {
        if (hosts != null) {
            // Sorts the caller's array in place by response time. Arrays.sort on objects is
            // stable, so hosts with equal times keep their input order.
            Arrays.sort(hosts);
            String prex = isWifi ? P_PREX_SORTED_WIFI_HOSTED : P_PREX_SORTED_MOBILE_HOSTED;
            for (int i = 0; i < hosts.length; i++) {
                // Only the ServerPush string is saved, so readSortedHosts returns plain ServerPush
                // objects in the sorted order, without their response times.
                writeHost(prex + i, hosts[i].toString());
            }
            writeHost(prex + hosts.length, "");
        }
    }

    /**
     * Clear the info
     */
    public void clearAllInfo() {
        // Clears FILE_NAME, the one file that holds the general list, both sorted lists and the
        // next time.
        BasePreferences.clearPrefs(mContext, FILE_NAME);
    }
}
