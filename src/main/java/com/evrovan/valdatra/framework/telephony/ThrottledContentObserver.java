/*
 * Forwards a change to onThrottledChange only when more than minIntervalMillis have passed since
 * the last forwarded one; changes inside that window are dropped, not delayed. The no-argument
 * constructor uses 6000 ms.
 */
package com.evrovan.valdatra.framework.telephony;

import android.database.ContentObserver;
import android.os.Handler;

abstract public class ThrottledContentObserver extends ContentObserver {
    private long lastChangeTime = 0;
    private final long minIntervalMillis;

    public ThrottledContentObserver(Handler handler, long minIntervalMillis) {
        super(handler);
        this.minIntervalMillis = minIntervalMillis;
    }

    public ThrottledContentObserver() {
        this(6000);
    }

    public ThrottledContentObserver(long minIntervalMillis) {
        this(new Handler(), minIntervalMillis);
    }

    @Override
    public final void onChange(boolean selfChange) {
        long now = System.currentTimeMillis();
        // For example, with 200 ms: a change at t=1000 is forwarded, one at 1150 is ignored, and
        // one at 1250 is forwarded. Subclass exceptions are printed.
        if (now - lastChangeTime > minIntervalMillis) {
            lastChangeTime = System.currentTimeMillis();
            try {
                onThrottledChange();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    abstract public void onThrottledChange();
}
