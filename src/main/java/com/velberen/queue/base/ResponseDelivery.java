package com.velberen.queue.base;

import com.velberen.error.VolleyError2;
import com.velberen.queue.Request;
import com.velberen.queue.Response2;

/** Hands a parsed response, or an error, to the request's listeners. */
public interface ResponseDelivery {
    void postResponse(Request<?> request, Response2<?> response);

    void postError(Request<?> request, VolleyError2 error);
}
