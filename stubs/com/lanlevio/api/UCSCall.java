package com.lanlevio.api;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.lanlevio.config.LogConfig;
import com.lanlevio.listenerInterface.CallStateListener;
import com.reason.UcsReason;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the UCS VoIP SDK (a VoIP service, not rebuilt): keeps the call state listeners and
 * plays a call's states to them on the main thread, as the SDK reports them. No voice goes
 * anywhere: a dial from a signed-in account rings the far end at once and is answered after
 * ANSWER_DELAY_MILLIS; hangUp ends it. A dial while signed out fails with
 * UCSService.REASON_SERVICE_UNAVAILABLE. The hang-up of an answered call bills its talk time: the
 * seconds from the answer go, with the signed-in client account, to the replacement server in the
 * setting valdatra.server (its /freecallHangUp), which stands in for the VoIP platform's billing;
 * with no such setting the talk time goes nowhere.
 */
public final class UCSCall {

    /** How long the far end rings before it answers. */
    public static final long ANSWER_DELAY_MILLIS = 2000;
    /** The reason of a call that this side hung up. */
    public static final int REASON_HUNG_UP = 0;

    static final List<CallStateListener> LISTENERS = new CopyOnWriteArrayList<CallStateListener>();

    private static int lastCallId;
    private static String currentCall;
    private static String answeredCall;
    private static long answeredAt;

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
                    answeredCall = callId;
                    answeredAt = SystemClock.elapsedRealtime();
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
            if (callId.equals(answeredCall)) {
                billTalkTime((SystemClock.elapsedRealtime() - answeredAt) / 1000);
            }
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

    /** Sends the seconds the signed-in account talked to the replacement server, off the caller's thread. */
    private static void billTalkTime(final long seconds) {
        final String server = System.getProperty("valdatra.server");
        final String clientId = UCSService.clientId();
        if (server == null || clientId == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(server + "/freecallHangUp?clientId="
                            + URLEncoder.encode(clientId, "UTF-8") + "&talkTime=" + seconds).openConnection();
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (IOException e) {
                    if (LogConfig.isLogEnabled()) {
                        Log.w("UCSCall", "talk time not billed: " + e);
                    }
                }
            }
        }).start();
    }
}
