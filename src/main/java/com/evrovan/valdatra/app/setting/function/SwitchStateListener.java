/*
 * Callback that a switch row fires when a toggle leaves it on.
 */
package com.evrovan.valdatra.app.setting.function;

public interface SwitchStateListener {
	public void onEnabled();
}
