/*
 * Callback through which a module asks, by key, for its card to be redrawn.
 */
package com.evrovan.valdatra.app.search.new_main.module;

public interface CardCallback {
    void onContent(String key);
}
