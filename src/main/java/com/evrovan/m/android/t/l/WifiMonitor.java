/*
 * Listens for Wi-Fi state and scan broadcasts, turns scan results into WifiInfoVO lists, and
 * guesses whether the device is dwelling, walking or driving from how long the same BSSIDs keep
 * showing up. An accepted scan broadcast goes to WifiStatist.provide, which throttles it and posts
 * an UpdateWifiRunner on mHandler. That runner updates the per-BSSID life map, derives a move
 * state for notifyMoveUpdate, and calls notifyScanUpdate when enough BSSIDs are new.
 * notifyMoveUpdate in turn changes mIgnoreInterval and whether manual scans are scheduled. start()
 * must run first to register the receiver and arm the timers, and stop() undoes that.
 */
package com.evrovan.m.android.t.l;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.SystemClock;

import com.evrovan.m.android.t.l.domain.WifiInfoVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WifiMonitor {

    /**
     * Move states are chosen from the average BSSID life: DWELL above 120000 ms, WALK above 30000
     * ms, DRIVE otherwise.
     */
    public final static int MOVE_DWELL = 1;
    public final static int MOVE_WALK = 2;
    public final static int MOVE_DRIVE = 3;

    private final Context mContext;
    private final Handler mHandler;

    private final WifiManager mWifiManager;
    public final WifiStatist mWifiStatist;

    /**
     * Armed by tryScan and cancelled by notifyScanUpdate; if it fires first, the listener gets
     * onScanTimeout.
     */
    private final putil.DelayTask mScanCountDown;
    /**
     * Runs tryScan(5000); it is armed only while mEnableManualScan holds or a DRIVE state is
     * entered, and provide re-arms it after each collected scan.
     */
    private final putil.DelayTask mScanDelay;
    private final putil.DelayTask mUpdateIgnoreMaxDelay;


    // wifi event listener
    public static interface WifiListener {
        /**
         * Callbacks are posted to mHandler; exceptions they throw are swallowed.
         */
        public void onWifiStateChanged();

        public void onScanUpdate(long time, List<WifiInfoVO> wifiLs);

        public void onScanTimeout();

        public void onMoveUpdate(int moveState);
    }
    private WifiListener mWifiListener = null;
    /**
     * Bit mask of FLAG_ values; state, scan and move callbacks each check their bit, so 0x0A
     * delivers scan and move updates but not state changes.
     */
    private int mFlags = 0;
    public final static int FLAG_STATE_UPDATE = ( 0x01 );
    public final static int FLAG_SCAN_UPDATE = ( 0x01 << 1 );
    public final static int FLAG_SCAN_TIMEOUT = ( 0x01 << 2 );
    public final static int FLAG_MOVE_UPDATE = ( 0x01 << 3 );

    private int mMoveState = MOVE_DRIVE; // default is drive
    /**
     * -1 means no scan yet, so the first broadcast always passes the ignore check.
     */
    private long mLastScanTime = -1l;
    private List<WifiInfoVO> mLastScanResult = null;
    /**
     * Set when DWELL is entered and used to grow mIgnoreInterval with dwell time.
     */
    private long mDwellStartTime = -1l;

    private boolean mEnableManualScan = true;
    /**
     * Minimum gap in ms between accepted scan broadcasts, set per move state.
     */
    private int mIgnoreInterval = 5000;
    /**
     * A BSSID unseen for more than this many waves is dropped by the cleaner.
     */
    private int mKeepWave = 8;
    /**
     * Period of manual scans; provide also rejects results less than 90% of it after the last
     * collected one.
     */
    private int mAppendInterval = 20000;
    /**
     * Caps the effective ignore gap, since the receiver uses the smaller of this and
     * mIgnoreInterval; after a 20 minute dwell the interval is 215000, cut to 120000 by day but
     * not at night.
     */
    private int mIgnoreMax = 120000;
    private final BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                    notifyStateUpdate();
                } else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                    long now = System.currentTimeMillis();
                    // Broadcasts arriving too soon after the last accepted one are dropped, so
                    // bursts of system scans are processed once.
                    if (now - mLastScanTime < Math.min(mIgnoreMax, mIgnoreInterval)) {
                        TrafficTool.log("wifi scan ignore");
                    } else {
                        // mLastScanTime and mLastScanResult are set before provide so tryScan can
                        // replay them within 2 s and notifyScanUpdate reads this scan.
                        mLastScanTime = now;
                        mLastScanResult = makeNearbyWifiInfo();
                        mWifiStatist.provide(mLastScanTime, mLastScanResult);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns null if the service lookup throws; every caller checks mWifiManager for null.
     */
    private final WifiManager getWifiManager(Context pContext) {
        WifiManager wifiManager = null;
        try {
            wifiManager = (WifiManager) pContext.getSystemService(Context.WIFI_SERVICE);
        } catch (Exception e) {
        }
        return wifiManager;
    }

    public WifiMonitor(Context pContext, Handler pHandler) {
        mContext = pContext;
        mHandler = pHandler;
        mWifiManager = getWifiManager(mContext);
        mWifiStatist = new WifiStatist();

        mScanCountDown = new putil.DelayTask(mHandler, new Runnable() {
            @Override
            public void run() {
                try {
                    if (mWifiListener != null) {
                        mWifiListener.onScanTimeout();
                    }
                } catch (Exception e) {
                }
            }
        });
        mScanDelay = new putil.DelayTask(mHandler, new Runnable() {
            @Override
            public void run() {
                try {
                    // The 5000 ms argument gives the scan that long before onScanTimeout fires.
                    tryScan(5000);
                } catch (Exception e) {
                }
            }
        });
        mUpdateIgnoreMaxDelay = new putil.DelayTask(mHandler, new Runnable() {
            @Override
            public void run() {
                try {
                    // Hours 0–5 allow a 30 minute gap, 6–7 and 21–23 ten minutes, other hours two
                    // minutes.
                    int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    switch (hour) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            mIgnoreMax = 1800000;
                            break;
                        case 6:
                        case 7:
                        case 21:
                        case 22:
                        case 23:
                            mIgnoreMax = 600000;
                            break;
                        default:
                            mIgnoreMax = 120000;
                    }
                    // re-run at the start of the next hour
                    long interval = 3600000 - System.currentTimeMillis() % 3600000;
                    // At 2700000 ms past the hour, interval is 900000, so the next run lands on
                    // the hour boundary.
                    mUpdateIgnoreMaxDelay.delayRun(interval);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Registers the receiver, schedules the first manual scan one append interval out and sets
     * mIgnoreMax at once; a throw here skips the remaining steps silently.
     */
    public void start() {
        try {
            IntentFilter myIntentFilter = new IntentFilter();
            myIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            myIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            mContext.registerReceiver(mWifiReceiver, myIntentFilter);

            mScanDelay.delayRun(1l * mAppendInterval);
            mUpdateIgnoreMaxDelay.delayRun(0);
            mWifiStatist.start();
        } catch (Exception e) {
        }
    }

    /**
     * Unregisters first so no broadcast reaches the statistics after its cleaner is cancelled.
     */
    public void stop() {
        try {
            mContext.unregisterReceiver(mWifiReceiver);
            mWifiStatist.stop();
            mScanDelay.cancelRun();
            mUpdateIgnoreMaxDelay.cancelRun();
        } catch (Exception e) {
        }
    }

    /**
     * Arms the timeout before scanning; a scan accepted under 2 s ago is replayed through provide
     * instead, which only reaches the statistics if that result was not already collected.
     */
    public void tryScan(long timeoutInterval) {
        if (mWifiManager != null) {
            mScanCountDown.delayRun(timeoutInterval);
            if (System.currentTimeMillis() - mLastScanTime > 2000) {
                mWifiManager.startScan();
            } else {
                mWifiStatist.provide(mLastScanTime, mLastScanResult);
            }
        }
    }

    /**
     * Builds the connected network's entry with the third argument true; returns null when Wi-Fi
     * is not enabled, no manager exists or any call throws.
     */
    public WifiInfoVO gainHostWifi() {
        WifiInfoVO rtnWifiInfo = null;
        try {
            if ((mWifiManager != null) && (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)) {
                WifiInfo info = mWifiManager.getConnectionInfo();
                if (info != null) {
                    rtnWifiInfo = WifiInfoVO.create(info.getBSSID(), info.getRssi(), true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rtnWifiInfo;
    }

    /**
     * Returns an empty list, not null, when there is no manager or no results; entries for which
     * create returns null are dropped.
     */
    private List<WifiInfoVO> makeNearbyWifiInfo() {
        List<WifiInfoVO> rtnResultLs = new ArrayList<WifiInfoVO>();
        List<ScanResult> nearbyResults = null;
        nearbyResults = (mWifiManager == null) ? null : mWifiManager.getScanResults();

        if (nearbyResults != null) {
            for (ScanResult nearbyResult : nearbyResults) {
                WifiInfoVO tmpWifi = WifiInfoVO.create(
                        nearbyResult.BSSID,
                        nearbyResult.level,
                        false
                );
                if (tmpWifi != null) {
                    rtnResultLs.add(tmpWifi);
                }
            }
        }

        return rtnResultLs;
    }

    /**
     * Replaces any earlier listener and its flags together.
     */
    public void setWifiListener(WifiListener wifiListener, int flags) {
        this.mWifiListener = wifiListener;
        this.mFlags = flags;
    }

    public void unsetWifiListener() {
        this.mWifiListener = null;
        this.mFlags = 0x00;
    }

    /**
     * The listener is copied to a final local so a later unsetWifiListener cannot null it before
     * the posted task runs.
     */
    private void notifyStateUpdate() {
        final WifiListener listener = this.mWifiListener;
        if ((listener != null) && ((mFlags & FLAG_STATE_UPDATE) == FLAG_STATE_UPDATE)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onWifiStateChanged();
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    private void notifyScanUpdate() {
        final WifiListener listener = this.mWifiListener;
        final List<WifiInfoVO> list = mLastScanResult;
        final long time = mLastScanTime;
        // The timeout is cancelled even when no listener is set, since a scan did arrive.
        mScanCountDown.cancelRun();
        if ((listener != null) && ((mFlags & FLAG_SCAN_UPDATE) == FLAG_SCAN_UPDATE) && list != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        TrafficTool.log("update scan result, " + list.size() + " wifi");
                        listener.onScanUpdate(time, list);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    private void notifyMoveUpdate(final int moveState) {
        // Repeating the same state changes nothing, except DWELL, whose interval is recomputed
        // each wave.
        if (moveState == mMoveState) {
            if (moveState == MOVE_DWELL) {
                // ignore interval grows with dwell time once past five minutes
                int dwellMinutes = (int) ((System.currentTimeMillis() - mDwellStartTime) / 60000);
                // Dwells under five minutes count as zero; at 12 minutes the interval is 15000 +
                // 120000 = 135000 ms.
                if (dwellMinutes < 5) dwellMinutes = 0;
                int interval = 15000 + dwellMinutes * 10000;
                if (mIgnoreInterval != interval) {
                    mIgnoreInterval = interval;
                    TrafficTool.log("update ignore interval: " + mIgnoreInterval);
                }
            }
        } else {
            TrafficTool.log("update move state: " + moveState);
            mMoveState = moveState;
            // WALK and DWELL stop manual scans and rely on system broadcasts; DRIVE resumes them
            // and uses the shortest ignore gap.
            switch (moveState) {
                case MOVE_WALK:
                    mEnableManualScan = false;
                    mScanDelay.cancelRun();
                    mIgnoreInterval = 10000;
                    break;
                case MOVE_DWELL:
                    mEnableManualScan = false;
                    mScanDelay.cancelRun();
                    mIgnoreInterval = 15000;
                    mDwellStartTime = System.currentTimeMillis();
                    break;
                case MOVE_DRIVE:
                    mEnableManualScan = true;
                    mScanDelay.delayRun(1l * mAppendInterval);
                    mIgnoreInterval = 5000;
                    break;
            }
            final WifiListener listener = this.mWifiListener;
            // The move callback is gated by FLAG_MOVE_UPDATE.
            if ((listener != null) && ((mFlags & FLAG_MOVE_UPDATE) == FLAG_MOVE_UPDATE)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onMoveUpdate(moveState);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }
    }


    /**
     * Keeps a history per BSSID across scans ("waves") and drives move-state and scan
     * notifications from it.
     */
    public class WifiStatist {

        /**
         * Keyed by the BSSID as returned by getBssid; each value is {first seen time, last seen
         * time, wave index}.
         */
        private final Map<Long, long[]> mWifiLifeMap;
        private long mLastProvideTime;
        private long mLastNotifyTime;
        private long mLastCleanClock;
        /**
         * Starting at -30000 makes the 3 s GPS check pass right after startup.
         */
        private long mLastGpsClock;
        private long mWave;

        private final putil.DelayTask mCleanCountDown;

        private WifiStatist() {
            mWifiLifeMap = new HashMap<Long, long[]>();
            mLastProvideTime = -1l;
            mLastNotifyTime = -1l;
            mLastCleanClock = -1l;
            mLastGpsClock = -30000L;
            mWave = 0l;

            mCleanCountDown = new putil.DelayTask(mHandler, new Runnable() {
                @Override
                public void run() {
                    try {
                        // Nothing is cleaned until more than mKeepWave waves have passed; with
                        // mWave 20, an entry last seen in wave 11 is 9 waves old and removed.
                        if (mWave > mKeepWave) {
                            mLastCleanClock = SystemClock.uptimeMillis();
                            int rmvCnt = 0;
                            Iterator<Map.Entry<Long, long[]>> ite = mWifiLifeMap.entrySet().iterator();
                            while (ite.hasNext()) {
                                Map.Entry<Long, long[]> me = ite.next();
                                long[] life = me.getValue();
                                if (mWave - life[2] > mKeepWave) {
                                    ite.remove();
                                    rmvCnt++;
                                }
                            }
                            TrafficTool.log("clean wifi pool. remove: " + rmvCnt + ", left: " + mWifiLifeMap.size());
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }

        public void start() {
        }

        public void stop() {
            mCleanCountDown.cancelRun();
        }

        /**
         * With mAppendInterval 20000 and the last collection at 100000, only times after 118000
         * are accepted.
         */
        public boolean canCollect(long time) {
            return ((time > mLastProvideTime
                    && time > mLastProvideTime + 0.9 * mAppendInterval));
        }

        public void updateCollectTime(long time) {
            mLastProvideTime = time;
        }

        /**
         * provide skips scans for 3 s after this call.
         */
        public void updateGpsClock() {
            mLastGpsClock = SystemClock.uptimeMillis();
        }

        /**
         * Both throttles run before updateCollectTime, so a skipped scan does not move the
         * collection window; map work is posted to mHandler.
         */
        public void provide(long time, final List<WifiInfoVO> wifiLs) {
            if (!canCollect(time)) {
                TrafficTool.log("wifi scan skip");
                return;
            } else if (SystemClock.uptimeMillis() - mLastGpsClock < 3000) {
                TrafficTool.log("wifi scan skip, has gps");
                return;
            }
            updateCollectTime(time);
            if (mEnableManualScan) {
                mScanDelay.delayRun(1l * mAppendInterval);
            }
            mHandler.post(new UpdateWifiRunner(time, wifiLs));
        }


        private class UpdateWifiRunner implements Runnable {
            private long mTime;
            private List<WifiInfoVO> mWifiLs;

            private UpdateWifiRunner(long time, List<WifiInfoVO> wifiLs) {
                mTime = time;
                mWifiLs = wifiLs;
            }

            @Override
            public void run() {
                try {
                    // The wave is read before the increment, so every BSSID in this scan records
                    // the same index.
                    long wave = mWave;
                    mWave++;
                    long cntNew = 0l;
                    long cntAll = 0l;
                    long avgLife = 0l;
                    if (mWifiLs != null) {
                        // life: {first seen, last seen, wave}
                        for (WifiInfoVO wifi : mWifiLs) {
                            long mac = wifi.getBssid();
                            long[] life = mWifiLifeMap.get(mac);
                            if (life == null) {
                                life = new long[]{mTime, mTime, wave};
                                mWifiLifeMap.put(mac, life);
                                cntNew++;
                            } else {
                                life[1] = mTime;
                                life[2] = wave;
                                // A known BSSID still counts as new if first seen after the last
                                // scan notification.
                                if (life[0] > mLastNotifyTime) {
                                    cntNew++;
                                }
                            }
                            cntAll++;
                            // Life is capped at 180000 ms so long-lived networks do not dominate;
                            // lives 180000, 60000 and 0 average 80000, giving WALK.
                            avgLife += Math.min(180000, life[1] - life[0]);
                        }
                    }
                    if (cntAll != 0) {
                        int wifiLife = (int) (avgLife / cntAll);
                        int moveState = 0;
                        if (wifiLife > 120000) {
                            moveState = MOVE_DWELL;
                        } else if (wifiLife > 30000) {
                            moveState = MOVE_WALK;
                        } else {
                            moveState = MOVE_DRIVE;
                        }

                        TrafficTool.log((moveState == MOVE_DWELL ? "DWELL"
                                : (moveState == MOVE_WALK ? "WALK" : "DRIVE"))
                                + ", size " + cntNew + "/" + cntAll
                                + ", Avrg life: " + wifiLife);
                        notifyMoveUpdate(moveState);

                        // mLastCleanClock changes only when the cleaner actually removes, so
                        // before that this is asked on every wave.
                        if (SystemClock.uptimeMillis() - mLastCleanClock > 60000) {
                            mCleanCountDown.delayRun(100);
                        }

                        // Half or more new BSSIDs triggers a notification; 3 new of 5 gives 60,
                        // and mLastNotifyTime then moves so later waves count newness from this
                        // scan.
                        int rate = (int) (100.0 * cntNew / cntAll);
                        if (rate >= 50) {
                            mLastNotifyTime = mTime;
                            notifyScanUpdate();
                        }
                    }

                } catch (Exception e) {
                }
            }
        }
    }
}
