/*
 * Hands out the call store and the SMS data source that make up the blocked-item data.
 */
package com.evrovan.valdatra.framework.blocked;

public interface CallLogDao {
    CallStore getCallStore();

    ReportDataSource getSmsStore();
}
