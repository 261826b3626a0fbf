package com.evrovan.m.android.t.l;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.evrovan.m.android.t.l.domain.WifiInfoVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The rules of the Wi-Fi scanning that the push SDK's location collection (LbsManager) listens to. */
@RunWith(RobolectricTestRunner.class)
public class WifiMonitorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<List<WifiInfoVO>> scans = new ArrayList<List<WifiInfoVO>>();
    private final List<Long> times = new ArrayList<Long>();
    private final List<Integer> moves = new ArrayList<Integer>();
    private WifiMonitor monitor;

    @Before
    public void listen() {
        monitor = new WifiMonitor(app, new Handler(Looper.getMainLooper()));
        monitor.setWifiListener(new WifiMonitor.WifiListener() {
            @Override
            public void onWifiStateChanged() {
            }

            @Override
            public void onScanUpdate(long time, List<WifiInfoVO> wifiLs) {
                times.add(time);
                scans.add(wifiLs);
            }

            @Override
            public void onScanTimeout() {
            }

            @Override
            public void onMoveUpdate(int moveState) {
                moves.add(moveState);
            }
        }, WifiMonitor.FLAG_SCAN_UPDATE | WifiMonitor.FLAG_MOVE_UPDATE);
    }

    private static ScanResult ap(String bssid, int level) {
        ScanResult result = new ScanResult();
        result.BSSID = bssid;
        result.level = level;
        return result;
    }

    private static List<WifiInfoVO> aps(String... bssids) {
        List<WifiInfoVO> list = new ArrayList<WifiInfoVO>();
        for (String bssid : bssids) {
            list.add(WifiInfoVO.create(bssid, -60, false));
        }
        return list;
    }

    /** The device's scan gives these networks, and says so. */
    private void scan(ScanResult... results) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(results));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aScanReportsItsValidNetworksAndAScanRightAfterIsIgnored() {
        monitor.start();
        scan(ap("00:11:22:33:44:55", -60), ap("not a mac", -50), ap("00:00:00:00:00:00", -40), ap("66:77:88:99:aa:bb", -200));
        assertEquals(1, scans.size());
        assertEquals(1, scans.get(0).size());
        assertEquals(0x001122334455L, scans.get(0).get(0).getBssid());

        scan(ap("00:11:22:33:44:56", -60));
        assertEquals(1, scans.size());
        monitor.stop();
    }

    @Test
    public void onlyScansSpacedApartWithMostlyNewNetworksAreReportedAndLongLivedOnesMeanDwelling() {
        monitor.start();
        scan(ap("00:00:00:00:00:0a", -60), ap("00:00:00:00:00:0b", -60), ap("00:00:00:00:00:0c", -60));
        assertEquals(1, scans.size());
        long t = times.get(0);
        WifiMonitor.WifiStatist statist = monitor.mWifiStatist;
        // Too soon after the last one: skipped.
        statist.provide(t + 10000, aps("00:00:00:00:00:0d", "00:00:00:00:00:0e"));
        // One new network in four: kept, not reported.
        statist.provide(t + 20000, aps("00:00:00:00:00:0a", "00:00:00:00:00:0b", "00:00:00:00:00:0c", "00:00:00:00:00:0d"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, scans.size());
        // Two new of three (d, first seen after the last report, counts as new): reported.
        statist.provide(t + 40000, aps("00:00:00:00:00:0a", "00:00:00:00:00:0d", "00:00:00:00:00:0e"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, scans.size());
        assertEquals(Arrays.asList(), moves);
        // The same networks for over two minutes: dwelling.
        statist.provide(t + 200000, aps("00:00:00:00:00:0a", "00:00:00:00:00:0b"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(WifiMonitor.MOVE_DWELL), moves);
        assertEquals(2, scans.size());
        monitor.stop();
    }
}
