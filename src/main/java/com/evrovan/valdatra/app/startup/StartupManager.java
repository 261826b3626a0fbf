/*
 * Runs the app's launch-time tasks and records termination. runStartupTasks refreshes search
 * notifications, counts a launch pingback, checks for an app update and starts the MainUpdater in
 * the background. All four steps share one try block, so an exception in an earlier step skips the
 * later ones. onAppTerminate only counts a termination pingback and has no exception guard.
 */
package com.evrovan.valdatra.app.startup;

import android.content.Context;

import com.evrovan.valdatra.app.appupdate.AppUpdateManager;
import com.evrovan.valdatra.app.notifications.search.SearchNotifier;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.framework.search.MainUpdater;

public final class StartupManager {
    private Context context;

    public StartupManager(Context context) {
        this.context = context;
    }

    public void runStartupTasks() {
        try {
            triggerSearchNotifications();
            PingbackService pbService = PingbackService.getInst();
            pbService.increamentPingBackCount("appLau_C");
            AppUpdateManager.getInst().checkAppUpdateSevenDay(context);
            // Fetched from the ServiceLocator at call time. initAsync returns without waiting for
            // the update to finish.
            com.evrovan.valdatra.core.locator.ServiceLocator.getInstance()
                    .getService(MainUpdater.class).initAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onAppTerminate() {
        PingbackService pbService = PingbackService.getInst();
        pbService.increamentPingBackCount("appTerm_C");
    }

    private void triggerSearchNotifications() {
        SearchNotifier notifier = com.evrovan.valdatra.core.locator.ServiceLocator.getInstance()
                .getService(SearchNotifier.class);
        notifier.refreshAsync();
    }
}
