package com.reason;

/** Stand-in for the UCS VoIP SDK (a VoIP service, not rebuilt): the reason code of an SDK event. */
public class UcsReason {

    private final int reason;

    public UcsReason(int reason) {
        this.reason = reason;
    }

    public int getReason() {
        return reason;
    }
}
