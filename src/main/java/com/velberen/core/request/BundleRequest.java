package com.velberen.core.request;

import android.os.Bundle;

import com.velberen.error.AuthFailureError;
import com.velberen.queue.NetworkResponse;
import com.velberen.queue.Request;
import com.velberen.queue.Response2;
import com.lormetec.apt.service.http.ErrorListener;
import com.lormetec.apt.service.http.Listener;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/** A request whose parameters are a Bundle (getBundle) and whose answer is text. */
public abstract class BundleRequest extends Request<String> {
    private Listener<String> listener;

    public BundleRequest(int method, String url, Listener<String> listener, ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    protected abstract Bundle getBundle() throws AuthFailureError;

    @Override
    protected Bundle getParams() throws AuthFailureError {
        return getBundle();
    }

    @Override
    protected Response2<String> parseNetworkResponse(NetworkResponse response) {
        return Response2.success(parseText(response), response.headers);
    }

    /** The body in the charset that the Content-Type header names, else UTF-8. */
    static String parseText(NetworkResponse response) {
        String charset = "UTF-8";
        String type = response.headers == null ? null : response.headers.get("Content-Type");
        if (type != null && type.contains("charset=")) {
            charset = type.substring(type.indexOf("charset=") + 8).trim();
        }
        try {
            return new String(response.data, charset);
        } catch (UnsupportedEncodingException e) {
            return new String(response.data);
        }
    }

    @Override
    public void deliverResponse(String response, Map<String, String> headers) {
        if (listener != null) {
            listener.onResponse(response, headers);
        }
    }

    @Override
    protected void clearListener() {
        super.clearListener();
        listener = null;
    }
}
