/*
 * Operations on stored blocked SMS: inserts, per-row report status for failed reports, new-flag
 * handling, listing and deleting, change listeners and a new-SMS notification count. Rows are
 * keyed by phone number and date in markReportFailed, markRead and deleteSms. The two list-failed
 * methods pair with their mark-reported methods, which move the listed rows back to a success
 * status.
 */
package com.evrovan.valdatra.framework.blocked;

import com.evrovan.valdatra.framework.incoming.CallItemExtra;

import java.util.ArrayList;
import java.util.List;

public interface ReportDataSource {
    int querySimId(BlockedCallRecord item);

    /**
     * In SmsRepository each successful insert also notifies listeners and raises the new-SMS
     * count.
     */
    void insertSms(String phoneNumber, String phoneName, long date, String smsContent,
                   int newFlag, int msgType, int category, String remark, int simId, boolean fakeCellerStation) throws Exception;

    void insertSmsWithSimId(String phoneNumber, String phoneName, long date, String smsContent,
                            int newFlag, int msgType, int category, String remark, String reportStatus, int simId) throws Exception;

    /**
     * Marks the row with this number and date as a failed block report, so it appears in
     * listBlockFailedReports.
     */
    void markReportFailed(String phoneNumber, long date);

    List<CallItemExtra> listOmittedReports();

    List<CallItemExtra> listBlockFailedReports();

    void markBlockFailedReported();

    void markOmitFailedReported();

    int countNewSms();

    void clearNewFlags();

    void markRead(BlockedCallRecord blockedCallRecord);

    void clearSms(String clause);

    ArrayList<BlockedCallRecord> listSms(String clause);

    ArrayList<BlockedCallRecord> listSmsAfter(long date);

    int countNewSmsWhere(String clause);

    int countSmsWhere(String clause);

    /**
     * Registered callbacks run after inserts, clears and read-flag changes.
     */
    void addListener(RefreshCallback callback);

    void removeListener(RefreshCallback callback);

    boolean deleteSms(String phoneNumber, long date);

    int getNewSmsCount();

    void resetNewSmsCount();
}
