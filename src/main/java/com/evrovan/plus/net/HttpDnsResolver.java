/*
 * Resolves a URL's host to an IP address fetched over HTTP from a lookup server, so callers can
 * connect by IP while keeping the original host name. init must run first: it creates the single
 * instance, loads or fetches the lookup server's address, and registers for connectivity changes,
 * which empty the per-host cache. resolveUrl and resolveHost split the URL and, when enabled,
 * lookupIp either serves a cached IP for up to an hour or asks queryServerIp, falling back to the
 * host itself. A failed server fetch or query pauses lookups for an hour, and the pause time and
 * server address are stored in preferences.
 */
package com.evrovan.plus.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.format.DateUtils;

import com.evrovan.plus.model.api.RecommendResponse;
import com.evrovan.plus.util.PrefUtils;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 增加httpdns支持
 */
public class HttpDnsResolver extends BroadcastReceiver {
    private static HttpDnsResolver instance;
    /**
     * Static switch set by setEnabled; while false, the resolve methods skip the lookup and hand
     * back the original host or URL.
     */
    private static boolean enabled = false;

    private Context context;
    private HttpRequester httpRequester;
    /**
     * Host to IP, read and written by lookupIp without locking, hence concurrent maps.
     */
    private Map<String, String> ipCache;
    /**
     * Host to the epoch millis after which its cached IP is discarded.
     */
    private Map<String, Long> expiryTimes;

    /**
     * Epoch millis before which no query is sent to the lookup server; 0 means no pause.
     */
    private volatile static long resumeTime = 0;
    /**
     * Null means the lookup server's address is unknown; queryServerIp refreshes it under a lock.
     */
    private volatile String serverIp;

    private HttpDnsResolver(Context c) {
        context = c;
        ipCache = new ConcurrentHashMap<String, String>();
        expiryTimes = new ConcurrentHashMap<String, Long>();
        httpRequester = new HttpRequester(context);
    }

    public static void setEnabled(boolean enabled_) {
        enabled = enabled_;
    }

    /**
     * Reloads the pause time and stored address; only when the stored value is not dotted IPv4
     * does it fetch a new one, with useDns false so the fetch does not re-enter resolveUrl.
     * Returns whether an address is now known.
     */
    private boolean refreshServerIp() {
        resumeTime = PrefUtils.getLong(context, "httpdns_be_resume_time", 0L);
        serverIp = PrefUtils.getString(context, "httpdns_be_ip", null);
        if (!isIpv4(serverIp)) {
            byte[] bytes = httpRequester.sendRequest("http://r.dns-resolver.example/", null, null, "GET", false);
            String ip = bytes == null ? null : new String(bytes).trim();
            if (isIpv4(ip)) {
                serverIp = ip;
                PrefUtils.putString(context, "httpdns_be_ip", ip);
            } else {
                // A missing or non-IPv4 reply starts a one-hour pause and clears the stored
                // address.
                markServerUnavailable();
            }
        }
        return serverIp != null;
    }

    /**
     * Only the first call has any effect; later contexts are ignored and the result is always
     * true.
     */
    public static synchronized boolean init(Context context) {
        if (instance == null) {
            instance = new HttpDnsResolver(context);
            instance.refreshServerIp();
            context.registerReceiver(instance, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        return true;
    }

    public static String[] resolveHost(String urlStr) {
        if (instance == null) {
            throw new RuntimeException("SdkCore not initialized yet");
        }
        String origin = instance.splitUrl(urlStr)[1];
        if (origin == null) {
            throw new RuntimeException("invalid domain: " + urlStr);
        }
        // Result is {IP or host, original host}.
        return !enabled ? new String[]{origin, origin} : new String[]{instance.lookupIp(origin), origin};
    }
    private void markServerUnavailable() {
        // Example: a failure at time t sets resumeTime to t + 3,600,000.
        resumeTime = System.currentTimeMillis() + DateUtils.HOUR_IN_MILLIS;
        PrefUtils.putLong(context, "httpdns_be_resume_time", resumeTime);
        serverIp = null;
        PrefUtils.remove(context, "httpdns_be_ip");
    }

    public static String[] resolveUrl(String urlStr) {
        if (instance == null) {
            throw new RuntimeException("SdkCore not initialized yet");
        }
        String[] uris = instance.splitUrl(urlStr);
        String origin = uris[1];
        if (origin == null) {
            throw new RuntimeException("invalid url: " + urlStr);
        }
        return !enabled ? new String[]{urlStr, origin} : new String[]{uris[0] + instance.lookupIp(origin) + uris[2], origin};
    }

    private boolean isIpv4(String ip) {
        // Accepts four dot-separated groups of one to three digits; null gives false.
        return ip != null && ip.matches("([0-9]{1,3}\\.){3}[0-9]{1,3}");
    }

    private String[] splitUrl(String urlStr) {
        String scheme = "http://";
        int index = urlStr.indexOf("://");
        if (index > 0) {
            scheme = urlStr.substring(0, index + 3);
            urlStr = urlStr.substring(index + 3);
        }
        // Host ends at the first '/', '?' or ':'; for "a.com?x=1" the rest is "?x=1".
        String host = urlStr.split("[/?:]", 2)[0];
        String path = urlStr.substring(Math.min(host.length(), urlStr.length()));
        return new String[]{scheme, host, path};
    }

    private String queryServerIp(String host) {
        String ip = null;
        // Double-checked so only one thread refreshes the server address at a time.
        if (serverIp == null) {
            synchronized (this) {
                if (serverIp == null) {
                    if (!refreshServerIp()) {
                        return ip;
                    }
                }
            }
        }
        String queryUrl = "http://" + serverIp + "/domain/" + host;
        RecommendResponse response = httpRequester.requestAs(queryUrl, null, null, RecommendResponse.class, "GET", false);
        // A null result starts the one-hour pause; an empty recommend list just yields null
        // without pausing.
        if (response == null) {
            markServerUnavailable();
        } else if (response.recommend != null && response.recommend.size() > 0) {
            // Picks one recommended entry at random, seeding Random with the current time.
            ip = response.recommend.get(new Random(System.currentTimeMillis()).nextInt(response.recommend.size())).toString();
        }
        return ip;
    }

    private String lookupIp(String origin) {
        long now = System.currentTimeMillis();
        String ip = ipCache.get(origin);
        Long expiryTime = expiryTimes.get(origin);
        // An expired entry is removed from both maps before a new lookup.
        if (expiryTime != null && now > expiryTime) {
            ip = null;
            expiryTimes.remove(origin);
            ipCache.remove(origin);
        }
        if (ip == null) {
            // During a pause no query is sent, so the host is returned and nothing is cached.
            if (now > resumeTime) {
                ip = queryServerIp(origin);
            }
            // Non-IPv4 answers are not cached; the caller gets the host back.
            if (ip == null || !isIpv4(ip)) {
                return origin;
            }
            ipCache.put(origin, ip);
            // Example: an IP fetched at time t is served until t + 3,600,000.
            expiryTimes.put(origin, now + DateUtils.HOUR_IN_MILLIS);
        }
        return ip;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ipCache.clear();
            expiryTimes.clear();
        }
    }
}
