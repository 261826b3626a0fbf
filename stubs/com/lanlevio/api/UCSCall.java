package com.lanlevio.api;

import android.os.Handler;
import android.os.Looper;

import com.lanlevio.listenerInterface.CallStateListener;
import com.reason.UcsReason;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the UCS VoIP SDK (a VoIP service, not rebuilt): keeps the call state listeners and
 * plays a call's states to them on the main thread, as the SDK reports them. No voice goes
 * anywhere: a dial from a signed-in account rings the far end at once and is answered after
 * ANSWER_DELAY_MILLIS; hangUp ends it. A dial while signed out fails with
 * UCSService.REASON_SERVICE_UNAVAILABLE.
 */
public final class UCSCall {

    /** How long the far end rings before it answers. */
    public static final long ANSWER_DELAY_MILLIS = 2000;
    /** The reason of a call that this side hung up. */
    public static final int REASON_HUNG_UP = 0;

    static final List<CallStateListener> LISTENERS = new CopyOnWriteArrayList<CallStateListener>();

    private static int lastCallId;
    private static String currentCall;

    private UCSCall() {
    }

    public static void addCallStateListener(CallStateListener listener) {
        if (listener != null && !LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    /** Places a call to number; its id, which the listeners hear with each state. */
    public static synchronized String dial(int callType, String number) {
        final String callId = "call" + (++lastCallId);
        Handler main = new Handler(Looper.getMainLooper());
        if (!UCSService.isConnected()) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    for (CallStateListener listener : LISTENERS) {
                        listener.onDialFailed(callId, new UcsReason(UCSService.REASON_SERVICE_UNAVAILABLE));
                    }
                }
            });
            return callId;
        }
        currentCall = callId;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callId.equals(currentCall)) {
                    for (CallStateListener listener : LISTENERS) {
                        listener.onAlerting(callId);
                    }
                }
            }
        });
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callId.equals(currentCall)) {
                    for (CallStateListener listener : LISTENERS) {
                        listener.onAnswer(callId);
                    }
                }
            }
        }, ANSWER_DELAY_MILLIS);
        return callId;
    }

    /** Ends the current call, if there is one. */
    public static synchronized void hangUp() {
        final String callId = currentCall;
        currentCall = null;
        if (callId != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (CallStateListener listener : LISTENERS) {
                        listener.onHangUp(callId, new UcsReason(REASON_HUNG_UP));
                    }
                }
            });
        }
    }
}
