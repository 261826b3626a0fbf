/*
 * Base ReportTask that gates reporting on a Throttle built from the constructor arguments;
 * subclasses supply getPendingReport. After a failed report the throttle is reset and recorded
 * only when it is already due, so the task can be offered again on a later run.
 */
package com.evrovan.valdatra.framework.report;

import com.evrovan.valdatra.core.http.NetworkState;
import com.evrovan.valdatra.framework.update.Throttle;

public abstract class ThrottledReportTask implements ReportTask {

    private Throttle throttle;

    public ThrottledReportTask(long interval, String date, boolean waitForNetwork) {
       this.throttle = new Throttle(interval, date, waitForNetwork); 
    }

    @Override
    public boolean shouldReport(NetworkState networkState) {
        return this.throttle.allows(networkState);
    }
    
    @Override
    public void onReportResult(boolean success) {
        if (success || throttle.isDue()) {
            throttle.reset();
            throttle.record();
        }
    }
}
