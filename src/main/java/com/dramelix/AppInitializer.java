/*
 * Runs the SMS app's startup steps. With a non-null context and go set, it first resets the stored
 * install flags, then copies the bundled analysis database, then starts a background thread for a
 * PubNumRecognizer call. With go false, only a log line is written.
 */
package com.dramelix;

import android.content.Context;

import com.dramelix.report.DeviceInfo2;
import com.dramelix.kernel.PubNumRecognizer;
import com.dramelix.telephony.settings.AppInfo;
import com.dramelix.util.Logger2;

/**
 * SMS 程序初始化
 */
public class AppInitializer {
    /**
     * 初始化
     */
    public void init(Context context, boolean go) {
        if (context == null) {
            return;
        }

        Logger2.info("app", "init sms");
        if (go) {
            initSettings();
            SmsHelper.copyAnalyseDb(context);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PubNumRecognizer.getInstance().isPublicRecog("");
                }
            }).start();
        }
    }

    /**
     * 初始化设置
     */
    private void initSettings() {
        DeviceInfo2 devinfo = DeviceInfo2.getInstance();
        // A legacy install clears both DeviceInfo2 flags and commits them, then marks AppInfo as
        // upgraded with resync and migration pending.
        if (devinfo.isLegacyInstall()) {
            devinfo.setLegacyInstall(false);
            devinfo.setLegacyDataPresent(false);
            devinfo.commit();
            AppInfo.getInstance().setUpgradedInstall(true);
            AppInfo.getInstance().setPendingResync(true);
            AppInfo.getInstance().setPendingMigration(true);
        } else {
            AppInfo.getInstance().setUpgradedInstall(false);
        }
    }
}
