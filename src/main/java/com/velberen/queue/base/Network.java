package com.velberen.queue.base;

import com.velberen.error.VolleyError2;
import com.velberen.queue.NetworkResponse;
import com.velberen.queue.Request;

/** Sends one request and returns the server's answer. */
public interface Network {
    NetworkResponse performRequest(Request<?> request) throws VolleyError2;
}
