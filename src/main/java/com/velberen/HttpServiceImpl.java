/*
 * Implements the HTTP service registered as "IHttpService" on top of one shared RequestQueue2 that
 * initService creates and starts over a BasicNetwork wrapping a DefaultHttpStack. Each public
 * method wraps its arguments in an anonymous request subclass that supplies priority, headers or a
 * bundle. It then sets whether the result is delivered on a background thread and whether the
 * request is encrypted, and passes it to addRequest. initService must run before any request is
 * queued, because addRequest silently drops requests while the queue is null. close stops and
 * clears the queue, so a later initService starts a fresh one.
 */
package com.velberen;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.velberen.queue.Request;
import com.velberen.queue.RequestQueue2;
import com.velberen.core.request.ByteArrayRequest;
import com.velberen.core.request.BundleRequest;
import com.velberen.core.request.PingbackRequest;
import com.velberen.core.request.StringRequest;
import com.velberen.core.stack.HttpStack;
import com.velberen.core.toolbox.BasicNetwork;
import com.velberen.core.toolbox.DefaultHttpStack;
import com.velberen.error.AuthFailureError;
import com.lormetec.annonation.apt.IService;
import com.lormetec.apt.service.http.CallbackThreadMode;
import com.lormetec.apt.service.http.ErrorListener;
import com.lormetec.apt.service.http.HttpConstants;
import com.lormetec.apt.service.http.IHttpService;
import com.lormetec.apt.service.http.Listener;
import com.lormetec.util.Logger2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@IService("IHttpService")
public class HttpServiceImpl implements IHttpService {

    /**
     * Null before initService and after close; addRequest checks it before every add.
     */
    private RequestQueue2 queue;

    /**
     * Falls back to DefaultHttpStack when no stack is given, and starts the queue before returning
     * it so callers can add to it at once.
     */
    private static RequestQueue2 createQueue(HttpStack stack) {
        if (stack == null) {
            stack = new DefaultHttpStack();
        }
        BasicNetwork network = new BasicNetwork(stack);
        RequestQueue2 queue = new RequestQueue2(network);
        queue.start();
        return queue;
    }

    private static RequestQueue2 createDefaultQueue() {
        return createQueue(null);
    }

    @Override
    public void initService(Context context) {
        // Repeated initService calls reuse the running queue instead of starting a second one.
        if (queue == null) {
            queue = createDefaultQueue();
        }
    }

    private void addRequest(Request request) {
        // The message is built only when Logger2.enabled is set; otherwise an empty string is
        // logged.
        Logger2.log("IHttpService", Logger2.enabled?"addRequest needEncrypt"+request.getNeedEncrypt():"");
        if (queue != null) {
            queue.add(request);
        }
    }

    @Override
    public void close() {
        if (queue != null) {
            queue.stop();
        }
        // Clearing the field lets a later initService build a new queue and makes addRequest
        // ignore requests in the meantime.
        queue = null;
    }

    /**
     * 发送pingback
     */
    @Override
    public void sendPingback(String url, String pingbackData) {
        // The anonymous subclass changes only getPriority, reporting LOW for every pingback.
        PingbackRequest pingbackRequest = new PingbackRequest(1, url) {

            @Override
            public Request.Priority getPriority() {
                return Request.Priority.LOW;
            }
        };
        pingbackRequest.setPingbackData(pingbackData);
        // Pingback encryption follows the HttpConstants.PB_JIAMIQIANG flag, and results are always
        // delivered on a background thread.
        pingbackRequest.setNeedEncrypt(HttpConstants.PB_JIAMIQIANG);
        pingbackRequest.setDeliverOnBackground(true);

        addRequest(pingbackRequest);
    }

    @Override
    public void downloadFileSync(CallbackThreadMode runThread, String filrURL, String pbTag, final String url, Listener<String> callback, ErrorListener errorListener) {
        // filrURL is the address fetched, while the captured url value only feeds the X-Lormetec
        // header.
        StringRequest request = new StringRequest(filrURL, callback, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // With an empty or null url no X-Lormetec header is sent at all, rather than an
                // empty value.
                if (TextUtils.isEmpty(url)) {
                    return Collections.emptyMap();
                } else {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("X-Lormetec", url);
                    return headers;
                }
            }
        };
        // MAIN and BACKGROUND set the delivery thread explicitly; any other mode keeps the
        // request's own default.
        switch (runThread) {
            case MAIN:
                request.setDeliverOnBackground(false);
                break;
            case BACKGROUND:
                request.setDeliverOnBackground(true);
                break;
            default:
                break;
        }
        request.setPingbackData(pbTag);
        // File downloads are never encrypted, and pbTag is attached as pingback data.
        request.setNeedEncrypt(false);
        addRequest(request);
    }

    @Override
    public void getInfo(CallbackThreadMode runThread, String url, int method, final Bundle bundle, String pbTag, final Map<String, String> params, Listener<String> callback, ErrorListener errorListener) {
        // The captured bundle and params are returned unchanged each time the request asks for
        // them, with params serving as the header map.
        BundleRequest request = new BundleRequest(method, url, callback, errorListener) {
            @Override
            protected Bundle getBundle() throws AuthFailureError {
                return bundle;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return params;
            }
        };
        switch (runThread) {
            case MAIN:
                request.setDeliverOnBackground(false);
                break;
            case BACKGROUND:
                request.setDeliverOnBackground(true);
                break;
            default:
                break;
        }
        // Here pbTag becomes the request body rather than pingback data.
        request.setBody(pbTag);
        Logger2.log("IHttpService", Logger2.enabled?"getInfo needEncrypt"+request.getNeedEncrypt():"");
        // Phone number attribution lookups are sent unencrypted
        if (HttpConstants.isAttributionLookup(url)) {
            request.setNeedEncrypt(false);
        } else {
            request.setNeedEncrypt(HttpConstants.INTERFACE_JIAMIQIANG);
        }
        // Logging again after the branch shows whether the URL check changed the flag.
        Logger2.log("IHttpService", Logger2.enabled?"getInfo needEncrypt"+request.getNeedEncrypt():"");
        addRequest(request);
    }

    @Override
    public void requestBytes(CallbackThreadMode runThread, int method, String url, final Bundle bundle, Listener<byte[]> callback, ErrorListener errorListener) {
        // Only the bundle and delivery thread are set here, so encryption and pingback data keep
        // ByteArrayRequest's defaults.
        ByteArrayRequest request = new ByteArrayRequest(method, url, callback, errorListener) {

            @Override
            protected Bundle getBundle() throws AuthFailureError {
                return bundle;
            }
        };
        switch (runThread) {
            case MAIN:
                request.setDeliverOnBackground(false);
                break;
            case BACKGROUND:
                request.setDeliverOnBackground(true);
                break;
            default:
                break;
        }
        addRequest(request);
    }
}
