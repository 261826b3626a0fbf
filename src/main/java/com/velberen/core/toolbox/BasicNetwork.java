package com.velberen.core.toolbox;

import com.velberen.core.stack.HttpStack;
import com.velberen.error.VolleyError2;
import com.velberen.queue.NetworkResponse;
import com.velberen.queue.Request;
import com.velberen.queue.base.Network;

import java.io.IOException;

/** Runs requests on an HttpStack; an I/O failure or a status outside 2xx and 304 is an error. */
public class BasicNetwork implements Network {
    private final HttpStack stack;

    public BasicNetwork(HttpStack stack) {
        this.stack = stack;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError2 {
        NetworkResponse response;
        try {
            response = stack.performRequest(request);
        } catch (IOException e) {
            throw new VolleyError2(e);
        }
        if (response.notModified || (response.statusCode >= 200 && response.statusCode < 300)) {
            return response;
        }
        throw new VolleyError2("HTTP " + response.statusCode + " for " + request.getUrl());
    }
}
