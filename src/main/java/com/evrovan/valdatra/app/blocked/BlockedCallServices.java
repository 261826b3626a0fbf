/*
 * Static helpers that fetch the blocked-call stores and the search notifier from the
 * ServiceLocator. CallBlocker stores each block through getPhoneState, and calls
 * refreshNotifications once a new row has been stored.
 */
package com.evrovan.valdatra.app.blocked;

import com.evrovan.valdatra.app.notifications.search.SearchNotifier;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.blocked.CallLogDao;
import com.evrovan.valdatra.framework.blocked.CallStore;
import com.evrovan.valdatra.framework.blocked.ReportDataSource;

public class BlockedCallServices
{
    /**
     * Looked up on each call, so the stores are always those of the running Application.
     */
    private static CallLogDao telephonyService()
    {
        return ServiceLocator.getInstance().getService(CallLogDao.class);
    }
    public static CallStore getPhoneState()
    {
        return telephonyService().getCallStore();
    }
    public static ReportDataSource getCallInfo()
    {
        // Returns the DAO's SMS store, even though the method is named for call info.
        return telephonyService().getSmsStore();
    }

    public static void refreshNotifications()
    {
        SearchNotifier notifier = ServiceLocator.getInstance()
                .getService(SearchNotifier.class);
        // The refresh runs asynchronously, so the caller does not wait for it.
        notifier.refreshAsync();
    }
}
