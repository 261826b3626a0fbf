/*
 * Callback for a view that can show a page for when there is no network.
 */
package com.evrovan.callback;

public interface NetworkErrorView {
    public void showNonetworkPage();
}
