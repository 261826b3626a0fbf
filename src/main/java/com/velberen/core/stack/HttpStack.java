package com.velberen.core.stack;

import com.velberen.error.AuthFailureError;
import com.velberen.queue.NetworkResponse;
import com.velberen.queue.Request;

import java.io.IOException;

/** Performs one HTTP exchange for a request, whatever the status of the answer. */
public interface HttpStack {
    NetworkResponse performRequest(Request<?> request) throws IOException, AuthFailureError;
}
