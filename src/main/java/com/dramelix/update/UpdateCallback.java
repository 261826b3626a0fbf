/*
 * Callback that receives a single String result through onReceive.
 */
package com.dramelix.update;

public interface UpdateCallback {
    void onReceive(String result);
}
