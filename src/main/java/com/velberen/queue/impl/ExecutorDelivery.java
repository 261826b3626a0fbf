package com.velberen.queue.impl;

import android.os.Handler;

import com.velberen.error.VolleyError2;
import com.velberen.queue.Request;
import com.velberen.queue.Response2;
import com.velberen.queue.base.ResponseDelivery;

/**
 * Delivers on the given handler's thread, or at once on the network thread for a request that asks
 * for background delivery. A request cancelled meanwhile gets nothing.
 */
public class ExecutorDelivery implements ResponseDelivery {
    private final Handler handler;

    public ExecutorDelivery(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void postResponse(Request<?> request, Response2<?> response) {
        post(request, response);
    }

    @Override
    public void postError(Request<?> request, VolleyError2 error) {
        post(request, Response2.error(error));
    }

    private void post(final Request<?> request, final Response2<?> response) {
        Runnable delivery = new Runnable() {
            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public void run() {
                if (request.isCanceled()) {
                    request.finish("canceled-at-delivery");
                    return;
                }
                if (response.isSuccess()) {
                    ((Request) request).deliverResponse(response.result, response.cacheHeaders);
                } else {
                    request.deliverError(response.error);
                }
                request.finish("done");
            }
        };
        if (request.isDeliverOnBackground()) {
            delivery.run();
        } else {
            handler.post(delivery);
        }
    }
}
