package com.velberen.core.request;

import com.velberen.queue.NetworkResponse;
import com.velberen.queue.Request;
import com.velberen.queue.Response2;

import java.util.Map;

/** A pingback: its data is the query sent with the url; the answer is not read. */
public class PingbackRequest extends Request<Void> {
    private String pingbackData;

    public PingbackRequest(int method, String url) {
        super(method, url, null);
    }

    public void setPingbackData(String pingbackData) {
        this.pingbackData = pingbackData;
    }

    public String getQuery() {
        return pingbackData == null ? "" : pingbackData;
    }

    @Override
    protected Response2<Void> parseNetworkResponse(NetworkResponse response) {
        return Response2.success(null, response.headers);
    }

    @Override
    public void deliverResponse(Void response, Map<String, String> headers) {
    }
}
