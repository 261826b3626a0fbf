package com.evrovan.plus.report;

import android.content.Context;
import android.util.Log;

import com.evrovan.plus.SogouPlus;
import com.evrovan.plus.model.ReportEvent;
import com.evrovan.plus.util.DeviceHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Decides when the queued events are sent, by the report strategy of the manifest: at the app's
 * start (once a process), at once, or when the reporter's interval has passed. It also queues the
 * exceptions that the app hands in.
 */
public class ReportScheduler {
    private static ReportScheduler instance;

    private final Context context;
    private boolean startReported;

    public static synchronized ReportScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new ReportScheduler(context.getApplicationContext());
        }
        return instance;
    }

    private ReportScheduler(Context context) {
        this.context = context;
    }

    public void checkReport(long now) {
        EventReporter reporter = EventReporter.getInstance(context);
        switch (SogouPlus.getReportStrategy(context)) {
            case REALTIME:
                reporter.flush();
                break;
            case APP_START:
                if (!startReported) {
                    startReported = true;
                    reporter.flush();
                }
                break;
            default:
                reporter.checkReport(now);
                break;
        }
    }

    public void recordException(Thread thread, Throwable throwable, Map<Thread, StackTraceElement[]> stackTraces,
                                long time) {
        if (!SogouPlus.willCollectException()) {
            return;
        }
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("thread", thread.getName());
        data.put("exception", Log.getStackTraceString(throwable));
        data.put("threads", stackTraces.size());
        EventReporter.getInstance(context).addEvent(
                new ReportEvent(4, time, DeviceHelper.getInfo(context).getAppVer(), data));
    }
}
