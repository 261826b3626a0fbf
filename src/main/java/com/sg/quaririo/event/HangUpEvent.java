package com.sg.quaririo.event;

/** A call of the assistant ended (the push server's "endcall"). */
public class HangUpEvent {
    private final String sessionId;

    public HangUpEvent(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
