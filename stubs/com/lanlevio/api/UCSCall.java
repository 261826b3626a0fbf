package com.lanlevio.api;

import com.lanlevio.listenerInterface.CallStateListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the UCS VoIP SDK (a VoIP service, not rebuilt): keeps the call state listeners. No
 * call is ever placed or received, so none of them is told anything.
 */
public final class UCSCall {

    static final List<CallStateListener> LISTENERS = new CopyOnWriteArrayList<CallStateListener>();

    private UCSCall() {
    }

    public static void addCallStateListener(CallStateListener listener) {
        if (listener != null && !LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }
}
