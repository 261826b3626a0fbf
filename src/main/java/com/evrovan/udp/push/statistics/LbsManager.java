package com.evrovan.udp.push.statistics;

/**
 * Starts and stops the collection of location data (Wi-Fi and cell scans) while the push
 * connection runs. The collectors themselves (WifiMonitor) are not part of this SDK's copy, so
 * there is nothing to collect: the manager only keeps whether collection is on.
 */
public class LbsManager {
    private static final LbsManager INSTANCE = new LbsManager();
    private boolean started;

    public static LbsManager getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        started = true;
    }

    /** stop(true) also forgets what was collected, which here is nothing. */
    public synchronized void stop(boolean clear) {
        started = false;
    }

    public synchronized boolean isStarted() {
        return started;
    }
}
