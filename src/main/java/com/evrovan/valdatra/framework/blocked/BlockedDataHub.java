/*
 * Bundles one call store and one SMS data source behind CallLogDao, returning the same instances
 * passed to the constructor so every caller shares them.
 */
package com.evrovan.valdatra.framework.blocked;

public class BlockedDataHub implements CallLogDao {

    public BlockedDataHub(CallStore callLogRepo, ReportDataSource smsRepo) {
        this.callStore = callLogRepo;
        this.smsStore = smsRepo;
    }

    @Override
    public CallStore getCallStore() {
        return callStore;
    }

    @Override
    public ReportDataSource getSmsStore() {
        return smsStore;
    }

    private CallStore callStore;

    private ReportDataSource smsStore;
}
