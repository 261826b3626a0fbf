/*
 * A singleton EventReporter that changes only its thread name, cache name, last-report-time key
 * and BASE_INTERVAL, which it sets to zero.
 */
package com.evrovan.plus.report;

import android.content.Context;

public class RealtimeReporter extends EventReporter {
    private static RealtimeReporter instance;

    public static synchronized RealtimeReporter getInstance(Context context) {
        if (instance == null) {
            instance = new RealtimeReporter(context);
        }

        return instance;
    }

    private RealtimeReporter(Context context) {
        super(context);
        // These assignments run after super() returns, so the parent constructor still sees the
        // inherited values of these fields.
        timeKey = "last_report_time_rt";
        BASE_INTERVAL = 0L;
    }

    @Override
    protected String getThreadName() {
        return "RTEventReportThread";
    }

    @Override
    protected String getCacheName() {
        return "rt_event_cache";
    }


}
