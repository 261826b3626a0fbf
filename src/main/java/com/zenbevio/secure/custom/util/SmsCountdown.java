package com.zenbevio.secure.custom.util;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

/**
 * The 60 seconds before an SMS code may be asked for again. One countdown per kind of code, so it
 * goes on while its screen is closed and opened again.
 */
public class SmsCountdown {
    public static final int SECONDS = 60;

    /** Told each second left, then when the countdown is over. */
    public interface OnCountdownListener {
        void onTick(int secondsLeft);

        void onFinish();
    }

    private static final SparseArray<SmsCountdown> COUNTDOWNS = new SparseArray<SmsCountdown>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnCountdownListener listener;
    private int secondsLeft;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            if (secondsLeft > 0) {
                if (listener != null) {
                    listener.onTick(secondsLeft);
                }
                handler.postDelayed(this, 1000);
            } else if (listener != null) {
                listener.onFinish();
            }
        }
    };

    public static synchronized SmsCountdown getInstance(int kind) {
        SmsCountdown countdown = COUNTDOWNS.get(kind);
        if (countdown == null) {
            countdown = new SmsCountdown();
            COUNTDOWNS.put(kind, countdown);
        }
        return countdown;
    }

    public void setListener(OnCountdownListener listener) {
        this.listener = listener;
    }

    public boolean isFinished() {
        return secondsLeft <= 0;
    }

    public void start() {
        handler.removeCallbacks(tick);
        secondsLeft = SECONDS;
        if (listener != null) {
            listener.onTick(secondsLeft);
        }
        handler.postDelayed(tick, 1000);
    }

    /** Stops telling the listener; the countdown goes on for the next screen that listens. */
    public void cancel() {
        listener = null;
    }
}
