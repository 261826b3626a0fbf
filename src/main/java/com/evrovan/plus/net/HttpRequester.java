/*
 * Sends an HTTP request and returns the body of a 200 response, or null on failure; requestAs and
 * post parse that body as JSON into a given type. sendRequest checks connectivity, adds a
 * "network" query parameter, optionally rewrites the URL through HttpDnsResolver.resolveUrl, goes
 * through the system HTTP proxy on non-Wi-Fi connections whose extra info mentions "wap", writes
 * any body and reads the reply. For rewritten HTTPS URLs it sends the original host as the Host
 * header and checks the certificate against that host instead of the IP. appendQuery is a static
 * helper that encodes parameters onto a URL.
 */
package com.evrovan.plus.net;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.evrovan.plus.util.DeviceHelper;
import com.evrovan.plus.util.JsonUtil;
import com.evrovan.plus.util.Logger2;
import com.evrovan.plus.util.ManifestHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;

public class HttpRequester {

    private static final String LOG_TAG = HttpRequester.class.getCanonicalName();

    private Context context;

    public HttpRequester(Context context) {
        this.context = context;
    }

    public <T> T post(String urlStr, Map<String, String> params, byte[] body, Type type, boolean useDns) {
        return requestAs(urlStr, params, body, type, "POST", useDns);
    }

    /**
     * Bytes are decoded with the platform default charset before JsonUtil parses them into the
     * given type.
     */
    public <T> T requestAs(String urlStr, Map<String, String> params, byte[] body, Type type, String method, boolean useDns) {
        byte[] bytes = sendRequest(urlStr, params, body, method, useDns);
        return bytes == null ? null : JsonUtil.<T>fromJson(new String(bytes), type);
    }

    public byte[] sendRequest(String urlStr, Map<String, String> params, byte[] body, String method, boolean useDns) {
        // With no active network nothing is attempted.
        if (!isNetworkAvailable()) {
            Logger2.error(LOG_TAG, "network not ok");
            return null;
        }
        // A caller's map is mutated: the "network" entry is added to it, so it must be writable.
        if (params == null) {
            params = new HashMap<String, String>();
        }
        params.put("network", DeviceHelper.getNetworkType(context));

        String ip = null;
        String requestUrl = urlStr;
        if (useDns) {
            // Called outside the try block, so the resolver's RuntimeException for an
            // uninitialized instance or invalid URL reaches the caller instead of becoming null.
            String[] urlAndIp = HttpDnsResolver.resolveUrl(urlStr);
            requestUrl = urlAndIp[0];
            // Holds the original host name, not an IP.
            ip = urlAndIp[1];
        }
        String urlWithParams = appendQuery(requestUrl, params);
        HttpURLConnection connection = null;
        try {
            // Proxy address comes from the http.proxyHost and http.proxyPort system properties; a
            // missing or non-numeric port throws, which the catch below turns into null.
            if (isWapProxy()) {
                String host = System.getProperty("http.proxyHost");
                String port = System.getProperty("http.proxyPort");
                SocketAddress sa = new InetSocketAddress(host, Integer.parseInt(port));
                Proxy proxy = new Proxy(Proxy.Type.HTTP, sa);
                connection = (HttpURLConnection) new URL(urlWithParams).openConnection(proxy);
            } else {
                connection = (HttpURLConnection) new URL(urlWithParams).openConnection();
            }
            connection.setRequestProperty("Content-Type", "application/json");
            // Only HTTPS requests get this; plain HTTP keeps the Host header the connection
            // derives from the IP URL.
            if (ip != null && urlWithParams.startsWith("https://")) {
                connection.setRequestProperty("Host", ip);
                final String hostname = ip;
                ((HttpsURLConnection) connection).setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String requestedHostname, SSLSession session) {
                        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                        return hv.verify(hostname, session);
                    }
                });
            }
            // 10 s to connect, 30 s per read.
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setRequestMethod(method);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                // Sets a process-wide property, turning off keep-alive for every connection on
                // those old releases.
                System.setProperty("http.keepAlive", "false");
            }
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream os = connection.getOutputStream();
                os.write(body);
                os.flush();
                os.close();
            }
            int responseCode = connection.getResponseCode();
            // Only 200 counts as success; any other code, even another 2xx, gives null.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream stream = connection.getInputStream();
                try {
                    byte[] bytes = readAll(stream);
                    closeQuietly(stream);
                    connection.disconnect();
                    // Logs the full URL with its parameters and the whole body at debug level.
                    Logger2.debug(LOG_TAG, "http " + method + " response for " + urlWithParams + ":\n" + new String(bytes));
                    return  bytes;
                } finally {
                    closeQuietly(stream);
                }
            } else {
                Logger2.error(LOG_TAG, "response code: " + responseCode + " for " + urlWithParams);
                return null;
            }
        } catch (SSLHandshakeException she) {
            Logger2.exception(LOG_TAG, "failed sending message", she);
            return null;
        } catch (Exception e) {
            Logger2.exception(LOG_TAG, "failed sending message", e);
            return null;
        } finally {
            // Runs on every path, so the connection is released even after an exception.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads until end of stream in 1 KB chunks and returns everything read.
     */
    private byte[] readAll(InputStream stream) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (; ; ) {
            int i = stream.read(buffer);
            if (-1 == i) {
                return baos.toByteArray();
            }
            baos.write(buffer, 0, i);
        }
    }

    private void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                Logger2.exception(LOG_TAG, "error close stream", e);
            }
        }
    }

    /**
     * True when the active network is connected or connecting, false when there is none; if the
     * lookup throws, true is returned so the request is still tried.
     */
    public boolean isNetworkAvailable() {
        try {
            boolean ok = false;
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if(info != null) {
                ok = info.isConnectedOrConnecting();
            }
            return ok;
        } catch (Exception e) {
            Logger2.exception(LOG_TAG, "error getActiveNetworkInfo", e);
        }
        return true;
    }

    private boolean isWapProxy() {
        // Without the network-state permission no proxy is used.
        if (!ManifestHelper.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            return false;
        }
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
            if (activeInfo != null) {
                // Wi-Fi never uses the proxy; other networks do when their extra info contains
                // "wap" in any case.
                if (activeInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                    String extra = activeInfo.getExtraInfo();
                    if (extra != null && extra.toLowerCase().contains("wap")) {
                        Logger2.debug(LOG_TAG, "use local proxy");
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String appendQuery(String urlStr, Map<String, String> params) {
        if (params != null && !params.isEmpty()) {
            StringBuilder sb = new StringBuilder(urlStr);
            int qindex = urlStr.indexOf("?");
            if (qindex == -1) {
                sb.append("?");
            } else if (qindex != urlStr.length() - 1 && !urlStr.endsWith("&")) {
                sb.append("&");
            }
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String value = entry.getValue();
                if (value != null) {
                    sb.append(entry.getKey()).append("=");
                    try {
                        // If encoding fails, the raw value is appended.
                        value = URLEncoder.encode(value, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    sb.append(value).append("&");
                }
            }
            // Removes the trailing character, normally the '&' after the last pair.
            sb.deleteCharAt(sb.length() - 1);
            urlStr = sb.toString();
        }
        return urlStr;
    }
}
