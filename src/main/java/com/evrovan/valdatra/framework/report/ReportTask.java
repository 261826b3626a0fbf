/*
 * Lets ReportManager ask a source whether to report in the current network state, fetch a type and
 * text pair, and pass back the outcome.
 */
package com.evrovan.valdatra.framework.report;

import android.util.Pair;

import com.evrovan.valdatra.core.http.NetworkState;

/**
 * Represents reporting content and reporting mechanism
 */
public interface ReportTask {
    boolean shouldReport(NetworkState networkState);   
    Pair<Integer, String> getPendingReport();
    void onReportResult(boolean success);
}
