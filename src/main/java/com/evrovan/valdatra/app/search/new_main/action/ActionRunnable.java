/*
 * Declares the single action entry point that each action screen implements.
 */
package com.evrovan.valdatra.app.search.new_main.action;

public interface ActionRunnable {
    void perform();
}
