package com.velberen.core.request;

import android.os.Bundle;

import com.velberen.error.AuthFailureError;
import com.velberen.queue.NetworkResponse;
import com.velberen.queue.Request;
import com.velberen.queue.Response2;
import com.lormetec.apt.service.http.ErrorListener;
import com.lormetec.apt.service.http.Listener;

import java.util.Map;

/** A request whose parameters are a Bundle (getBundle) and whose answer is handed on as bytes. */
public abstract class ByteArrayRequest extends Request<byte[]> {
    private Listener<byte[]> listener;

    public ByteArrayRequest(int method, String url, Listener<byte[]> listener, ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    protected abstract Bundle getBundle() throws AuthFailureError;

    @Override
    protected Bundle getParams() throws AuthFailureError {
        return getBundle();
    }

    @Override
    protected Response2<byte[]> parseNetworkResponse(NetworkResponse response) {
        return Response2.success(response.data, response.headers);
    }

    @Override
    public void deliverResponse(byte[] response, Map<String, String> headers) {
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
