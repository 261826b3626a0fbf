package com.velberen.core.toolbox;

import android.net.TrafficStats;
import android.os.SystemClock;

import com.velberen.core.stack.HttpStack;
import com.velberen.error.AuthFailureError;
import com.velberen.queue.NetworkResponse;
import com.velberen.queue.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** HttpURLConnection: GET, or POST with the request's body. */
public class DefaultHttpStack implements HttpStack {
    private static final int TIMEOUT_MS = 15000;

    @Override
    public NetworkResponse performRequest(Request<?> request) throws IOException, AuthFailureError {
        long start = SystemClock.elapsedRealtime();
        TrafficStats.setThreadStatsTag(request.getTrafficStatsTag());
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (request.getMethod() == Request.Method.POST) {
                connection.setRequestMethod("POST");
                byte[] body = request.getBody();
                if (body != null) {
                    connection.setDoOutput(true);
                    if (headers == null || !headers.containsKey("Content-Type")) {
                        connection.setRequestProperty("Content-Type", request.getBodyContentType());
                    }
                    OutputStream out = connection.getOutputStream();
                    out.write(body);
                    out.close();
                }
            } else {
                connection.setRequestMethod("GET");
            }
            int status = connection.getResponseCode();
            Map<String, String> responseHeaders = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    responseHeaders.put(header.getKey(), header.getValue().get(0));
                }
            }
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] data = new byte[0];
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                data = bytes.toByteArray();
            }
            return new NetworkResponse(status, data, responseHeaders, status == HttpURLConnection.HTTP_NOT_MODIFIED,
                    SystemClock.elapsedRealtime() - start);
        } finally {
            connection.disconnect();
        }
    }
}
