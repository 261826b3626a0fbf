/*
 * Routes register, unregister and send calls to a single LocalBroadcastManager, so intents stay
 * inside the app process. It implements EventBus, whose overridden methods have the same shape as
 * Broadcaster's.
 */
package com.evrovan.valdatra.core.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.evrovan.valdatra.core.event.EventBus;

public final class LocalBroadcaster implements EventBus {

    private LocalBroadcastManager manager;

    public LocalBroadcaster(Context context) {
        // getInstance returns a process-wide manager, so every LocalBroadcaster shares the same
        // set of receivers.
        manager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void register(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    @Override
    public void unregister(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }

    @Override
    public boolean send(Intent intent) {
        // True when at least one registered receiver's filter matched; matched receivers are
        // called later on the main thread, not inside this call.
        return manager.sendBroadcast(intent);
    }
}
