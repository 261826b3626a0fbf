/*
 * Contract for registering and unregistering receivers and for sending intents; the meaning of
 * send's boolean result depends on the implementation.
 */
package com.evrovan.valdatra.core.broadcast;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

public interface Broadcaster {
    public void register(BroadcastReceiver receiver, IntentFilter filter);
    public void unregister(BroadcastReceiver receiver);
    public boolean send(Intent intent);
}
