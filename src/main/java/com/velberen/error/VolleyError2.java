package com.velberen.error;

/** A request that failed: no answer, an HTTP error status, or an answer that could not be read. */
public class VolleyError2 extends Exception {
    private long networkTimeMs;

    public VolleyError2() {
    }

    public VolleyError2(String message) {
        super(message);
    }

    public VolleyError2(Throwable cause) {
        super(cause);
    }

    public void setNetworkTimeMs(long networkTimeMs) {
        this.networkTimeMs = networkTimeMs;
    }

    public long getNetworkTimeMs() {
        return networkTimeMs;
    }
}
