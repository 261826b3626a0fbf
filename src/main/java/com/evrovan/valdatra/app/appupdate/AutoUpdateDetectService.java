/*
 * Starts background update checks from network change events, passing them through several gates
 * in turn. Scheduling waits until three days after the first start recorded in SharedPrefs. After
 * that it happens at most once per sixty minutes of network events. The check itself runs only
 * when the network is connected, and then at most once per day, or once per ten seconds in debug
 * mode. A service upgrade resets the daily timer, so the next check comes a full interval later.
 * The class joins the updater framework but claims no SMS task and keeps no data to reset.
 */
package com.evrovan.valdatra.app.appupdate;

import android.text.format.DateUtils;

import com.evrovan.valdatra.app.startup.TestFlags;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.http.NetworkChangeListener;
import com.evrovan.valdatra.core.http.NetworkState;
import com.evrovan.valdatra.framework.pingback.PingBackReporter;
import com.evrovan.valdatra.framework.refresh.record.SmsRecord;
import com.evrovan.valdatra.framework.refresh.record.SmsTask;
import com.evrovan.valdatra.framework.update.AbstractUpdater;

public class AutoUpdateDetectService extends AbstractUpdater implements
        NetworkChangeListener {

    private static final String LAST_APP_UPDATE_TIME = "last_app_update_time";

    public AutoUpdateDetectService(SmsRecord record) {
        super(record);
    }

    /**
     * The check has no data set of its own to download or reset.
     */
    @Override
    protected boolean matches(SmsTask task) {
        return false;
    }

    @Override
    public void reset() {
    }

    @Override
    public void onSvcUpgrade(int previousBuildVersion, int currentBuildVersion) {
        // Storing the upgrade time as the last check delays the first check after an upgrade by a
        // full interval.
        resetAppupdateTime(System.currentTimeMillis());
    }

    @Override
    public void onClearInitedState() {
    }

    @Override
    public void onInitialize() {
        super.onInitialize();
    }

    public void checkAppUpdate(NetworkState state) {
        if (!checkInitAndUpgrade()) {
            return;
        }

        if (state.isConnected()) {
            long current = System.currentTimeMillis();
            long lastUpdate = SharedPrefs.getInstance().getLong(LAST_APP_UPDATE_TIME, 0L);
            // The first connected call only records the time and starts no check, so the first
            // real check comes one interval later.
            if (lastUpdate == 0) {
                resetAppupdateTime(current);
            } else {
                // The normal interval is 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
                long interval = TestFlags.debugMode ? 10 * 1000l : 24 * 60 * 60 * 1000l;
                if ((current - lastUpdate) >= interval) {
                    // The time is saved before the check starts, so further events within the
                    // interval start nothing even if this check fails.
                    resetAppupdateTime(current);
                    AppUpdateManager.getInst().doCheckAndUpdate(AppUpdateType.NORMAL, null);
                }
            }

        }
    }

    public void resetAppupdateTime(long time) {
        SharedPrefs.getInstance().putLong(LAST_APP_UPDATE_TIME, time);
    }

    @Override
    public void onNetworkChanged(NetworkState state) {
        // If the key is missing, the default is the current time, which makes the difference about
        // zero, so nothing is scheduled until the key has been stored.
        final long nowInstallFirstTime = SharedPrefs.getInstance().getLong(AppUpdateConstants.KEY_APP_FIRST_START_TIME,System.currentTimeMillis());
        long now = System.currentTimeMillis();
        //先判断安装后是否超过3天，超过3天后再做“静默升级”调度
        if(now - nowInstallFirstTime >= 3 * DateUtils.DAY_IN_MILLIS) {
            //为了防止每次网络变化，都进行“静默升级”的调度，需要记录下检查“升级任务”的时间。
            //间隔为60分钟
            final long lastUpdateStartTime = SharedPrefs.getInstance().getLong(AppUpdateConstants.KEY_APP_LAST_UPDATE_START_TIME, 0L);
            long now_2 = System.currentTimeMillis();
            if(now_2 - lastUpdateStartTime >= 60 * DateUtils.MINUTE_IN_MILLIS) {
                // The start time is saved before checkAppUpdate runs. The sixty-minute gate and
                // the pingback count therefore apply even when the network is down or the daily
                // interval has not passed.
                SharedPrefs.getInstance().putLong(AppUpdateConstants.KEY_APP_LAST_UPDATE_START_TIME, now_2);
                //检查“升级任务”
                checkAppUpdate(state);
                PingBackReporter service = getPingBackReporter();
                if(null != service) {
                    service.increamentPingBackCount("AUTO_UPDATE_CHECK");
                }
            }
        }
    }

    private PingBackReporter getPingBackReporter() {
        return ServiceLocator.getInstance().getService(PingBackReporter.class);
    }
}
