/*
 * Called on registered listeners after the SMS data source changes its rows.
 */
package com.evrovan.valdatra.framework.blocked;

public interface RefreshCallback {
    void onDataChanged();
}
