/*
 * Feeds pingback counters for calls, with the base listener's timeout set to 10 seconds.
 */
package com.evrovan.valdatra.app.phone.listener;

import android.text.TextUtils;

import com.evrovan.valdatra.app.phone.PhoneStateListener;

public class PhoneCallReceiver extends PhoneStateListener {

    public PhoneCallReceiver() {
        setTimeoutMs(10 * 1000);
    }

    @Override
    public void setName(String username) {
        networkMonitor.increamentPingBackCount("Call_all");
        // An empty username is counted only under the all-calls key, never as unknown.
        if (!TextUtils.isEmpty(username) && !telephonyFeature.hasDisplayName(phoneNumberService.lookupByNumber(username))) {
            networkMonitor.increamentPingBackCount("unkCall_C");
        }
    }


}
