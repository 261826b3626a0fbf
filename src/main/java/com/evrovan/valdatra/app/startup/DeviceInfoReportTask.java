/*
 * Reports collected device information at most once per interval. scheduleReport posts a check to
 * the main thread after a delay. If the timestamp stored under "DFTask_Last_TimeStamp" is at least
 * intervalMs old, a new thread collects a DeviceInfo2, formats it as a query string, optionally
 * encodes it, and sends it through the ReportSink. The timestamp is only updated when send returns
 * true, so a failed upload is tried again on the next scheduled call. Each call schedules a single
 * check, and the runnable does not repost itself.
 */
package com.evrovan.valdatra.app.startup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evrovan.valdatra.app.device.DeviceInfo2;
import com.evrovan.valdatra.app.device.DeviceInfoCollector;
import com.evrovan.valdatra.app.device.DeviceInfoOptions;
import com.evrovan.valdatra.core.storage.KeyValueStore;
import com.evrovan.valdatra.core.util.codec.Codec;
import com.evrovan.valdatra.framework.report.ReportSink;

import java.io.IOException;

public class DeviceInfoReportTask {
    private final KeyValueStore preferences;
    private final ReportSink uploader;
    private final String appKey;
    private final String channelId;
    private final Context context;
    private final DeviceInfoOptions deviceInfoOptions;
    private final Codec encryptor;
    private final Handler mainHandler;

    public DeviceInfoReportTask(KeyValueStore preferences, ReportSink uploader, DeviceInfoOptions deviceInfoOptions, Codec encryptor, String appKey, String channelId, Context context) {
        this.preferences = preferences;
        this.uploader = uploader;
        this.appKey = appKey;
        this.channelId = channelId;
        this.context = context;
        this.deviceInfoOptions = deviceInfoOptions;
        this.encryptor = encryptor;
        // Bound to the main looper, so the check runs on the main thread whichever thread calls
        // scheduleReport.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public void scheduleReport(final long intervalMs, long delayMs) {
        mainHandler.postDelayed(new Runnable() {
            public void run() {
                // The default of 0 means the first run reports for any non-negative interval. For
                // example, with an interval of 86,400,000 ms and a last report 36,000,000 ms ago,
                // nothing is sent.
                long timestamp = preferences.getLong("DFTask_Last_TimeStamp", 0L);
                long currentTime = System.currentTimeMillis();
                // Report at most once per interval
                if (currentTime - timestamp >= intervalMs) {
                    try {
                        // Collection and upload happen on a separate thread because they may
                        // block.
                        new Thread(new Runnable() {
                            public void run() {
                                DeviceInfoCollector collector = new DeviceInfoCollector();
                                collector.setAppInfo(appKey, channelId);
                                if (deviceInfoOptions != null)
                                    collector.setOptions(deviceInfoOptions);
                                DeviceInfo2 di = collector.collect(context);
                                if (di != null) {
                                    // Produces a string such as "_dv_=a&_di_=b&_dc_=c&", with a
                                    // trailing ampersand.
                                    String args_post = String.format("_dv_=%s&_di_=%s&_dc_=%s&", di.dv, di.di, di.dc);
                                    try {
                                        // The Codec is optional: when it is null the query string
                                        // is sent as plain text.
                                        boolean flag = uploader.send(30, encryptor != null ? encryptor.encode(args_post) : args_post);
                                        if (flag)
                                            preferences.putLong("DFTask_Last_TimeStamp", System.currentTimeMillis());
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).start();
                    } catch (Exception e) {
                    }
                }
            }
        }, delayMs);
    }
}
